/*
 * Owns the mod's single channel and gives other code static helpers for sending its five message
 * types. init() must run first: until then channel is null and every helper does nothing.
 * Client-bound state goes either to one owner player or to everyone near a console, while
 * server-bound messages carry player input.
 */
package com.brisalio.network;

import com.brisalio.entity.EntitySolOrb;
import com.brisalio.tile.TileEntitySyzygyConsole;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.fml.common.network.NetworkRegistry;
import net.minecraftforge.fml.common.network.simpleimpl.SimpleNetworkWrapper;
import net.minecraftforge.fml.relauncher.Side;

public final class SolNetwork {

    private static SimpleNetworkWrapper channel;

    private SolNetwork() {}

    public static void init() {
        // Discriminators 0 to 4 identify each message type on the wire, so both sides must
        // register the same classes under the same numbers. Side names where each handler runs.
        channel = NetworkRegistry.INSTANCE.newSimpleChannel("brisalio");
        channel.registerMessage(PacketBuildSitePrompt.Handler.class, PacketBuildSitePrompt.class, 0, Side.SERVER);
        channel.registerMessage(PacketSyzygyState.Handler.class, PacketSyzygyState.class, 1, Side.CLIENT);
        channel.registerMessage(PacketSyzygyCommand.Handler.class, PacketSyzygyCommand.class, 2, Side.SERVER);
        channel.registerMessage(PacketPlaceCarriedSol.Handler.class, PacketPlaceCarriedSol.class, 3, Side.SERVER);
        channel.registerMessage(PacketSolTrackerState.Handler.class, PacketSolTrackerState.class, 4, Side.CLIENT);
    }

    public static void sendBuildSitePrompt(BlockPos markerPos, String selectedBlueprint, String prompt) {
        if (channel != null) {
            channel.sendToServer(new PacketBuildSitePrompt(markerPos, selectedBlueprint, prompt));
        }
    }

    public static void sendSyzygyCommand(BlockPos consolePos, String command) {
        if (channel != null) {
            channel.sendToServer(new PacketSyzygyCommand(consolePos, command));
        }
    }

    public static void sendPlaceCarriedSol() {
        if (channel != null) {
            channel.sendToServer(new PacketPlaceCarriedSol());
        }
    }

    public static void sendSolTrackerState(EntitySolOrb orb) {
        // Nothing is sent when the orb has no world, when its world has field_72995_K set, or when
        // getOwnerPlayer returns null.
        if (channel == null || orb == null || orb.field_70170_p == null || orb.field_70170_p.field_72995_K) {
            return;
        }
        EntityPlayerMP owner = orb.getOwnerPlayer();
        if (owner != null) {
            channel.sendTo(new PacketSolTrackerState(orb), owner);
        }
    }

    /**
     * Sends an inactive tracker message, so the owner's client receives active set to false and no
     * other data.
     */
    public static void clearSolTracker(EntityPlayerMP owner) {
        if (channel != null && owner != null) {
            channel.sendTo(PacketSolTrackerState.cleared(), owner);
        }
    }

    public static void sendSyzygyState(TileEntitySyzygyConsole console) {
        if (channel == null || console.func_145831_w() == null || console.func_145831_w().field_72995_K) {
            return;
        }
        BlockPos pos = console.func_174877_v();
        // Every player within 96 blocks of the block centre, in the console's dimension, receives
        // the state. For a console at (10, 64, -3), the centre is (10.5, 64.5, -2.5).
        channel.sendToAllAround(
                new PacketSyzygyState(
                        pos,
                        console.func_145831_w().field_73011_w.getDimension(),
                        console.isVisualizerActive(),
                        console.getCelestialTarget().ordinal(),
                        console.getAmplitude(),
                        console.getBeatStrength(),
                        console.getBass(),
                        console.getMids(),
                        console.getTreble()
                ),
                new NetworkRegistry.TargetPoint(
                        console.func_145831_w().field_73011_w.getDimension(),
                        pos.func_177958_n() + 0.5,
                        pos.func_177956_o() + 0.5,
                        pos.func_177952_p() + 0.5,
                        96.0
                )
        );
    }
}
