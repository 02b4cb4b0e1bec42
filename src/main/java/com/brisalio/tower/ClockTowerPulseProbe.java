/*
 * Records block changes inside one fixed box, tick by tick, after triggering a manual rotation
 * pulse of the clock tower display. start takes a baseline snapshot, fires the pulse and arms a
 * countdown. At each server tick end, a new snapshot is taken and its differences from the
 * previous one are logged; it then becomes the new baseline until the countdown reaches zero. Both
 * methods are synchronized because they share the world, snapshot and counters, and a null world
 * means no probe is running.
 */
package com.brisalio.tower;

import com.brisalio.BrisaLioMod;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.block.Block;
import net.minecraft.block.state.IBlockState;
import net.minecraft.command.CommandException;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

public class ClockTowerPulseProbe {
    /**
     * Inclusive box bounds: 25 x 20 x 27 = 13500 positions are read on every snapshot.
     */
    private static final int MIN_X = 136;
    private static final int MAX_X = 160;
    private static final int MIN_Y = 97;
    private static final int MAX_Y = 116;
    private static final int MIN_Z = 210;
    private static final int MAX_Z = 236;
    /**
     * Caps log lines per tick across both diff loops together; changes past the cap are only
     * counted.
     */
    private static final int MAX_LOGGED_CHANGES_PER_TICK = 80;

    private WorldServer world;
    private Map<BlockPos, String> lastSnapshot = new LinkedHashMap<BlockPos, String>();
    private int tick;
    private int ticksRemaining;

    public synchronized void start(WorldServer targetWorld, int ticks) throws CommandException {
        this.world = targetWorld;
        this.tick = 0;
        // Clamped to 1..200: a request of 500 runs 200 ticks, and 0 or a negative count runs 1.
        this.ticksRemaining = Math.max(1, Math.min(ticks, 200));
        // The baseline is taken before the pulse, so changes the pulse makes appear from tick 1
        // onward.
        this.lastSnapshot = snapshot(targetWorld);
        BrisaLioMod.logger.info("Clock tower pulse probe start: {} blocks for {} ticks", lastSnapshot.size(), ticksRemaining);

        try {
            ClockTowerDisplayController.pulseManualRotation(targetWorld);
        } catch (CommandException e) {
            // No pulse happened: the probe stops before its first tick.
            this.world = null;
            throw e;
        }
    }

    @SubscribeEvent
    public synchronized void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase is used, so each server tick is sampled once, after the world has
        // ticked.
        if (event.phase != TickEvent.Phase.END || ticksRemaining <= 0 || world == null) {
            return;
        }

        tick++;
        ticksRemaining--;

        Map<BlockPos, String> current = snapshot(world);
        int changes = 0;
        int logged = 0;

        for (Map.Entry<BlockPos, String> entry : current.entrySet()) {
            // previous is null for a position that was air in the last snapshot, so a newly placed
            // block is logged as null -> its description.
            String previous = lastSnapshot.get(entry.getKey());
            if (entry.getValue().equals(previous)) {
                continue;
            }

            changes++;
            if (logged < MAX_LOGGED_CHANGES_PER_TICK) {
                BrisaLioMod.logger.info("Clock tower pulse probe tick {} {} {} -> {}", tick, formatPos(entry.getKey()), previous, entry.getValue());
                logged++;
            }
        }

        // A block that turned to air is missing from the current snapshot.
        for (Map.Entry<BlockPos, String> entry : lastSnapshot.entrySet()) {
            if (current.containsKey(entry.getKey())) {
                continue;
            }

            changes++;
            if (logged < MAX_LOGGED_CHANGES_PER_TICK) {
                BrisaLioMod.logger.info("Clock tower pulse probe tick {} {} {} -> air", tick, formatPos(entry.getKey()), entry.getValue());
                logged++;
            }
        }

        // For example, 95 changes with 80 logged report 15 omitted.
        if (changes > logged) {
            BrisaLioMod.logger.info("Clock tower pulse probe tick {} omitted {} additional change(s)", tick, changes - logged);
        }
        // Quiet ticks are reported only while tick is 1..3; later ticks with no changes log
        // nothing.
        if (changes == 0 && tick <= 3) {
            BrisaLioMod.logger.info("Clock tower pulse probe tick {} no changes", tick);
        }

        lastSnapshot = current;

        if (ticksRemaining == 0) {
            BrisaLioMod.logger.info("Clock tower pulse probe complete after {} ticks", tick);
            // Clearing world ends the probe; a later start resets the tick, the countdown and the
            // baseline.
            world = null;
        }
    }

    private Map<BlockPos, String> snapshot(WorldServer sourceWorld) {
        Map<BlockPos, String> snapshot = new LinkedHashMap<BlockPos, String>();
        // Only non-air positions are stored, so both diff loops treat a missing key as air.
        for (int y = MIN_Y; y <= MAX_Y; y++) {
            for (int z = MIN_Z; z <= MAX_Z; z++) {
                for (int x = MIN_X; x <= MAX_X; x++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    IBlockState state = sourceWorld.func_180495_p(pos);
                    if (!state.func_177230_c().isAir(state, sourceWorld, pos)) {
                        snapshot.put(pos, describe(state));
                    }
                }
            }
        }
        return snapshot;
    }

    private String describe(IBlockState state) {
        Block block = state.func_177230_c();
        ResourceLocation name = Block.field_149771_c.func_177774_c(block);
        int meta = block.func_176201_c(state);
        // Registry name plus meta; a block with no registry name and meta 0 gives unknown:0. Equal
        // strings mean the tick loop sees no change.
        return (name == null ? "unknown" : name.toString()) + ":" + meta;
    }

    private String formatPos(BlockPos pos) {
        // For example, the box's lowest corner formats as (136,97,210).
        return "(" + pos.func_177958_n() + "," + pos.func_177956_o() + "," + pos.func_177952_p() + ")";
    }
}
