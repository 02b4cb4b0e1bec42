/*
 * Shows a temporary value on the clock face and restores the tower after a bounded delay. display
 * captures a snapshot, turns power and manual control on, writes the mask and records a restore
 * tick. onServerTick restores the snapshot once world time reaches that tick. All three public
 * methods are synchronized and share the single pending field, so at most one restore is
 * outstanding at a time.
 */
package com.brisalio.tower;

import com.brisalio.BrisaLioMod;

import net.minecraft.command.CommandException;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

public class ClockTowerTemporaryFaceController {
    /**
     * Together with power on and manual control off, this pattern marks the tower as running as a
     * clock.
     */
    private static final String CLOCK_CONTROL_BITS = "1111111";

    private PendingDisplay pending;

    public synchronized TemporaryDisplayResult display(WorldServer world, String value, String mask, int durationTicks) throws CommandException {
        // If a display is already pending, its snapshot is reused, so the restore returns to the
        // state from before any temporary face. If a lever is missing, capture throws before any
        // block changes.
        TowerSnapshot snapshot = pending == null ? TowerSnapshot.capture(world) : pending.snapshot;
        // For example, 10 becomes 40, and 1000 with a limit of 600 becomes 600. If the limit is
        // below 40, 40 wins.
        int boundedDuration = Math.max(40, Math.min(durationTicks, BrisaLioMod.config.maxTemporaryBuildLifetimeTicks));

        ClockTowerDisplayController.setClockPowerEnabled(world, true);
        ClockTowerDisplayController.setManualEnabled(world, true);
        ClockTowerDisplayController.setFaceMask(world, mask);
        long restoreAt = world.func_82737_E() + boundedDuration;
        pending = new PendingDisplay(world, snapshot, restoreAt);

        BrisaLioMod.logger.info(
            "Clock tower temporary face {} ({}) active for {} ticks; restore mode functional={}",
            value,
            mask,
            boundedDuration,
            snapshot.functionalClockMode);
        return new TemporaryDisplayResult(boundedDuration, snapshot.functionalClockMode);
    }

    @SubscribeEvent
    public synchronized void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || pending == null) {
            return;
        }
        if (pending.world.func_82737_E() < pending.restoreAtTick) {
            return;
        }

        PendingDisplay restore = pending;
        // Cleared before restoring so that a successful restore leaves nothing pending. The catch
        // puts the same snapshot back and retries 100 ticks later.
        pending = null;
        try {
            restoreSnapshot(restore.world, restore.snapshot);
            BrisaLioMod.logger.info("Clock tower temporary face restored; functional={}", restore.snapshot.functionalClockMode);
        } catch (CommandException e) {
            pending = restore;
            pending.restoreAtTick = restore.world.func_82737_E() + 100L;
            BrisaLioMod.logger.warn("Clock tower temporary face restore failed; retrying", e);
        }
    }

    /**
     * Drops the pending restore without running it, so the tower keeps the face it is showing.
     */
    public synchronized void clear() {
        pending = null;
    }

    /**
     * In clock mode, the saved face and control bits are written and manual control is released
     * last, so the clock resumes from that face. Otherwise, the three lever states are put back as
     * captured.
     */
    private void restoreSnapshot(WorldServer world, TowerSnapshot snapshot) throws CommandException {
        ClockTowerDisplayController.setManualEnabled(world, true);
        if (snapshot.functionalClockMode) {
            ClockTowerDisplayController.setFaceMask(world, snapshot.faceMask);
            ClockTowerDisplayController.setClockPowerEnabled(world, true);
            ClockTowerDisplayController.setBits(world, CLOCK_CONTROL_BITS);
            ClockTowerDisplayController.setManualEnabled(world, false);
            if (BrisaLioMod.clockTowerTimingController != null) {
                BrisaLioMod.clockTowerTimingController.reload();
            }
        } else {
            ClockTowerDisplayController.setBits(world, snapshot.bitPattern);
            ClockTowerDisplayController.setClockPowerEnabled(world, snapshot.clockPower);
            ClockTowerDisplayController.setManualEnabled(world, snapshot.manualControl);
            if (BrisaLioMod.clockTowerTimingController != null) {
                BrisaLioMod.clockTowerTimingController.reload();
            }
        }
    }

    public static class TemporaryDisplayResult {
        public final int durationTicks;
        public final boolean functionalClockMode;

        TemporaryDisplayResult(int durationTicks, boolean functionalClockMode) {
            this.durationTicks = durationTicks;
            this.functionalClockMode = functionalClockMode;
        }
    }

    private static class TowerSnapshot {
        final boolean manualControl;
        final boolean clockPower;
        final String bitPattern;
        final String faceMask;
        final boolean functionalClockMode;

        private TowerSnapshot(boolean manualControl, boolean clockPower, String bitPattern, String faceMask) {
            this.manualControl = manualControl;
            this.clockPower = clockPower;
            this.bitPattern = bitPattern;
            this.faceMask = faceMask;
            // For example, manual off, power on and bits "1111111" give true. Any other
            // combination gives false.
            this.functionalClockMode = !manualControl && clockPower && CLOCK_CONTROL_BITS.equals(bitPattern);
        }

        static TowerSnapshot capture(WorldServer world) throws CommandException {
            return new TowerSnapshot(
                ClockTowerDisplayController.isManualEnabled(world),
                ClockTowerDisplayController.isClockPowerEnabled(world),
                ClockTowerDisplayController.currentBitPattern(world),
                ClockTowerDisplayController.currentFaceMask(world));
        }
    }

    private static class PendingDisplay {
        final WorldServer world;
        final TowerSnapshot snapshot;
        /**
         * Not final because a failed restore moves it 100 ticks later.
         */
        long restoreAtTick;

        PendingDisplay(WorldServer world, TowerSnapshot snapshot, long restoreAtTick) {
            this.world = world;
            this.snapshot = snapshot;
            this.restoreAtTick = restoreAtTick;
        }
    }
}
