// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.util;

import net.minecraft.entity.Entity;

public class DamageSource {
    public static final DamageSource field_76379_h = new DamageSource("fall", null);
    public static final DamageSource field_76380_i = new DamageSource("outOfWorld", null);

    public final String field_76373_n;
    private final Entity trueSource;

    public DamageSource(String type, Entity trueSource) {
        this.field_76373_n = type;
        this.trueSource = trueSource;
    }

    /**
     * The game returns an EntityDamageSource here, not a plain DamageSource.
     */
    public static DamageSource func_76365_a(Entity player) {
        return new DamageSource("player", player);
    }

    public Entity func_76346_g() { return trueSource; }
}
