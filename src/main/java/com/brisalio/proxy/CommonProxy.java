/*
 * Server half of the proxy pair: all five methods have empty bodies, so on a server, preInit, the
 * state updates and the screen requests do nothing. ClientProxy overrides all five.
 */
package com.brisalio.proxy;

import net.minecraft.util.math.BlockPos;

/**
 * Server side of the sided proxy: the client-only hooks do nothing here.
 */
public class CommonProxy {
    public void preInit() {
    }

    public void handleSyzygyState(BlockPos pos, int dimension, boolean active, int targetOrdinal, float amplitude, float beat, float bass, float mids, float treble) {
    }

    public void handleSolTrackerState(boolean active, int entityId, int dimension, double x, double y, double z, double motionX, double motionY, double motionZ, int modeOrdinal, boolean daemonOnline, boolean awareness) {
    }

    public void openSyzygyConsoleGui(BlockPos pos) {
    }

    public void openBuildSiteMarkerGui(BlockPos pos) {
    }
}
