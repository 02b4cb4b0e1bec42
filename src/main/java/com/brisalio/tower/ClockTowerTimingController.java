/*
 * Drives a clock tower's face from the server tick in one of two modes chosen by config. With
 * world-time sync on, every configured number of ticks it maps the world's time of day to a digit
 * 0–9 and writes the matching face mask through ClockTowerDisplayController. Otherwise it polls a
 * redstone tap position and advances the face once per rising edge, limited by a cooldown. Both
 * paths do nothing while the tower is in manual mode or its clock power is off. reload() returns
 * all tracking state to its starting values.
 */
package com.brisalio.tower;

import com.brisalio.BrisaLioMod;

import net.minecraft.block.BlockRedstoneWire;
import net.minecraft.block.state.IBlockState;
import net.minecraft.command.CommandException;
import net.minecraft.init.Blocks;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

public class ClockTowerTimingController {
    private static final long MINECRAFT_DAY_TICKS = 24000L;
    private static final long HALF_DAY_TICKS = MINECRAFT_DAY_TICKS / 2L;
    private static final long NOON_TICK = 6000L;
    private static final int DECIMAL_DIGITS = 10;

    private boolean initialized;
    private boolean lastTapPowered;
    /**
     * Earliest tick at which another tap edge may advance the face. It is set only after a
     * successful advance, so an edge blocked by manual mode, missing power or an exception starts
     * no cooldown.
     */
    private long nextAllowedTick;
    private int pollCounter;
    private int worldSyncPollCounter;
    /**
     * -1 means no digit is recorded. Every real digit 0–9 differs from it, so the next sync in
     * normal mode updates the bookkeeping fields.
     */
    private int lastWorldTimeDigit = -1;
    /**
     * Long.MIN_VALUE marks that no sync has completed yet. The getters below expose this value as
     * is.
     */
    private long lastWorldTimeSyncTick = Long.MIN_VALUE;
    private long lastWorldTimeDayTick = Long.MIN_VALUE;

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !BrisaLioMod.config.clockTowerBridgeAssistEnabled) {
            return;
        }

        MinecraftServer server = FMLCommonHandler.instance().getMinecraftServerInstance();
        if (server == null) {
            return;
        }

        WorldServer world = server.func_71218_a(BrisaLioMod.config.clockTowerTimingTapDimension);
        if (world == null) {
            return;
        }

        // This branch returns in every case, so while sync is enabled the tap is never polled and
        // its edge state is not updated.
        if (BrisaLioMod.config.clockTowerWorldTimeSyncEnabled) {
            worldSyncPollCounter++;
            if (worldSyncPollCounter < BrisaLioMod.config.clockTowerWorldTimeSyncIntervalTicks) {
                return;
            }
            worldSyncPollCounter = 0;

            try {
                syncWorldTimeFace(world, false);
            } catch (CommandException e) {
                BrisaLioMod.logger.warn("Clock tower world-time sync could not update face", e);
            }
            return;
        }

        if (!BrisaLioMod.config.clockTowerTimingTapEnabled) {
            return;
        }

        pollCounter++;
        if (pollCounter < BrisaLioMod.config.clockTowerTimingTapPollIntervalTicks) {
            return;
        }
        pollCounter = 0;

        int tapPower = timingTapPower(world);
        boolean tapPowered = tapPower > 0;
        // The first poll after startup or reload only records the tap level. A tap that is already
        // powered at that moment therefore does not count as a rising edge.
        if (!initialized) {
            initialized = true;
            lastTapPowered = tapPowered;
            BrisaLioMod.logger.info("Clock tower timing tap initialized at {} with power {}", timingTapPos(), tapPower);
            return;
        }

        long now = world.func_82737_E();
        boolean risingEdge = tapPowered && !lastTapPowered;
        // The level is stored before the cooldown check, so an edge that arrives during the
        // cooldown is used up and is not replayed when the cooldown ends.
        lastTapPowered = tapPowered;
        if (!risingEdge || now < nextAllowedTick) {
            return;
        }

        try {
            if (ClockTowerDisplayController.isManualEnabled(world)) {
                return;
            }
            if (!ClockTowerDisplayController.isClockPowerEnabled(world)) {
                return;
            }
            String faceMask = ClockTowerDisplayController.pulseManualRotationAndAdvanceFace(world);
            nextAllowedTick = now + BrisaLioMod.config.clockTowerTimingTapCooldownTicks;
            BrisaLioMod.logger.info("Clock tower timing tap advanced face to {} from tap power {}", faceMask, tapPower);
        } catch (CommandException e) {
            BrisaLioMod.logger.warn("Clock tower timing tap could not advance face", e);
        }
    }

    /**
     * Restores every field to its declared starting value. The next tap poll then re-initializes,
     * and the next sync treats the digit as changed.
     */
    public void reload() {
        initialized = false;
        lastTapPowered = false;
        nextAllowedTick = 0L;
        pollCounter = 0;
        worldSyncPollCounter = 0;
        lastWorldTimeDigit = -1;
        lastWorldTimeSyncTick = Long.MIN_VALUE;
        lastWorldTimeDayTick = Long.MIN_VALUE;
    }

    public void syncNow(WorldServer world) {
        if (world == null || !BrisaLioMod.config.clockTowerBridgeAssistEnabled || !BrisaLioMod.config.clockTowerWorldTimeSyncEnabled) {
            return;
        }

        try {
            syncWorldTimeFace(world, true);
        } catch (CommandException e) {
            BrisaLioMod.logger.warn("Clock tower immediate world-time sync failed", e);
        }
    }

    public static int decimalDigitForWorldTime(long worldTime) {
        // Shifts the day so that tick 6000 starts digit 0, and splits each 12000-tick half day
        // into ten slots of 1200 ticks. For example, worldTime 0 gives (0-6000) mod 12000 = 6000,
        // and 6000*10/12000 = 5. worldTime 9000 gives 3000, which maps to digit 2. The result
        // stays in 0–9 because the phase is always below 12000.
        long halfDayPhase = positiveModulo(dayTick(worldTime) - NOON_TICK, HALF_DAY_TICKS);
        return (int) ((halfDayPhase * DECIMAL_DIGITS) / HALF_DAY_TICKS);
    }

    public static long dayTick(long worldTime) {
        return positiveModulo(worldTime, MINECRAFT_DAY_TICKS);
    }

    public long getLastWorldTimeSyncTick() {
        return lastWorldTimeSyncTick;
    }

    public long getLastWorldTimeDayTick() {
        return lastWorldTimeDayTick;
    }

    public int getLastWorldTimeDigit() {
        return lastWorldTimeDigit;
    }

    private void syncWorldTimeFace(WorldServer world, boolean force) throws CommandException {
        // Clearing the digit here makes the first sync after returning to normal mode count as a
        // change.
        if (!normalClockMode(world)) {
            lastWorldTimeDigit = -1;
            return;
        }

        long worldTime = world.func_72820_D();
        long dayTick = dayTick(worldTime);
        int digit = decimalDigitForWorldTime(worldTime);
        String targetMask = ClockTowerDisplayController.maskForDigit(digit);
        String currentMask = ClockTowerDisplayController.currentFaceMask(world);

        // The bookkeeping is refreshed when forced, when the digit has changed, or when the face
        // differs from the target. The face itself is rewritten only in the last case.
        if (force || digit != lastWorldTimeDigit || !targetMask.equals(currentMask)) {
            if (!targetMask.equals(currentMask)) {
                // If the pulse fails, the failure is logged and the mask is still set directly, so
                // the face update does not depend on the pulse.
                try {
                    ClockTowerDisplayController.pulseManualRotation(world);
                } catch (CommandException e) {
                    BrisaLioMod.logger.warn("Clock tower world-time sync could not pulse manual rotation; setting face directly", e);
                }
                ClockTowerDisplayController.setFaceMask(world, targetMask);
                BrisaLioMod.logger.info("Clock tower world-time sync set face to digit {} mask {} at dayTick {}", digit, targetMask, dayTick);
            }
            lastWorldTimeDigit = digit;
            lastWorldTimeDayTick = dayTick;
            lastWorldTimeSyncTick = world.func_82737_E();
        }
    }

    private boolean normalClockMode(WorldServer world) throws CommandException {
        return !ClockTowerDisplayController.isManualEnabled(world) && ClockTowerDisplayController.isClockPowerEnabled(world);
    }

    private static long positiveModulo(long value, long modulus) {
        // Java's % keeps the sign of the dividend, so negative results are shifted up by the
        // modulus. For example, -6000 % 12000 is -6000, which becomes 6000.
        long result = value % modulus;
        return result < 0L ? result + modulus : result;
    }

    private int timingTapPower(WorldServer world) {
        BlockPos pos = timingTapPos();
        IBlockState state = world.func_180495_p(pos);
        // A redstone wire reports its 0–15 power property directly. Any other block is read
        // through func_175640_z and reported as either 15 or 0.
        if (state.func_177230_c() == Blocks.field_150488_af) {
            return state.func_177229_b(BlockRedstoneWire.field_176351_O);
        }
        return world.func_175640_z(pos) ? 15 : 0;
    }

    private BlockPos timingTapPos() {
        return new BlockPos(
            BrisaLioMod.config.clockTowerTimingTapX,
            BrisaLioMod.config.clockTowerTimingTapY,
            BrisaLioMod.config.clockTowerTimingTapZ
        );
    }
}
