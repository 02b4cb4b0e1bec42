/*
 * Client half of the proxy pair. preInit registers the client event listeners and the orb's entity
 * renderer. The two state handlers schedule updates of the static client state holders on the
 * Minecraft client thread instead of changing them on the calling thread. The two open methods
 * show a screen bound to a block position.
 */
package com.brisalio.proxy;

import com.brisalio.client.audio.SolMusicPulseClient;
import com.brisalio.client.gui.GuiSolBuildSiteMarker;
import com.brisalio.client.gui.GuiSyzygyConsole;
import com.brisalio.client.gui.SolTitleScreenClient;
import com.brisalio.client.render.SolTrackerClientState;
import com.brisalio.client.render.SyzygyClientEffects;
import com.brisalio.client.render.SyzygyClientState;
import com.brisalio.entity.EntitySolOrb;
import com.brisalio.entity.RenderSolOrb;

import net.minecraft.client.Minecraft;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.client.registry.RenderingRegistry;

/**
 * Client side of the sided proxy: registers the client handlers and feeds them from packets on the client thread.
 */
public class ClientProxy extends CommonProxy {
    @Override
    public void preInit() {
        MinecraftForge.EVENT_BUS.register(SolTitleScreenClient.INSTANCE);
        MinecraftForge.EVENT_BUS.register(SolMusicPulseClient.INSTANCE);
        // bootstrap is called right after the pulse client's instance is registered on the event
        // bus.
        SolMusicPulseClient.bootstrap();
        MinecraftForge.EVENT_BUS.register(SyzygyClientEffects.INSTANCE);
        MinecraftForge.EVENT_BUS.register(GuiSyzygyConsole.CHAT_BRIDGE);
        // RenderSolOrb::new serves as the render factory, so a renderer is built when the render
        // manager asks for one.
        RenderingRegistry.registerEntityRenderingHandler(EntitySolOrb.class, RenderSolOrb::new);
    }

    @Override
    public void handleSyzygyState(final BlockPos pos, final int dimension, final boolean active, final int targetOrdinal, final float amplitude, final float beat, final float bass, final float mids, final float treble) {
        // func_152344_a queues the update for the client thread, so the values are captured now
        // and applied on that thread, whatever thread delivered the packet.
        Minecraft.func_71410_x().func_152344_a(() -> SyzygyClientState.update(pos, dimension, active, targetOrdinal, amplitude, beat, bass, mids, treble));
    }

    @Override
    public void handleSolTrackerState(final boolean active, final int entityId, final int dimension, final double x, final double y, final double z, final double motionX, final double motionY, final double motionZ, final int modeOrdinal, final boolean daemonOnline, final boolean awareness) {
        // Same scheduling as the Syzygy state: the twelve values are captured now and
        // SolTrackerClientState changes only on the client thread.
        Minecraft.func_71410_x().func_152344_a(() -> SolTrackerClientState.update(active, entityId, dimension, x, y, z, motionX, motionY, motionZ, modeOrdinal, daemonOnline, awareness));
    }

    @Override
    public void openSyzygyConsoleGui(BlockPos pos) {
        // Unlike the state handlers, this is not scheduled: func_147108_a shows the screen on
        // whichever thread calls it.
        Minecraft.func_71410_x().func_147108_a(new GuiSyzygyConsole(pos));
    }

    @Override
    public void openBuildSiteMarkerGui(BlockPos pos) {
        Minecraft.func_71410_x().func_147108_a(new GuiSolBuildSiteMarker(pos));
    }
}
