// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.init;

import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundEvent;
import net.minecraftforge.fml.common.registry.ForgeRegistries;

/** The vanilla sounds BrisaLio names, with the note block's and the records' sounds. */
public class SoundEvents {
    public static final SoundEvent field_187534_aX = register("entity.endermen.teleport");
    public static final SoundEvent field_187629_cO = register("entity.item.drop");
    public static final SoundEvent field_187638_cR = register("entity.item.pickup");
    public static final SoundEvent field_187810_eg = register("entity.shulker.ambient");
    public static final SoundEvent field_187814_ei = register("entity.shulker.open");
    public static final SoundEvent field_187835_fT = register("entity.shulker.close");
    public static final SoundEvent field_187845_fY = register("entity.shulker.teleport");
    public static final SoundEvent field_190021_aL = register("block.note.chime");

    static {
        for (String note : new String[]{"harp", "bass", "basedrum", "snare", "hat", "bell", "flute", "guitar", "xylophone", "pling"}) register("block.note." + note);
    }

    static SoundEvent record(String name) {
        return register("record." + name);
    }

    /**
     * The stub builds and registers each sound itself, whereas the game's class only looks up
     * sounds already registered and throws if one is missing.
     */
    private static SoundEvent register(String name) {
        ResourceLocation id = new ResourceLocation("minecraft", name);
        SoundEvent sound = new SoundEvent(id);
        sound.setRegistryName(id);
        ForgeRegistries.SOUND_EVENTS.register(sound);
        return sound;
    }
}
