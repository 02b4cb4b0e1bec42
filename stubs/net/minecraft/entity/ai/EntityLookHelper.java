// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.entity.ai;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLiving;

/** Turns the entity toward the position it is told to look at. */
public class EntityLookHelper {
    private final EntityLiving entity;

    public EntityLookHelper(EntityLiving entity) {
        this.entity = entity;
    }

    public void func_75651_a(Entity target, float yawSpeed, float pitchSpeed) {
        func_75650_a(target.field_70165_t, target.field_70163_u + target.field_70131_O * 0.85D, target.field_70161_v, yawSpeed, pitchSpeed);
    }

    public void func_75650_a(double x, double y, double z, float yawSpeed, float pitchSpeed) {
        double dx = x - entity.field_70165_t;
        double dy = y - (entity.field_70163_u + entity.func_70047_e());
        double dz = z - entity.field_70161_v;
        entity.field_70177_z = (float) (Math.atan2(dz, dx) * 180.0D / Math.PI) - 90.0F;
        entity.field_70125_A = (float) -(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * 180.0D / Math.PI);
    }
}
