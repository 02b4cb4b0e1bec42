/*
 * Launches a server with ambient temporary builds and idle observations on fixed intervals with
 * zero jitter, and checks that plain ticking produces both. It then places Syzygy consoles and
 * drives them through `/brisalio syzygy terminal` commands to check which face a GPIO output
 * powers and that a terminal bind survives the console's automatic program. All tests share the
 * launcher and world.
 */
package com.brisalio.daemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brisalio.ModHarness;
import com.brisalio.block.SolBlocks;
import com.brisalio.tile.TileEntitySyzygyConsole;
import com.sun.net.httpserver.HttpServer;

import host.DaemonStandIn;
import host.Launcher;

import net.minecraft.init.Blocks;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.WorldServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The queue's ambient builds and idle observations, the console's output faces, terminal bind. */
public class QueueTickAndConsoleOutputTest {
    private static HttpServer daemon;
    private static Launcher launcher;
    private static WorldServer world;

    @BeforeClass
    public static void start() throws Exception {
        daemon = DaemonStandIn.start(0);
        // The intervals are 1200 ticks for builds and 600 for observations with no jitter, so both
        // fall inside the 1800-tick loop below.
        launcher = ModHarness.start(false, ModHarness.daemonUrl(daemon),
                "ambientTemporaryBuilds=true", "ambientTemporaryBuildNotify=true", "ambientTemporaryBuildIntervalTicks=1200",
                "ambientTemporaryBuildJitterTicks=0", "ambientTemporaryBlueprints=lamp_post",
                "llmIdleObservations=true", "idleObservationIntervalTicks=600", "idleObservationJitterTicks=0");
        world = launcher.server.func_71218_a(0);
        ModHarness.run(launcher, "/sol summon");
    }

    @AfterClass
    public static void stop() {
        daemon.stop(0);
    }

    @Test
    public void queueTickRunsAmbientTemporaryBuildsAndIdleObservations() throws Exception {
        int from = launcher.player.chatLines.size();
        String told = "";
        // The loop stops once both lines are seen, and sleeps 5 ms every 10 ticks so replies from
        // the daemon server have real time to arrive.
        for (int i = 0; i < 1800 && !(told.contains("Temporary build completed: lamp_post") && told.contains("idle_observation")); i++) {
            launcher.tick();
            if (i % 10 == 0) Thread.sleep(5L);
            told = ModHarness.since(launcher, from);
        }
        assertTrue(told, told.contains("[Sol] idle_observation: "));
        assertTrue(told, told.contains("[Sol] Temporary build completed: lamp_post"));
        // The glowstone top of a lamp_post sits 4 above a y 64 base. The test expects exactly one
        // glowstone along x -2 to 2 at y 68, z 4.
        int glowstone = 0;
        for (int x = -2; x <= 2; x++) {
            if (world.func_180495_p(new BlockPos(x, 68, 4)).func_177230_c() == Blocks.field_150426_aN) glowstone++;
        }
        assertEquals(1, glowstone);
    }

    @Test
    public void consoleOutputLeavesByTheFaceItIsNamedFor() {
        BlockPos pos = new BlockPos(12, 64, -12);
        world.func_180501_a(pos, SolBlocks.SYZYGY_CONSOLE.func_176223_P(), 3);
        String told = ModHarness.run(launcher, "/brisalio syzygy terminal 12 64 -12 gpio set north 15");
        // Two ticks let the output change take effect before status is read.
        launcher.ticks(2);
        told += ModHarness.run(launcher, "/brisalio syzygy terminal 12 64 -12 gpio status");
        assertTrue(told, told.contains("Outputs N=15"));
        // The block north of the console is powered and the one south is not. getRedstonePower
        // takes the direction from the receiving neighbour, so SOUTH here reads what the console
        // sends to its north neighbour, which is 15.
        assertTrue(world.func_175640_z(pos.func_177972_a(EnumFacing.NORTH)));
        assertFalse(world.func_175640_z(pos.func_177972_a(EnumFacing.SOUTH)));
        assertEquals(15, world.func_175651_c(pos, EnumFacing.SOUTH));
    }

    @Test
    public void terminalBindIsNotOverwrittenByTheAutoProgram() {
        BlockPos pos = new BlockPos(-12, 64, -12);
        world.func_180501_a(pos, SolBlocks.SYZYGY_CONSOLE.func_176223_P(), 3);
        world.func_180501_a(pos.func_177972_a(EnumFacing.EAST), Blocks.field_150323_B.func_176223_P(), 3);
        // Five ticks let the console, with its adjacent note block, pick up an automatic terminal
        // program, checked as non-empty next.
        launcher.ticks(5);
        TileEntitySyzygyConsole console = (TileEntitySyzygyConsole) world.func_175625_s(pos);
        assertFalse(console.getTerminalProgram().isEmpty());
        String told = ModHarness.run(launcher, "/brisalio syzygy terminal -12 64 -12 bind on note then target moon 20");
        assertTrue(told, told.contains("[Syzygy] Binding recorded: on note then target moon 20"));
        // After 5 more ticks the bound program must still be the one recorded, not replaced by the
        // automatic one.
        launcher.ticks(5);
        assertEquals("on note then target moon 20", console.getTerminalProgram());
    }
}
