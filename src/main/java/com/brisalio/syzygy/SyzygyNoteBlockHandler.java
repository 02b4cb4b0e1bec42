/*
 * Forwards note-block play events on the server to nearby TileEntitySyzygyConsole tiles that
 * accept them, giving each a pulse of strength 15. Two static maps, keyed by dimension and
 * position, hold expiry times. markProgrammaticTrigger sets a short window in which one later
 * event at that spot is swallowed. Once a redstone-powered note reaches at least one console, a
 * longer window blocks further powered events at that spot. Every handled event first prunes
 * expired entries from both maps, and all handler instances share these maps.
 */
package com.brisalio.syzygy;

import com.brisalio.BrisaLioMod;
import com.brisalio.tile.TileEntitySyzygyConsole;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.event.world.NoteBlockEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

public class SyzygyNoteBlockHandler {
    /**
     * Added to now, so a mark made at 100 still applies to an event at 106, because the check uses
     * >=.
     */
    private static final int PROGRAMMATIC_IGNORE_TICKS = 6;
    private static final int REDSTONE_REPEAT_SUPPRESS_TICKS = 120;
    /**
     * Each map holds the last time value at which its rule still applies for that key.
     */
    private static final Map<NoteKey, Long> PROGRAMMATIC_IGNORES = new HashMap<NoteKey, Long>();
    private static final Map<NoteKey, Long> REDSTONE_OBSERVED_UNTIL = new HashMap<NoteKey, Long>();

    /**
     * Does nothing for a null world or pos. A second mark replaces the earlier expiry instead of
     * stacking, so one event still consumes it.
     */
    public static void markProgrammaticTrigger(World world, BlockPos pos) {
        if (world == null || pos == null) {
            return;
        }
        long now = world.func_82737_E();
        PROGRAMMATIC_IGNORES.put(NoteKey.of(world, pos), now + PROGRAMMATIC_IGNORE_TICKS);
    }

    @SubscribeEvent
    public void onNotePlay(NoteBlockEvent.Play event) {
        World world = event.getWorld();
        if (world == null || world.field_72995_K) {
            return;
        }

        BlockPos notePos = event.getPos();
        long now = world.func_82737_E();
        // Drops only entries whose expiry is below now, so an entry that expires exactly at now
        // survives and still applies below.
        prune(now);

        NoteKey noteKey = NoteKey.of(world, notePos);
        // Runs before the redstone check, so a swallowed event neither reaches consoles nor opens
        // a suppression window.
        if (consumeProgrammaticIgnore(noteKey, now)) {
            if (BrisaLioMod.config.debugLogging) {
                BrisaLioMod.logger.debug("Syzygy ignored programmatic note output at {}", notePos);
            }
            return;
        }

        boolean redstonePowered = world.func_175640_z(notePos);
        // Only powered events are held back, so an unpowered play at the same spot passes during
        // the window.
        if (redstonePowered && isSuppressedRedstoneRepeat(noteKey, now)) {
            if (BrisaLioMod.config.debugLogging) {
                BrisaLioMod.logger.debug("Syzygy suppressed repeated redstone note event at {}", notePos);
            }
            return;
        }

        int range = Math.min(10, Math.max(1, BrisaLioMod.config.syzygyMaxRedstoneRange));
        int note = event.getVanillaNoteId();
        int observed = 0;
        // Scans every entry of field_147482_g, so the cost grows with that list's size and not
        // with the range.
        for (TileEntity tile : world.field_147482_g) {
            if (!(tile instanceof TileEntitySyzygyConsole) || tile.func_145837_r()) {
                continue;
            }
            if (tile.func_174877_v().func_177951_i(notePos) > range * range) {
                continue;
            }
            if (!((TileEntitySyzygyConsole) tile).acceptsExternalNoteFrom(notePos, redstonePowered)) {
                continue;
            }
            ((TileEntitySyzygyConsole) tile).triggerExternalNotePulse(notePos, note, 15);
            observed++;
        }

        // Opened only when some console took the note, so powered notes that no console hears are
        // never suppressed.
        if (redstonePowered && observed > 0) {
            REDSTONE_OBSERVED_UNTIL.put(noteKey, now + REDSTONE_REPEAT_SUPPRESS_TICKS);
        }

        if (observed > 0 && BrisaLioMod.config.debugLogging) {
            BrisaLioMod.logger.info("Syzygy note tap linked note {} at {} to {} console(s)", note, notePos, observed);
        }
    }

    /**
     * Removes the entry whenever one is found, even an expired one, so a mark is used by at most
     * one event. It returns true only while the expiry is at or after now.
     */
    private static boolean consumeProgrammaticIgnore(NoteKey key, long now) {
        Long ignoredUntil = PROGRAMMATIC_IGNORES.get(key);
        if (ignoredUntil == null) {
            return false;
        }

        PROGRAMMATIC_IGNORES.remove(key);
        return ignoredUntil >= now;
    }

    private static boolean isSuppressedRedstoneRepeat(NoteKey key, long now) {
        Long repeatUntil = REDSTONE_OBSERVED_UNTIL.get(key);
        return repeatUntil != null && repeatUntil >= now;
    }

    private static void prune(long now) {
        pruneMap(PROGRAMMATIC_IGNORES, now);
        pruneMap(REDSTONE_OBSERVED_UNTIL, now);
    }

    /**
     * Iterator.remove lets entries be deleted during the traversal without a
     * ConcurrentModificationException.
     */
    private static void pruneMap(Map<NoteKey, Long> map, long now) {
        Iterator<Map.Entry<NoteKey, Long>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getValue() < now) {
                iterator.remove();
            }
        }
    }

    /**
     * equals and hashCode both use the dimension and the stored pos, so the same position in two
     * dimensions gives two keys.
     */
    private static final class NoteKey {
        private final int dimension;
        private final BlockPos pos;

        private NoteKey(int dimension, BlockPos pos) {
            this.dimension = dimension;
            this.pos = pos.func_185334_h();
        }

        private static NoteKey of(World world, BlockPos pos) {
            return new NoteKey(world.field_73011_w.getDimension(), pos);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof NoteKey)) {
                return false;
            }
            NoteKey key = (NoteKey) other;
            return this.dimension == key.dimension && this.pos.equals(key.pos);
        }

        @Override
        public int hashCode() {
            return 31 * this.dimension + this.pos.hashCode();
        }
    }
}
