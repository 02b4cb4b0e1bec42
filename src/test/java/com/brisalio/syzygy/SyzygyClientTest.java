/*
 * Starts the harness in client mode and checks the console from the client side. An empty-handed
 * right-click opens GuiSyzygyConsole, while a click holding a record inserts it. After some ticks
 * SyzygyClientState reports the playing console, until a stop command clears it.
 */
package com.brisalio.syzygy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brisalio.ModHarness;
import com.brisalio.block.SolBlocks;
import com.brisalio.client.gui.GuiSyzygyConsole;
import com.brisalio.client.render.SyzygyClientState;
import com.brisalio.network.SolNetwork;

import host.Launcher;

import net.minecraft.client.Minecraft;
import net.minecraft.init.Items;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 16 on a client: the empty hand opens the console's terminal, and its state packets reach the client. */
public class SyzygyClientTest {
    private static Launcher launcher;

    @BeforeClass
    public static void start() throws Exception {
        // true asks for a client start, whereas the server-only tests pass false.
        launcher = ModHarness.start(true);
    }

    @Test
    public void emptyHandOpensTheTerminalAndPlayingConsoleStateReachesTheClient() {
        BlockPos pos = new BlockPos(3, 64, 3);
        launcher.server.func_71218_a(0).func_180501_a(pos, SolBlocks.SYZYGY_CONSOLE.func_176223_P(), 3);
        launcher.player.func_184611_a(EnumHand.MAIN_HAND, ItemStack.field_190927_a);
        launcher.rightClickBlock(pos, EnumFacing.UP);
        assertTrue(Minecraft.func_71410_x().field_71462_r instanceof GuiSyzygyConsole);
        // Closing the screen first lets the next click show that a held record opens no screen.
        Minecraft.func_71410_x().func_147108_a(null);

        launcher.player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(Items.field_151096_cd));
        launcher.rightClickBlock(pos, EnumFacing.UP);
        assertNull(Minecraft.func_71410_x().field_71462_r);
        // These ticks give the console's state packets time to reach SyzygyClientState.
        launcher.ticks(12);
        SyzygyClientState.State state = SyzygyClientState.strongest();
        assertNotNull(state);
        assertEquals(pos, state.pos);
        assertTrue(state.playing && state.amplitude > 0.0F);
        assertEquals(CelestialTarget.SUN, state.target);

        // The stop goes through the same packet the terminal sends, and two ticks later no console
        // is reported as strongest.
        SolNetwork.sendSyzygyCommand(pos, "stop");
        launcher.ticks(2);
        assertNull(SyzygyClientState.strongest());
    }
}
