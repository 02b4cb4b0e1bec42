/*
 * Drives the clock tower's timing tap by toggling a lever beside a wire at the tap, and checks the
 * chunks the mod keeps forced. The tower comes from ClockTowerTest.buildTower with world-time sync
 * off, so only tap edges and commands change the face. The tap test walks through rising and
 * falling edges, the 20-tick cooldown, manual mode and clock power. The chunk test rewrites the
 * chunk bounds in the saved config and reloads.
 */
package com.brisalio.tower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brisalio.BrisaLioMod;
import com.brisalio.ModHarness;

import host.Launcher;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import net.minecraft.block.BlockButton;
import net.minecraft.init.Blocks;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.ForgeChunkManager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.world.WorldEvent;

import org.junit.BeforeClass;
import org.junit.Test;

/** The timing tap (world-time sync off) and the chunk observer, on a tower with a wire at the configured tap. */
public class ClockTowerTapTest {
    private static final BlockPos TAP = new BlockPos(159, 98, 218);
    private static final BlockPos TAP_LEVER = new BlockPos(160, 98, 218);
    private static Launcher launcher;
    private static WorldServer world;

    @BeforeClass
    public static void start() throws Exception {
        // The tap is polled every tick with a 20-tick cooldown. The X bounds are given reversed
        // (min 2, max 1), yet the expected forced chunks still cover x 1 to 2 and z -1 to 0, four
        // chunks in all.
        launcher = ModHarness.start(false, "clockTowerBridgeAssistEnabled=true", "clockTowerWorldTimeSyncEnabled=false",
                "clockTowerTimingTapPollIntervalTicks=1", "clockTowerTimingTapCooldownTicks=20",
                "clockTowerChunkMinX=2", "clockTowerChunkMaxX=1", "clockTowerChunkMinZ=-1", "clockTowerChunkMaxZ=0");
        world = launcher.server.func_71218_a(0);
        ClockTowerTest.buildTower(world);
        world.func_180501_a(TAP, Blocks.field_150488_af.func_176223_P(), 3);
        // The lever sits one block east of the wire (x 160 against 159), so flipping it powers or
        // unpowers the tap.
        world.func_180501_a(TAP_LEVER, Blocks.field_150442_at.func_176223_P(), 3);
    }

    private static String face() {
        return ClockTowerDisplayController.currentFaceMask(world);
    }

    /** Flips the lever that drives the tap wire, by hand, and lets one tick pass. */
    private static void flipTap() {
        // Each call toggles the lever, so edges alternate. Starting from an unpowered tap, odd
        // calls give rising edges and even calls give falling ones.
        launcher.rightClickBlock(TAP_LEVER, EnumFacing.UP);
        launcher.ticks(1);
    }

    @Test
    public void risingTapEdgeAdvancesTheFaceOncePerCooldownInClockModeOnly() {
        ModHarness.run(launcher, "/sol tower apply 1111111");
        ModHarness.run(launcher, "/sol tower manual off");
        ModHarness.run(launcher, "/sol tower face 0110000");
        // Makes sure the tap starts unpowered, then waits 25 ticks, past the 20-tick cooldown, so
        // the next flip is a counted rising edge.
        if (world.func_175640_z(TAP)) flipTap();
        launcher.ticks(25);

        flipTap();
        assertEquals("1101101", face());
        assertTrue(world.func_180495_p(ClockTowerDisplayController.MANUAL_ROTATION_BUTTON).func_177229_b(BlockButton.field_176584_b));
        // These two flips are falling then rising again, both within the cooldown, so the face
        // stays on 1101101.
        flipTap();
        flipTap();
        assertEquals("1101101", face());
        launcher.ticks(20);
        // Twenty ticks later this flip is a falling edge, which does not advance the face. The
        // next flip is rising and steps it to 1111001.
        flipTap();
        launcher.ticks(1);
        assertEquals("1101101", face());
        flipTap();
        assertEquals("1111001", face());

        launcher.ticks(20);
        ModHarness.run(launcher, "/sol tower manual on");
        // With manual control on, and below with clock power off, each pair of flips ends on a
        // rising edge, yet the face holds. Only after power returns does a pair advance it to
        // 0110011.
        flipTap();
        flipTap();
        assertEquals("1111001", face());
        ModHarness.run(launcher, "/sol tower manual off");
        ModHarness.run(launcher, "/sol tower power off");
        flipTap();
        flipTap();
        assertEquals("1111001", face());
        ModHarness.run(launcher, "/sol tower power on");
        flipTap();
        flipTap();
        assertEquals("0110011", face());
    }

    @Test
    public void chunkObserverForcesTheConfiguredChunksAndReloadMovesThem() throws Exception {
        assertEquals(new HashSet<ChunkPos>(Arrays.asList(new ChunkPos(1, -1), new ChunkPos(1, 0), new ChunkPos(2, -1), new ChunkPos(2, 0))),
                ForgeChunkManager.getForcedChunks(world));
        MinecraftForge.EVENT_BUS.post(new WorldEvent.Load(world)); // a second load keeps the one ticket
        File cfg = new File(BrisaLioMod.config.solDir, "brisalio.cfg");
        List<String> lines = new ArrayList<String>();
        // Drops every clockTowerChunk line and appends new bounds, x 9 to 9 and z 13 to 14, which
        // cover two chunks.
        for (String line : Files.readAllLines(cfg.toPath(), StandardCharsets.UTF_8)) {
            if (!line.startsWith("clockTowerChunk")) lines.add(line);
        }
        lines.addAll(Arrays.asList("clockTowerChunkMinX=9", "clockTowerChunkMaxX=9", "clockTowerChunkMinZ=13", "clockTowerChunkMaxZ=14"));
        Files.write(cfg.toPath(), lines, StandardCharsets.UTF_8);
        assertEquals("[Sol] Configuration reloaded.", ModHarness.run(launcher, "/sol reload"));
        // Set equality shows the four earlier chunks are released, not kept alongside the new
        // ones.
        assertEquals(new HashSet<ChunkPos>(Arrays.asList(new ChunkPos(9, 13), new ChunkPos(9, 14))), ForgeChunkManager.getForcedChunks(world));
    }
}
