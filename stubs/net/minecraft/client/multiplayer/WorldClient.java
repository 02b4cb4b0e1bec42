// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.client.multiplayer;

import net.minecraft.entity.Entity;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;

/** Client view of a server world, sharing its storage; adds the sky values only the client asks for. */
public class WorldClient extends World {
    public WorldClient(World serverWorld) {
        super(serverWorld, true);
    }

    /** Sun angle in radians. */
    public float func_72929_e(float partialTicks) {
        return this.func_72826_c(partialTicks) * (float) (Math.PI * 2.0D);
    }

    /** 0 = full moon .. 7, one phase per day. */
    public int func_72853_d() {
        return (int) ((this.func_72820_D() / 24000L % 8L + 8L) % 8L);
    }

    public float func_72867_j(float partialTicks) {
        return this.func_72896_J() ? 1.0F : 0.0F;
    }

    /** Daylight factor: 1 at noon, 0 at night. */
    private float daylight(float partialTicks) {
        float light = (float) Math.cos(this.func_72929_e(partialTicks)) * 2.0F + 0.5F;
        return Math.max(0.0F, Math.min(1.0F, light));
    }

    public Vec3d func_72833_a(Entity viewer, float partialTicks) {
        float light = this.daylight(partialTicks);
        float red = 0.47F * light;
        float green = 0.65F * light;
        float blue = 1.0F * light;
        float rain = this.func_72867_j(partialTicks);
        if (rain > 0.0F) {
            float gray = (red * 0.3F + green * 0.59F + blue * 0.11F) * 0.6F;
            float keep = 1.0F - rain * 0.75F;
            red = red * keep + gray * (1.0F - keep);
            green = green * keep + gray * (1.0F - keep);
            blue = blue * keep + gray * (1.0F - keep);
        }
        return new Vec3d(red, green, blue);
    }

    /** Star brightness: 0 by day, up to 0.5 at night. */
    public float func_72880_h(float partialTicks) {
        float dark = 1.0F - ((float) Math.cos(this.func_72929_e(partialTicks)) * 2.0F + 0.25F);
        dark = Math.max(0.0F, Math.min(1.0F, dark));
        return dark * dark * 0.5F;
    }
}
