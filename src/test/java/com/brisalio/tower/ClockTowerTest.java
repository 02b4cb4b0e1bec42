/*
 * Exercises the clock tower controller on a tower built in the overworld from levers, a stone
 * button and piston-and-wool face cells. Each test drives the tower through /sol commands, world
 * time changes and ticks. It then reads the result back from the blocks: bits() reads the bit
 * levers and face() reads the face cells. All tests share one world and one launcher, so each
 * begins with setMode and puts back any block it removes. The timing tap is disabled here, so only
 * commands and world-time sync move the face.
 */
package com.brisalio.tower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brisalio.BrisaLioMod;
import com.brisalio.ModHarness;

import host.Launcher;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.block.BlockButton;
import net.minecraft.block.BlockLever;
import net.minecraft.block.state.IBlockState;
import net.minecraft.init.Blocks;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.WorldServer;

import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.junit.BeforeClass;
import org.junit.Test;

public class ClockTowerTest {
    private static Launcher launcher;
    private static WorldServer world;

    @BeforeClass
    public static void start() throws Exception {
        launcher = ModHarness.start(false, "clockTowerBridgeAssistEnabled=true", "clockTowerTimingTapEnabled=false");
        world = launcher.server.func_71218_a(0);
        buildTower(world);
        ModHarness.run(launcher, "/sol summon");
    }

    /** The tower's levers (manual off, power on, bits 1111111 = unpowered), its rotation button and a blank face. */
    static void buildTower(WorldServer world) {
        world.func_180501_a(ClockTowerDisplayController.MANUAL_CONTROL_LEVER, Blocks.field_150442_at.func_176223_P(), 3);
        // Meta 8 gives a lever that reads as powered, which is clock power on. The manual lever
        // keeps the default unpowered state.
        world.func_180501_a(ClockTowerDisplayController.CLOCK_POWER_LEVER, Blocks.field_150442_at.func_176203_a(8), 3);
        // All bit levers start unpowered, which bits() reads as 1111111.
        for (BlockPos bit : ClockTowerDisplayController.BIT_LEVERS) world.func_180501_a(bit, Blocks.field_150442_at.func_176223_P(), 3);
        world.func_180501_a(ClockTowerDisplayController.MANUAL_ROTATION_BUTTON, Blocks.field_150430_aB.func_176223_P(), 3);
        // Each face cell is a row of three blocks going +Z: the piston base, the block in front of
        // it, and wool two blocks out. face() reads this layout as an unlit '0'.
        for (BlockPos[] segment : ClockTowerDisplayController.FACE_SEGMENTS) {
            for (BlockPos piston : segment) {
                world.func_180501_a(piston, Blocks.field_150320_F.func_176203_a(11), 3);
                world.func_180501_a(piston.func_177982_a(0, 0, 1), Blocks.field_180384_M.func_176203_a(11), 3);
                world.func_180501_a(piston.func_177982_a(0, 0, 2), Blocks.field_150325_L.func_176203_a(8), 3);
            }
        }
    }

    private static boolean lever(BlockPos pos) {
        return world.func_180495_p(pos).func_177229_b(BlockLever.field_176359_b);
    }

    private static boolean buttonDown() {
        return world.func_180495_p(ClockTowerDisplayController.MANUAL_ROTATION_BUTTON).func_177229_b(BlockButton.field_176584_b);
    }

    private static String bits() {
        StringBuilder out = new StringBuilder();
        // A powered lever reads as '0' and an unpowered one as '1', so the string is the inverse
        // of the lever states.
        for (BlockPos pos : ClockTowerDisplayController.BIT_LEVERS) out.append(lever(pos) ? '0' : '1');
        return out.toString();
    }

