/*
 * Finds a player's Sol orb across every loaded world, and spawns a new orb or moves the existing
 * one to a spot next to that player. defaultOrbPos supplies the block that both the spawn and the
 * move paths use.
 */
package com.brisalio.util;

import com.google.common.base.Predicate;
import com.brisalio.BrisaLioMod;
import com.brisalio.entity.EntitySolOrb;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.WorldServer;

/**
 * Helpers for finding, spawning, and moving the player's Sol orb across loaded
 * worlds.
 */
public final class SolOrbUtil {
    private SolOrbUtil() {}

    @Nullable
    public static EntitySolOrb findOrb(MinecraftServer server, final UUID ownerUuid) {
        if (server == null || ownerUuid == null) return null;
        // Worlds are scanned in the order of field_71305_c, and the first match found is returned.
        // Orbs with field_70128_L set are skipped, as are orbs with a different owner.
        for (WorldServer world : server.field_71305_c) {
            List<EntitySolOrb> orbs = world.func_175644_a(
                EntitySolOrb.class,
                new Predicate<EntitySolOrb>() {
                    @Override public boolean apply(@Nullable EntitySolOrb orb) {
                        return orb != null && !orb.field_70128_L && ownerUuid.equals(orb.getOwnerUuid());
                    }
                }
            );
            if (!orbs.isEmpty()) {
                return orbs.get(0);
            }
        }
        return null;
    }

    /**
     * Spawn a new orb near player in the player's current world or move an existing
     * orb if one is supplied. An orb in another dimension is removed and replaced.
     * Always assigns ownership.
     */
    public static EntitySolOrb summonOrMove(EntityPlayerMP player, @Nullable EntitySolOrb existing) {
        EntitySolOrb orb = existing;
        if (orb != null && orb.field_71093_bK != player.field_71093_bK) {
            orb.func_70106_y();
            orb = null;
        }

        BlockPos pos = defaultOrbPos(player);
        // An orb with field_70128_L set is treated as absent, so a replacement is spawned instead
        // of moving it.
        if (orb == null || orb.field_70128_L) {
            orb = new EntitySolOrb(player.field_70170_p);
            orb.assignOwner(player);
            // Adding 0.5 on x and z centres the orb on the block, and 1.4 raises it above the
            // block returned by defaultOrbPos. The move branch uses the same offsets, so both
            // paths place the orb at the same spot.
            orb.func_70107_b(pos.func_177958_n() + 0.5, pos.func_177956_o() + 1.4, pos.func_177952_p() + 0.5);
            player.field_70170_p.func_72838_d(orb);
            BrisaLioMod.logger.info("Sol orb spawned for {}", player.func_70005_c_());
        } else {
            orb.func_70634_a(pos.func_177958_n() + 0.5, pos.func_177956_o() + 1.4, pos.func_177952_p() + 0.5);
            orb.assignOwner(player);
            BrisaLioMod.logger.info("Sol orb moved for {}", player.func_70005_c_());
        }
        return orb;
    }

    public static BlockPos defaultOrbPos(EntityPlayerMP player) {
        // Steps one block along the direction returned by func_174811_aO, then applies
        // func_177984_a to that position.
        return player.func_180425_c()
            .func_177967_a(player.func_174811_aO(), 1)
            .func_177984_a();
    }
}
