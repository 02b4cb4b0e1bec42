// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.util;

public enum EnumParticleTypes {
    /**
     * Only a handful of the game's particle types are here.
     */
    SMOKE_NORMAL, SMOKE_LARGE, FIREWORKS_SPARK, SPELL_MOB, SPELL_MOB_AMBIENT, SPELL_WITCH, PORTAL, REDSTONE
}
