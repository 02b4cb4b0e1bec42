/*
 * Runs one launched server against a local HTTP daemon server and checks the player's chat lines
 * and the world state after chat messages and `/sol say` action batches. Every test shares the
 * launcher, world, player and the single orb summoned in start. Orb mode, player position and
 * placed blocks therefore carry over between tests, which is why several tests move the player
 * back or cancel goals before they finish. Replies are read by polling, so each check goes through
 * await, which ticks the server until the expected text shows up or the bound runs out.
 */
package com.brisalio.daemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brisalio.BrisaLioMod;
import com.brisalio.ModHarness;
import com.brisalio.block.SolBlocks;
import com.brisalio.entity.EntitySolOrb;
import com.brisalio.entity.SolMode;
import com.brisalio.tile.TileEntitySyzygyConsole;
import com.brisalio.tower.ClockTowerDisplayController;
import com.brisalio.util.SolOrbUtil;
import com.sun.net.httpserver.HttpServer;

import host.DaemonStandIn;
import host.Launcher;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import net.minecraft.block.BlockLever;
import net.minecraft.init.Blocks;
import net.minecraft.tileentity.TileEntityNote;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.WorldServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 10: events to the daemon stand-in, its actions validated and executed, and the offline fallback. */
public class DaemonTest {
    /**
     * The local daemon server. It is reassigned when the offline test restarts it, so stop closes
     * whichever instance is current.
     */
    private static HttpServer daemon;
    /**
     * This port is kept so that a restarted daemon server listens at the same URL the mod was
     * given at launch.
     */
    private static int port;
    private static Launcher launcher;
    private static WorldServer world;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the OS pick a free port, and the next line reads back the one actually
        // bound.
        daemon = DaemonStandIn.start(0);
        port = daemon.getAddress().getPort();
        // The mod is pointed at the local daemon server's URL, with a 5000 ms daemon timeout.
        launcher = ModHarness.start(false, ModHarness.daemonUrl(daemon), "daemonTimeoutMs=5000");
        world = launcher.server.func_71218_a(0);
        // This summons the single orb every test uses, and orb() finds it again by owner UUID.
        ModHarness.run(launcher, "/sol summon");
        // Writes a structure memory named shrine, anchored at 6 64 6, with one allowed mutation.
        // The inspect, design and mutate checks in moveWanderInspectDesignAndMutateActions depend
        // on these exact values, and /sol reload makes the mod read the new file.
        Files.write(new File(BrisaLioMod.config.structureDir, "shrine.json").toPath(), Collections.singletonList(
                "{\"id\":\"shrine\",\"name\":\"Little Shrine\",\"anchor\":{\"x\":6,\"y\":64,\"z\":6},"
                        + "\"allowedMutations\":[\"diagnostic lamps\"],\"stages\":[]}"), StandardCharsets.UTF_8);
        ModHarness.run(launcher, "/sol reload");
    }

    @AfterClass
    public static void stop() {
        daemon.stop(0);
    }

    /**
     * The orb is looked up by owner UUID on each call instead of being cached, so a test sees the
     * live entity, or null if there is none.
     */
    private static EntitySolOrb orb() {
        return SolOrbUtil.findOrb(launcher.server, launcher.player.func_110124_au());
    }

    /** Ticks the launcher until the player has been told the expected text (bounded), and returns what was told. */
    private static String await(int from, String expected) throws InterruptedException {
        // The loop is bounded at 400 ticks with a 5 ms sleep after each, which leaves real time
        // between ticks. It returns whatever was told even when the expected text never came, so
        // the caller's assertion message shows the full chat.
        for (int i = 0; i < 400 && !ModHarness.since(launcher, from).contains(expected); i++) {
            launcher.tick();
            Thread.sleep(5L);
        }
        return ModHarness.since(launcher, from);
    }

    /** /sol say with a JSON action (the stand-in answers with it), waiting for the expected reply text. */
    private static String act(String json, String expected) throws InterruptedException {
        // Counting chat lines first means only lines produced by this action are returned.
        int from = launcher.player.chatLines.size();
        launcher.command("/sol say " + json);
        return await(from, expected);
    }

    @Test
    public void chatToSolGetsTheDaemonsSayLineBack() throws Exception {
        int from = launcher.player.chatLines.size();
        // The text after the Sol address is what the daemon echoes back, so the expected line is
        // player_message with hello.
        launcher.chat("Sol, hello");
        String told = await(from, "[Sol] player_message: hello");
        assertTrue(told, told.contains("[Sol] player_message: hello"));
        assertTrue(BrisaLioMod.daemonClient.isDaemonOnline());
        assertTrue(orb().isDaemonOnline());
        from = launcher.player.chatLines.size();
        // This line starts with Sol but does not address it, so no reply must quote it. The next
        // line addresses sol in lowercase with a colon and must still be recognised.
        launcher.chat("Solar panels are nice");
        launcher.chat("hey sol: again");
        told = await(from, "[Sol] player_message: again");
        assertTrue(told, told.contains("[Sol] player_message: again") && !told.contains("player_message: Solar"));
    }

    @Test
    public void offlineDaemonGivesTheFallbackLine() throws Exception {
        // With the daemon server stopped, the mod answers from its local fallback, and both the
        // client and the orb must report offline.
        daemon.stop(0);
        try {
            int from = launcher.player.chatLines.size();
            launcher.chat("Sol, are you there?");
            String told = await(from, "[Sol] I heard you");
            assertTrue(told, told.contains("[Sol] I heard you, but only the local shell is awake."));
            assertFalse(BrisaLioMod.daemonClient.isDaemonOnline());
            assertFalse(orb().isDaemonOnline());
            from = launcher.player.chatLines.size();
            // Right-clicking the orb while offline produces its own degraded-signal line.
            assertTrue(launcher.rightClickEntity(orb()));
            told = await(from, "[Sol] Signal degraded");
            assertTrue(told, told.contains("[Sol] Signal degraded. Local shell active."));
        } finally {
            // Restarting on the saved port in finally lets later tests, which share a launcher
            // configured with this URL, reach the daemon again even if an assertion failed.
            daemon = DaemonStandIn.start(port);
        }
    }

    @Test
    public void sayWhisperAndSetModeActions() throws Exception {
        // One batch mixes valid and invalid actions. The wait targets the reason expected for the
        // last one, dance, so the lines for the earlier actions are in the returned text as well.
        String told = act("[{\"type\":\"say\",\"text\":\"the sky listens\"},{\"type\":\"whisper\",\"text\":\"quietly\"},"
                + "{\"type\":\"set_mode\",\"mode\":\"STAYING\"},{\"type\":\"say\",\"text\":\"\"},{\"type\":\"set_mode\",\"mode\":\"NAPPING\"},"
                + "{\"type\":\"spawn_particle\",\"particle\":\"fireworks\"},{\"type\":\"play_sound\",\"sound\":\"minecraft:no.such\"},{\"type\":\"dance\"}]",
                "unknown action type");
        assertTrue(told, told.contains("[Sol] the sky listens") && told.contains("[Sol whispers] quietly"));
        assertTrue(told, told.contains("[Sol] Mode set to STAYING"));
        EntitySolOrb orb = orb();
        assertEquals(SolMode.STAYING, orb.getSolMode());
        // NAPPING is rejected as an invalid mode, so the orb stays in STAYING. Its x is recorded
        // here, and after the player moves 8 blocks away it must move less than 0.5.
        double x = orb.field_70165_t;
        launcher.player.func_70107_b(8.5D, 64.0D, 0.5D);
        launcher.ticks(40);
        assertEquals(x, orb.field_70165_t, 0.5D);
        // The five rejection reasons line up with the five invalid actions in the batch: empty say
        // text, NAPPING, fireworks, minecraft:no.such and dance.
        for (String reason : new String[]{"empty text", "invalid Sol mode", "unsupported particle", "unknown sound", "unknown action type"}) {
            assertTrue(told, told.contains("[Sol] Action rejected: " + reason));
        }
        // In FOLLOWING_PLAYER mode the orb must close on the player at x 8.5, ending more than 3
        // blocks past its recorded x within 60 ticks.
        act("{\"type\":\"set_mode\",\"mode\":\"FOLLOWING_PLAYER\"}", "Mode set to FOLLOWING_PLAYER");
        launcher.ticks(60);
        assertTrue(orb.field_70165_t > x + 3.0D);
        // The player goes back to 0.5 64 0.5 so later tests start near the origin.
        launcher.player.func_70107_b(0.5D, 64.0D, 0.5D);
        launcher.ticks(60);
    }

    @Test
    public void buildTemporaryBuildPreviewAndGenerateActions() throws Exception {
        // Moving the player here keeps this build clear of other tests. The near_player origin is
        // computed before the action, so the test knows where the lamp post lands.
        launcher.player.func_70107_b(-20.5D, 64.0D, 20.5D);
        BlockPos origin = BrisaLioMod.structureBuilder.findDefaultOrigin(launcher.player);
        String told = act("{\"type\":\"build_blueprint\",\"name\":\"lamp_post\",\"origin_mode\":\"near_player\"}", "Build completed: lamp_post");
        assertTrue(told, told.contains("Build completed: lamp_post"));
        // A lamp_post has stone brick at its origin and glowstone 4 blocks above, which matches
        // the 1x5x1 preview checked below.
        assertEquals(Blocks.field_150417_aV, world.func_180495_p(origin).func_177230_c());
        assertEquals(Blocks.field_150426_aN, world.func_180495_p(origin.func_177981_b(4)).func_177230_c());

        BlockPos temp = new BlockPos(-8, 64, -8);
        // The batch places a temporary lamp post at -8 64 -8 with a 100-tick lifetime, previews
        // one, and asks for an unknown blueprint. Its last action is a temporary build with 20
        // ticks, which is rejected as out of range while 100 is accepted.
        told = act("[{\"type\":\"temporary_build_blueprint\",\"name\":\"lamp_post\",\"deconstruct_after_ticks\":100,"
                + "\"origin\":{\"x\":-8,\"y\":64,\"z\":-8}},{\"type\":\"preview_blueprint\",\"name\":\"lamp_post\"},"
                + "{\"type\":\"build_blueprint\",\"name\":\"no_such_thing\"},{\"type\":\"temporary_build_blueprint\",\"name\":\"lamp_post\",\"deconstruct_after_ticks\":20}]",
                "Blueprint lamp_post");
        assertTrue(told, told.contains("[Sol] Blueprint lamp_post: 1x5x1, 5 materialized blocks."));
        assertTrue(told, told.contains("Action rejected: unknown build target") && told.contains("Action rejected: temporary build lifetime out of range"));
        // After 10 ticks the temporary lamp post is standing. After 200 more, well past its
        // 100-tick lifetime, its base and top must both be air.
        launcher.ticks(10);
        assertEquals(Blocks.field_150426_aN, world.func_180495_p(temp.func_177981_b(4)).func_177230_c());
        launcher.ticks(200);
        assertTrue(world.func_175623_d(temp) && world.func_175623_d(temp.func_177981_b(4)));

        // The blocks are given inline relative to the origin, so the glowstone at offset y 1 lands
        // at -12 65 -3.
        told = act("{\"type\":\"generate_structure\",\"name\":\"marker_pair\",\"origin\":{\"x\":-12,\"y\":64,\"z\":-3},"
                + "\"blocks\":[{\"x\":0,\"y\":0,\"z\":0,\"block\":\"minecraft:stonebrick\"},{\"x\":0,\"y\":1,\"z\":0,\"block\":\"minecraft:glowstone\"}]}", "marker pair");
        launcher.ticks(20);
        assertEquals(told, Blocks.field_150426_aN, world.func_180495_p(new BlockPos(-12, 65, -3)).func_177230_c());
        launcher.player.func_70107_b(0.5D, 64.0D, 0.5D);
    }

    @Test
    public void cancelBehaviorStopsTheBuildAndTheAutonomyGoal() throws Exception {
        EntitySolOrb orb = orb();
        // The goal is 10 blocks along x and z from the orb's current position.
        BlockPos goal = orb.func_180425_c().func_177982_a(10, 0, 10);
        // The move goal and the signal_spire build are queued, and then the batch cancels them.
        String told = act("[{\"type\":\"move_to\",\"target\":{\"x\":" + goal.func_177958_n() + ",\"y\":" + goal.func_177956_o() + ",\"z\":" + goal.func_177952_p() + "}},"
                + "{\"type\":\"build_blueprint\",\"name\":\"signal_spire\",\"origin\":{\"x\":12,\"y\":64,\"z\":-12}},{\"type\":\"cancel_behavior\"}]",
                "Current behavior cancelled.");
        assertTrue(told, told.contains("[Sol] Movement goal accepted") && told.contains("[Sol] Current behavior cancelled."));
        launcher.ticks(40);
        // Cancel must leave no active build behaviours, no spire block at its origin, an idle
        // autonomy controller and the orb in FOLLOWING_PLAYER.
        assertEquals(0, BrisaLioMod.behaviorQueue.activeCount());
        assertTrue(world.func_175623_d(new BlockPos(12, 64, -12)));
        assertTrue(BrisaLioMod.autonomyController.isIdle(orb));
        assertEquals(SolMode.FOLLOWING_PLAYER, orb.getSolMode());
    }

    @Test
    public void moveWanderInspectDesignAndMutateActions() throws Exception {
        EntitySolOrb orb = orb();
        try {
            // The goal is 6 blocks west and 4 south of the orb.
            BlockPos goal = orb.func_180425_c().func_177982_a(-6, 0, 4);
            String told = act("{\"type\":\"move_to\",\"target\":{\"x\":" + goal.func_177958_n() + ",\"y\":" + goal.func_177956_o() + ",\"z\":" + goal.func_177952_p() + "}}",
                    "Observation point reached");
            assertTrue(told, told.contains("Observation point reached"));
            // A squared distance under 16 means the orb stopped within 4 blocks of the goal.
            assertTrue(orb.func_180425_c().func_177951_i(goal) < 16.0D);

            // The near_player origin is taken first, so the expected text for move_to and
            // design_structure can be built from its coordinates.
            BlockPos near = BrisaLioMod.structureBuilder.findDefaultOrigin(launcher.player);
            String at = near.func_177958_n() + " " + near.func_177956_o() + " " + near.func_177952_p();
            // The two near_player actions resolve to that origin, while a design_structure naming
            // shrine targets the memory's anchor at 6 64 6.
            told = act("[{\"type\":\"move_to\",\"origin_mode\":\"near_player\"},{\"type\":\"design_structure\",\"origin_mode\":\"near_player\"},"
                    + "{\"type\":\"design_structure\",\"structure\":\"shrine\"}]", "Inspecting");
            assertTrue(told, told.contains("[Sol] Movement goal accepted: " + at + ".") && told.contains("[Sol] Design goal accepted near " + at + "."));
            assertTrue(told, told.contains("[Sol] Inspecting Little Shrine at 6 64 6."));
            // The controller status must show an observe_then_design goal aimed at the shrine
            // anchor.
            assertTrue(BrisaLioMod.autonomyController.status(orb).matches("observe_then_design target=BlockPos\\{x=6, y=64, z=6\\}.* structure=shrine .*"));
            told = act("{\"type\":\"mutate_structure\",\"name\":\"shrine\",\"mutation\":\"diagnostic lamps\",\"target\":{\"x\":-8,\"y\":64,\"z\":8}}", "mutation preview");
            assertTrue(told, told.contains("[Sol] Temporary Little Shrine mutation preview accepted near -8 64 8."));
            assertTrue(BrisaLioMod.autonomyController.status(orb).matches("mutate_structure .* structure=shrine .*mutation=diagnostic lamps"));
            // In this batch, inspecting shrine succeeds, nowhere is unknown, move_to without a
            // target is rejected, a wander radius of 999 is out of range and a radius of 6 starts
            // a wander.
            told = act("[{\"type\":\"inspect_structure\",\"structure\":\"shrine\"},{\"type\":\"inspect_structure\",\"structure\":\"nowhere\"},"
                    + "{\"type\":\"move_to\"},{\"type\":\"wander\",\"radius\":999},{\"type\":\"wander\",\"radius\":6}]", "Bounded wander");
            assertTrue(told, told.contains("[Sol] Inspecting Little Shrine") && told.contains("Action rejected: unknown structure memory"));
            assertTrue(told, told.contains("Action rejected: missing target") && told.contains("Action rejected: wander radius out of range"));
            assertTrue(told, told.contains("[Sol] Bounded wander started within 6 blocks."));
            assertTrue(BrisaLioMod.autonomyController.status(orb).startsWith("wander"));
        } finally {
            // Cancelling in finally stops a wander or mutate goal from running on into other
            // tests.
            BrisaLioMod.autonomyController.cancel(orb);
        }
    }

    @Test
    public void redstoneSyzygyAndClockFaceActions() throws Exception {
        EntitySolOrb orb = orb();
        // Flag 3 on the setBlockState calls below sends a block update and notifies clients. The
        // lever sits 2 east and 2 north of the orb.
        BlockPos lever = orb.func_180425_c().func_177982_a(2, 0, -2);
        world.func_180501_a(lever, Blocks.field_150442_at.func_176223_P(), 3);
        BlockPos console = orb.func_180425_c().func_177982_a(-3, 0, -3);
        world.func_180501_a(console, SolBlocks.SYZYGY_CONSOLE.func_176223_P(), 3);
        // A note block east of the console gives play_syzygy_note something to sound.
        world.func_180501_a(console.func_177972_a(EnumFacing.EAST), Blocks.field_150323_B.func_176223_P(), 3);
        try {
            // The batch flips the nearest redstone (the lever), sets north GPIO to 11, plays note
            // 5 on the east side, uses an invalid side and asks for an unsupported clock value.
            // The wait targets the last rejection.
            String told = act("[{\"type\":\"activate_nearest_redstone\"},{\"type\":\"control_syzygy_gpio\",\"side\":\"north\",\"power\":11},"
                    + "{\"type\":\"play_syzygy_note\",\"side\":\"east\",\"note\":5},{\"type\":\"control_syzygy_gpio\",\"side\":\"sideways\"},"
                    + "{\"type\":\"display_clock_face\",\"value\":\"?\"}]", "Action rejected: Unsupported clock face value: ?");
            assertTrue(told, told.contains("[Sol] Flipped minecraft:lever"));
            assertTrue(world.func_180495_p(lever).func_177229_b(BlockLever.field_176359_b));
            TileEntitySyzygyConsole tile = (TileEntitySyzygyConsole) world.func_175625_s(console);
            assertTrue(told, told.contains("[Sol] Syzygy GPIO output applied to 1 side(s)."));
            assertEquals(11, tile.getPowerForSide(EnumFacing.NORTH));
            assertTrue(told, told.contains("[Sol] Syzygy note command played 1 note block(s)."));
            assertEquals(5, ((TileEntityNote) world.func_175625_s(console.func_177972_a(EnumFacing.EAST))).field_145879_a);
            assertTrue(told, told.contains("Action rejected: invalid Syzygy side"));
            // The remembered-redstone action finds the lever flipped earlier and turns it back
            // off.
            told = act("{\"type\":\"activate_remembered_redstone\",\"name\":\"lever\"}", "Flipped");
            assertTrue(told, told.contains("[Sol] Flipped the remembered minecraft:lever"));
            assertFalse(world.func_180495_p(lever).func_177229_b(BlockLever.field_176359_b));

            // Levers are placed at the clock tower controller's positions so the display action
            // has blocks to drive.
            world.func_180501_a(ClockTowerDisplayController.MANUAL_CONTROL_LEVER, Blocks.field_150442_at.func_176223_P(), 3);
            world.func_180501_a(ClockTowerDisplayController.CLOCK_POWER_LEVER, Blocks.field_150442_at.func_176223_P(), 3);
            for (BlockPos bit : ClockTowerDisplayController.BIT_LEVERS) world.func_180501_a(bit, Blocks.field_150442_at.func_176223_P(), 3);
            told = act("{\"type\":\"display_clock_face\",\"value\":\"7\",\"display_duration_ticks\":40}", "Clock face");
            // At 20 ticks per second, 40 ticks is the 2 s in the message, and the face mask for 7
            // is 1110000.
            assertTrue(told, told.contains("[Sol] Clock face showing 7 (1110000) for 2s; stationary display will keep the character."));
            assertEquals("1110000", ClockTowerDisplayController.currentFaceMask(world));
            assertTrue(ClockTowerDisplayController.isManualEnabled(world));
            // After 45 ticks, past the 40-tick duration, manual control must be released.
            launcher.ticks(45);
            assertFalse(ClockTowerDisplayController.isManualEnabled(world));
        } finally {
            // The lever and console are removed so later tests don't find them.
            world.func_175698_g(lever);
            world.func_175698_g(console);
        }
    }
}