    /** The face as the blocks show it: a lit segment's pistons are retracted (meta 3) with the front cell open, else extended behind wool. */
    private static String face() {
        StringBuilder out = new StringBuilder();
        for (BlockPos[] segment : ClockTowerDisplayController.FACE_SEGMENTS) {
            String cells = "";
            for (BlockPos piston : segment) {
                IBlockState base = world.func_180495_p(piston);
                // A '1' needs both the base at meta 3 and air two blocks out. Wool two blocks out
                // gives '0' whatever the base is, and anything else gives '?'.
                cells += base.func_177230_c().func_176201_c(base) == 3 && world.func_175623_d(piston.func_177982_a(0, 0, 2)) ? '1'
                        : world.func_180495_p(piston.func_177982_a(0, 0, 2)).func_177230_c() == Blocks.field_150325_L ? '0' : '?';
            }
            // A segment must read all lit or all unlit. A '?' or a mixed segment fails the test,
            // with its cells as the message.
            assertTrue(cells, cells.equals("111") || cells.equals("000"));
            out.append(cells.charAt(0));
        }
        return out.toString();
    }

    /** The tower in its normal clock mode (manual off, power on, clock control bits) or held by manual control. */
    private static void setMode(boolean manual) {
        // Applying 1111111 arms manual mode with unpowered bits, and clock mode also needs manual
        // turned off. The 21 ticks outlast the 20 ticks the tests allow for a button press to
        // release.
        ModHarness.run(launcher, "/sol tower apply 1111111");
        if (!manual) ModHarness.run(launcher, "/sol tower manual off");
        launcher.ticks(21);
    }

    @Test
    public void towerCommandsSetLeversButtonAndFace() {
        setMode(true);
        assertEquals("[Sol] Tower manual control updated.", ModHarness.run(launcher, "/sol tower manual on"));
        assertTrue(lever(ClockTowerDisplayController.MANUAL_CONTROL_LEVER));
        assertEquals("[Sol] Tower clock power updated.", ModHarness.run(launcher, "/sol tower power off"));
        assertFalse(lever(ClockTowerDisplayController.CLOCK_POWER_LEVER));
        assertEquals("[Sol] Tower bit pattern set to 0110011.", ModHarness.run(launcher, "/sol tower bits 0110011"));
        assertEquals("0110011", bits());
        assertEquals("[Sol] Tower face mask set to 0110000.", ModHarness.run(launcher, "/sol tower face 0110000"));
        assertEquals("0110000", face());
        String status = ModHarness.run(launcher, "/sol tower status");
        // This uses startsWith because more status lines may follow the five checked here.
        assertTrue(status, status.startsWith("[Sol] Tower manual control: true\n[Sol] Tower clock power: false\n"
                + "[Sol] Tower bit pattern: 0110011\n[Sol] Tower face mask: 0110000\n[Sol] Tower bridge assist: true\n"));

        assertEquals("[Sol] Tower manual mode armed with bit pattern 1010101.", ModHarness.run(launcher, "/sol tower apply 1010101"));
        assertEquals("1010101", bits());

        // Rotation presses the button and steps the face to the next digit (1 -> 2), wrapping after 9.
        assertEquals("[Sol] Tower manual rotation button pulsed; BrisaLio advanced face to 1101101.", ModHarness.run(launcher, "/sol tower rotate"));
        assertTrue(buttonDown());
        assertEquals("1101101", face());
        // The button is still down right after the pulse and up 20 ticks later.
        launcher.ticks(20);
        assertFalse(buttonDown());
        ModHarness.run(launcher, "/sol tower face 1111011");
        ModHarness.run(launcher, "/sol tower rotate");
        assertEquals("1111110", face());
        launcher.ticks(20);
    }

