package com.brisalio.autonomy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brisalio.BrisaLioMod;
import com.brisalio.ModHarness;
import com.brisalio.entity.EntitySolOrb;
import com.brisalio.entity.SolMode;
import com.brisalio.util.SolOrbUtil;

import com.sun.net.httpserver.HttpServer;

import host.DaemonStandIn;
import host.Launcher;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;

import net.minecraft.init.Blocks;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntityChest;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.WorldServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class AutonomyTest {
    private static Launcher launcher;
    private static WorldServer world;
    private static HttpServer daemon;

    @BeforeClass
    public static void start() throws Exception {
        daemon = DaemonStandIn.start(0);
        // A goal range of 32 puts the clock tower at 147 92 214 out of reach. The 20-tick initial
        // delay shows as "next quiet decision=1s" in status. Zero jitter keeps decision timing
        // deterministic, and the 400-tick interval bounds the in-flight wait in the roam test.
        launcher = ModHarness.start(false, ModHarness.daemonUrl(daemon),
                "solAutonomyMaxGoalRange=32", "solAutonomyObservationIntervalTicks=40", "solFreeRoamInitialDecisionDelayTicks=20",
                "solFreeRoamDecisionIntervalTicks=400", "solFreeRoamDecisionJitterTicks=0", "solFreeRoamContextChangeCooldownTicks=200");
        world = launcher.server.func_71218_a(0);
    }

    @AfterClass
    public static void stop() {
        daemon.stop(0);
    }

    @Before
    public void resetOrb() {
        // Summon then stop, so each test starts idle, whatever the previous test left running.
        ModHarness.run(launcher, "/sol summon");
        ModHarness.run(launcher, "/sol auto stop");
    }

    private static EntitySolOrb orb() {
        // Looks the orb up by the player's UUID each time, so a resummoned orb is found.
        return SolOrbUtil.findOrb(launcher.server, launcher.player.func_110124_au());
    }

    /** Ticks (letting the daemon's answers in) until the player has been told the given text; returns all told meanwhile. */
    private static String tickUntilTold(String text, int maxTicks) throws InterruptedException {
        int from = launcher.player.chatLines.size();
        // Stops as soon as the text appears, at most maxTicks ticks. The 5 ms sleep gives the
        // daemon's answers wall-clock time to arrive between ticks.
        for (int i = 0; i < maxTicks && !ModHarness.since(launcher, from).contains(text); i++) {
            launcher.ticks(1);
            Thread.sleep(5);
        }
        String told = ModHarness.since(launcher, from);
        // On timeout the failure message shows everything told, which helps see what came instead.
        assertTrue(told, told.contains(text));
        return told;
    }

    private static void reloadWith(String line) throws Exception {
        // Appends the setting to the config file and reloads it; the tests rely on the appended
        // line taking effect after the reload.
        Files.write(new File(BrisaLioMod.config.solDir, "brisalio.cfg").toPath(), Arrays.asList(line), StandardCharsets.UTF_8, StandardOpenOption.APPEND);
        ModHarness.run(launcher, "/sol reload");
    }

    private static int blocksAround(int x, int z) {
        // Scans an 11 by 11 area around (x, z) for y 64 to 72, 1089 positions in all, counting
        // those the world reports as occupied; the design test uses it to see built blocks appear
        // and go.
        int found = 0;
        for (int dx = -5; dx <= 5; dx++) {
            for (int dz = -5; dz <= 5; dz++) {
                for (int y = 64; y <= 72; y++) if (!world.func_175623_d(new BlockPos(x + dx, y, z + dz))) found++;
            }
        }
        return found;
    }

    @Test
    public void gotoFliesThereObservesAndTellsTheDaemon() throws Exception {
        // 6 64 -6 lies well inside the 32-block range, so the goal is accepted.
        assertEquals("[Sol] Movement goal accepted: 6 64 -6.", ModHarness.run(launcher, "/sol auto goto 6 64 -6"));
        assertTrue(ModHarness.run(launcher, "/sol auto status").startsWith("[Sol] Autonomy: move_to target=BlockPos{x=6, y=64, z=-6} purpose=manual movement goal"));
        // The observation is sent to the daemon, and its echo in chat proves the round trip.
        String told = tickUntilTold("[Sol] autonomy_observation: move_to target=BlockPos{x=6, y=64, z=-6}", 400);
        assertTrue(told, told.contains("[Sol] Observation point reached: move_to target=BlockPos{x=6, y=64, z=-6}"));
        assertTrue(orb().func_70092_e(6.5D, 65.6D, -5.5D) <= 4.0D);
        assertEquals(SolMode.OBSERVING, orb().getSolMode());
    }

    @Test
    public void goalsOutOfRangeOrUnknownAreRefusedAndStopCancels() throws Exception {
        assertEquals("[Sol] Unknown structure memory: nope", ModHarness.run(launcher, "/sol auto inspect nope"));
        // The memory is known, so the command is accepted, but the goal is cancelled within a few
        // ticks because the target lies beyond the configured 32 blocks.
        assertEquals("[Sol] Inspecting Neoriris Clock Tower at 147 92 214.", ModHarness.run(launcher, "/sol auto inspect clocktower"));
        tickUntilTold("[Sol] Autonomy goal cancelled; target is outside configured range.", 10);
        // Cancelling returns the orb to following the player.
        assertEquals(SolMode.FOLLOWING_PLAYER, orb().getSolMode());
        assertTrue(BrisaLioMod.autonomyController.isIdle(orb()));

        ModHarness.run(launcher, "/sol auto goto 3 64 3");
        // Stop cancels a goal that is still in progress.
        assertEquals("[Sol] Autonomy stopped.", ModHarness.run(launcher, "/sol auto stop"));
        assertTrue(BrisaLioMod.autonomyController.isIdle(orb()));
        assertEquals(SolMode.FOLLOWING_PLAYER, orb().getSolMode());
    }

    @Test
    public void wanderStaysWithinItsRadiusThenHandsBackToFreeRoam() throws Exception {
        BlockPos start = orb().func_180425_c();
        assertEquals("[Sol] Bounded wander started within 5 blocks.", ModHarness.run(launcher, "/sol auto wander 5"));
        assertEquals(SolMode.AUTONOMOUS, orb().getSolMode());
        tickUntilTold("[Sol] Observation point reached: wander target=", 400);
        assertTrue(orb().func_180425_c().func_177951_i(start) <= 49.0D);
        // Up to 60 ticks for the wander goal to finish after its observation point.
        for (int i = 0; i < 60 && !BrisaLioMod.autonomyController.isIdle(orb()); i++) launcher.ticks(1);
        // The mode stays autonomous because free roam takes over, with the trigger recorded as the
        // completed behaviour.
        assertEquals(SolMode.AUTONOMOUS, orb().getSolMode());
        assertTrue(ModHarness.run(launcher, "/sol auto status").contains("last trigger=previous behavior completed"));
    }

    @Test
    public void designAndMutateBuildTemporaryStructuresThatStopWithdraws() throws Exception {
        assertEquals("[Sol] Design goal accepted near 5 64 -3.", ModHarness.run(launcher, "/sol auto design 5 64 -3 clock"));
        tickUntilTold("[Sol] Generated temporary structure queued: Diagnostic Node (", 400);
        // Gives the queued structure a few ticks to place blocks before counting.
        launcher.ticks(5);
        assertTrue(blocksAround(5, -3) > 0);
        // The reason book it leaves replays the same design.
        String chest = tickUntilTold("in a chest at ", 200).replaceAll("(?s).*in a chest at (-?\\d+) (-?\\d+) (-?\\d+)\\..*", "$1 $2 $3");
        String[] at = chest.split(" ");
        TileEntityChest tile = (TileEntityChest) world.func_175625_s(new BlockPos(Integer.parseInt(at[0]), Integer.parseInt(at[1]), Integer.parseInt(at[2])));
        // A copy of the chest's first slot is held, so the book in the chest stays there.
        launcher.player.func_184611_a(EnumHand.MAIN_HAND, tile.func_70301_a(0).func_77946_l());
        int from = launcher.player.chatLines.size();
        launcher.chat("Sol, rebuild this reason book");
        // Empties the hand again so the book does not affect later tests.
        launcher.player.func_184611_a(EnumHand.MAIN_HAND, ItemStack.field_190927_a);
        assertTrue(ModHarness.since(launcher, from), ModHarness.since(launcher, from).contains("[Sol] Reason book held reason book prompt: Generated temporary structure queued: Diagnostic Node (40 blocks"));
        // Stop withdraws both build behaviours, the structure and the book placement, and removes
        // their blocks.
        assertEquals("[Sol] Mode override withdrew 2 active build behavior(s).\n[Sol] Autonomy stopped.", ModHarness.run(launcher, "/sol auto stop"));
        assertEquals(1, blocksAround(5, -3)); // the book's chest stays

        assertTrue(ModHarness.run(launcher, "/sol auto mutate glitch").startsWith("[Sol] Temporary Neoriris Clock Tower mutation preview accepted near "));
        tickUntilTold("[Sol] Generated temporary structure queued: Neoriris Clock Tower Mutation Echo (", 400);
        // Stopped here so the mutation echo does not outlast the test.
        ModHarness.run(launcher, "/sol auto stop");
    }

    @Test
    public void askGoesToTheDaemonUnlessConfigTurnsGuidanceOff() throws Exception {
        // The question reaches the daemon, and its echo as an autonomy observation confirms
        // delivery.
        assertEquals("[Sol] Autonomy guidance request sent.", ModHarness.run(launcher, "/sol auto ask what now"));
        tickUntilTold("[Sol] autonomy_observation: what now", 100);
        try {
            // With guidance off, ask is refused locally; finally turns guidance back on for the
            // other tests.
            reloadWith("solAutonomyAllowLlmGuidance=false");
            assertEquals("[Sol] Autonomy guidance unavailable.", ModHarness.run(launcher, "/sol auto ask what now"));
        } finally {
            reloadWith("solAutonomyAllowLlmGuidance=true");
        }
    }

    @Test
    public void freeRoamAsksTheDaemonWhenQuietOrWhenTheSceneChanges() throws Exception {
        assertEquals("[Sol] Free roam armed; waiting for a contextual decision.", ModHarness.run(launcher, "/sol roam"));
        String status = ModHarness.run(launcher, "/sol auto status");
        assertTrue(status, status.startsWith("[Sol] Autonomy: armed for contextual decisions\n[Sol] Free roam: waiting; next quiet decision=1s;"
                + " context change pending=no; last trigger=free roam armed; last decision=waiting for first LLM decision\n"));
        // The quiet trigger fires after the 20-tick initial delay, and status then records a say
        // decision.
        tickUntilTold("[Sol] autonomy_trigger: a quiet interval opened", 100);
        status = ModHarness.run(launcher, "/sol auto status");
        assertTrue(status, status.contains("last trigger=a quiet interval opened; last decision=say"));

        BlockPos orbPos = orb().func_180425_c();
        // Puts three blocks in a row one below the orb to count as a change in the scene.
        for (int dx = -1; dx <= 1; dx++) world.func_180501_a(orbPos.func_177982_a(dx, -1, 0), Blocks.field_150426_aN.func_176223_P(), 3);
        try {
            // Within 220 ticks, which exceeds the 200-tick context-change cooldown.
            tickUntilTold("[Sol] autonomy_trigger: the nearby environment changed", 220);
        } finally {
            // Clears the blocks even on failure so the world does not keep them.
            for (int dx = -1; dx <= 1; dx++) world.func_175698_g(orbPos.func_177982_a(dx, -1, 0));
        }

        // A decision that comes back after free roam ended is dropped, not acted on.
        java.util.UUID owner = launcher.player.func_110124_au();
        // Waits up to 420 ticks, just past the 400-tick decision interval, for the next decision
        // request to be outstanding.
        for (int i = 0; i < 420 && !BrisaLioMod.behaviorQueue.autonomyStatusFor(owner, 0L).startsWith("LLM decision in flight"); i++) launcher.ticks(1);
        // Stopping while the request is outstanding makes its eventual answer stale.
        ModHarness.run(launcher, "/sol auto stop");
        int from = launcher.player.chatLines.size();
        // Keeps ticking until the late answer arrives and is recorded as discarded.
        for (int i = 0; i < 100 && !BrisaLioMod.behaviorQueue.autonomyStatusFor(owner, 0L).endsWith("last decision=discarded stale decision; free roam is no longer idle"); i++) {
            Thread.sleep(10);
            launcher.ticks(1);
        }
        assertTrue(BrisaLioMod.behaviorQueue.autonomyStatusFor(owner, 0L).endsWith("last decision=discarded stale decision; free roam is no longer idle"));
        // A discarded decision tells the player nothing.
        assertEquals("", ModHarness.since(launcher, from));
    }
}
