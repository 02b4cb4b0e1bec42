package com.brisalio.util;

import com.brisalio.BrisaLioMod;
import com.brisalio.entity.EntitySolOrb;

import java.util.UUID;

import net.minecraft.entity.player.EntityPlayerMP;

/**
 * Permission checks layered on top of SolConfig. Two tiers:
 *
 * 1. Sol-orb control — allowed when there is no orb, for the orb's owner, or for any OP/admin.
 * 2. Build permission — allowed if OP intrinsically OR UUID in builders/admins lists,
 *    OR (config flag) owner may build when requireOpForBuild=false.
 */
public final class PermissionUtil {
    private PermissionUtil() {}

    public static boolean canControlOrb(EntityPlayerMP player, EntitySolOrb orb) {
        if (orb == null) return true;
        return orb.isOwner(player) || isOp(player) || BrisaLioMod.config.isAdmin(player.func_110124_au());
    }

    public static boolean canBuild(EntityPlayerMP player, EntitySolOrb orb) {
        UUID uuid = player.func_110124_au();
        if (isOp(player) || BrisaLioMod.config.isAdmin(uuid) || BrisaLioMod.config.isBuilder(uuid)) {
            return true;
        }
        if (BrisaLioMod.config.requireOpForBuild) {
            return false;
        }
        return BrisaLioMod.config.allowOwnerBuild && orb != null && orb.isOwner(player);
    }

    public static boolean isOp(EntityPlayerMP player) {
        return player.func_184102_h() != null
            && player.func_184102_h().func_184103_al().func_152596_g(player.func_146103_bH());
    }
}