    @Test
    public void towerCommandsRejectBadInputAndMissingBlocks() {
        setMode(true);
        assertEquals("Bit pattern must be exactly 7 characters.", ModHarness.run(launcher, "/sol tower bits 01"));
        assertEquals("Bit pattern must contain only 0 and 1.", ModHarness.run(launcher, "/sol tower bits 0120000"));
        assertEquals("Face mask must contain only 0 and 1.", ModHarness.run(launcher, "/sol tower face 01x0000"));
        assertEquals("Expected on or off.", ModHarness.run(launcher, "/sol tower manual maybe"));
        // None of the rejected commands changed the bits left by setMode.
        assertEquals("1111111", bits());
        BlockPos power = ClockTowerDisplayController.CLOCK_POWER_LEVER;
        // Removing the power lever makes status end with a missing-lever error at its position.
        // The finally block puts it back at meta 8 so later tests find power on.
        world.func_175698_g(power);
        try {
            assertTrue(ModHarness.run(launcher, "/sol tower status").endsWith("\nExpected a lever at 149, 112, 212."));
        } finally {
            world.func_180501_a(power, Blocks.field_150442_at.func_176203_a(8), 3);
        }
        BlockPos button = ClockTowerDisplayController.MANUAL_ROTATION_BUTTON;
        // Swaps in a different button block, which rotate refuses because it needs a stone button.
        // The finally block restores the stone button.
        world.func_180501_a(button, Blocks.field_150471_bO.func_176223_P(), 3);
        try {
            assertEquals("Expected a stone button at 154, 111, 212.", ModHarness.run(launcher, "/sol tower rotate"));
        } finally {
            world.func_180501_a(button, Blocks.field_150430_aB.func_176223_P(), 3);
        }
    }

    @Test
    public void worldTimeSyncShowsTheHalfDayDigitInClockModeOnly() {
        setMode(false);
        ModHarness.run(launcher, "/sol time set 6000");
        // Setting the time to 6000 shows 1111110 at once. At 7199 the face has not moved, but two
        // ticks later, at 7201, it shows 0110000, so the digit changes between those two times.
        assertEquals("1111110", face());
        ModHarness.run(launcher, "/sol time set 7199");
        assertEquals("1111110", face());
        launcher.ticks(2);
        assertEquals("0110000", face());
        ModHarness.run(launcher, "/sol time set 17999");
        // Time 17999 shows 1111011 and time 0 shows 1011011. The change at time 0 also pulses the
        // button, which is given 20 ticks to release.
        assertEquals("1111011", face());
        ModHarness.run(launcher, "/sol time set 0");
        assertEquals("1011011", face());
        assertTrue(buttonDown());
        launcher.ticks(20);

        // With manual control on, the time change leaves the face as it was.
        ModHarness.run(launcher, "/sol tower manual on");
        ModHarness.run(launcher, "/sol time set 6000");
        launcher.ticks(2);
        assertEquals("1011011", face());
    }

    @Test
    public void bridgeOffIsSavedAndStopsTheAssist() throws Exception {
        setMode(false);
        File cfg = new File(BrisaLioMod.config.solDir, "brisalio.cfg");
        try {
            assertEquals("[Sol] Tower bridge assist updated to false.", ModHarness.run(launcher, "/sol tower bridge off"));
            // The change is written to brisalio.cfg, not only held in memory.
            assertFalse(Files.readAllLines(cfg.toPath(), StandardCharsets.UTF_8).contains("clockTowerBridgeAssistEnabled=true"));
            String before = face();
            // World time moves, but the face keeps its earlier mask while the assist is off.
            ModHarness.run(launcher, "/sol time set 12000");
            launcher.ticks(2);
            assertEquals(before, face());
            // Rotate still pulses the button, yet the face does not step.
            assertEquals("[Sol] Tower manual rotation button pulsed; bridge assist disabled.", ModHarness.run(launcher, "/sol tower rotate"));
            assertTrue(buttonDown());
            assertEquals(before, face());
            launcher.ticks(20);
        } finally {
            // Turns the assist back on even if an assertion failed, since later tests share the
            // world and the config.
            ModHarness.run(launcher, "/sol tower bridge on");
        }
        assertTrue(Files.readAllLines(cfg.toPath(), StandardCharsets.UTF_8).contains("clockTowerBridgeAssistEnabled=true"));
        // One tick with the assist back on brings the face in line with world time again, showing
        // 1011011.
        launcher.ticks(1);
        assertEquals("1011011", face());
    }

    @Test
    public void clockFaceIsTemporaryAndRestoresTheTowerMode() {
        setMode(false);
        ModHarness.run(launcher, "/sol time set 6000");
        // The 2 is in seconds, so the face shows for 40 ticks while the manual lever is held on.
        assertEquals("[Sol] Clock face showing A (1110111) for 2s; functional clock mode will resume.", ModHarness.run(launcher, "/sol clock A 2"));
        assertTrue(lever(ClockTowerDisplayController.MANUAL_CONTROL_LEVER));
        assertEquals("1110111", face());
        launcher.ticks(20);
        // A second face while one is showing keeps the first snapshot (clock mode), not the temporary state.
        assertTrue(ModHarness.run(launcher, "/sol clock 0100100 2").endsWith("functional clock mode will resume."));
        assertEquals("0100100", face());
        // The second face started 20 ticks in and still shows after 39 more ticks. Two ticks later
        // it has ended: manual control is off, the bits are back to 1111111, and world-time sync
        // shows 1111110 again.
        launcher.ticks(39);
        assertEquals("0100100", face());
        launcher.ticks(2);
        assertFalse(lever(ClockTowerDisplayController.MANUAL_CONTROL_LEVER));
        assertEquals("1111111", bits());
        assertEquals("1111110", face());

        // When started from manual mode, the character stays after the 2 seconds, and the bits
        // 0011001 set before are kept.
        setMode(true);
        ModHarness.run(launcher, "/sol tower bits 0011001");
        assertEquals("[Sol] Clock face showing 7 (1110000) for 2s; stationary display will keep the character.", ModHarness.run(launcher, "/sol clock 7 2"));
        launcher.ticks(41);
        assertTrue(lever(ClockTowerDisplayController.MANUAL_CONTROL_LEVER));
        assertEquals("0011001", bits());
        assertEquals("1110000", face());

        assertEquals("Unsupported clock face value: Z", ModHarness.run(launcher, "/sol clock Z"));
        // The shown face is logged as the first redstone memory entry, while no lever or button
        // has been remembered.
        assertEquals("[Sol memory] showed clock face 7 (1110000), for Player", ModHarness.run(launcher, "/sol redstone memory 1"));
        assertEquals("No lever or button remembered yet.", ModHarness.run(launcher, "/sol redstone remembered"));
    }

    @Test
    public void probeRecordsTheTowerChangesAfterThePulse() {
        setMode(true);
        final List<String> logged = new ArrayList<String>();
        // Collects each formatted message from the mod logger. It is removed in finally so later
        // tests do not add to the list.
        AbstractAppender appender = new AbstractAppender("probe", null, null) {
            @Override
            public void append(LogEvent event) { logged.add(event.getMessage().getFormattedMessage()); }
        };
        appender.start();
        ((Logger) BrisaLioMod.logger).addAppender(appender);
        try {
            // A 3-tick probe presses the button at once. The 5 ticks give it time to log its
            // start, its three ticks and its completion.
            assertEquals("[Sol] Tower pulse probe started for 3 tick(s).", ModHarness.run(launcher, "/sol tower probe 3"));
            assertTrue(buttonDown());
            launcher.ticks(5);
        } finally {
            ((Logger) BrisaLioMod.logger).removeAppender(appender);
        }
        // Only the button changes, on the first tick, from state 0 to 8. The other 18 watched
        // blocks stay the same.
        assertEquals(java.util.Arrays.asList("Clock tower pulse probe start: 19 blocks for 3 ticks",
                "Clock tower pulse probe tick 1 (154,111,212) minecraft:stone_button:0 -> minecraft:stone_button:8",
                "Clock tower pulse probe tick 2 no changes", "Clock tower pulse probe tick 3 no changes",
                "Clock tower pulse probe complete after 3 ticks"), logged);
        // Lets the pressed button release before the next test.
        launcher.ticks(20);
    }
}
