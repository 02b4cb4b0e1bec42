/*
 * Holds the latest audio analysis per source block, keyed by the block position packed into a
 * long. The update method adds, replaces or removes entries, but only for the player's current
 * dimension. Every query first drops entries that have gone more than 40 ticks without a refresh.
 * One query picks the nearest source within 36 blocks, another the loudest relative to squared
 * distance. Amplitude and colour lookups fade linearly with squared distance, reaching zero at 36
 * blocks.
 */
package com.brisalio.client.render;

import com.brisalio.client.audio.AudioColorMapper;
import com.brisalio.syzygy.CelestialTarget;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.Entity;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

@SideOnly(Side.CLIENT)
public final class SyzygyClientState {
    /**
     * One entry per block position in insertion order; the dimension is not part of the key.
     */
    private static final Map<Long, State> STATES = new LinkedHashMap<Long, State>();

    private SyzygyClientState() {
    }

    /**
     * A stop message removes the source. Otherwise a new State replaces the old one, with levels
     * clamped to 0..1 and an unknown target ordinal mapped to NONE.
     */
    public static void update(BlockPos pos, int dimension, boolean playing, int targetOrdinal, float amplitude, float beat, float bass, float mids, float treble) {
        Minecraft minecraft = Minecraft.func_71410_x();
        if (minecraft.field_71441_e == null || minecraft.field_71439_g == null || minecraft.field_71439_g.field_71093_bK != dimension) {
            return;
        }

        if (!playing) {
            STATES.remove(pos.func_177986_g());
            return;
        }

        State state = new State();
        state.pos = pos;
        state.dimension = dimension;
        state.playing = playing;
        state.target = targetOrdinal >= 0 && targetOrdinal < CelestialTarget.values().length
                ? CelestialTarget.values()[targetOrdinal]
                : CelestialTarget.NONE;
        state.amplitude = clamp(amplitude);
        state.beat = clamp(beat);
        state.bass = clamp(bass);
        state.mids = clamp(mids);
        state.treble = clamp(treble);
        state.updatedTick = minecraft.field_71441_e.func_82737_E();
        STATES.put(pos.func_177986_g(), state);
        trim(minecraft.field_71441_e.func_82737_E());
    }

    public static float amplitudeFor(Entity entity, float partialTicks) {
        State state = nearest(entity);
        if (state == null || !state.playing) {
            return 0.0F;
        }

        double distanceSq = entity.func_174818_b(state.pos);
        // Example: 18 blocks away gives 1 - 324/1296 = 0.75, so amplitude 0.4 with beat 0.4 yields
        // (0.4 + 0.18) × 0.75 = 0.435.
        float spatial = (float) Math.max(0.0D, 1.0D - distanceSq / 1296.0D);
        return clamp((state.amplitude + state.beat * 0.45F) * spatial);
    }

    public static float[] colorFor(Entity entity) {
        State state = nearest(entity);
        if (state == null || !state.playing) {
            return AudioColorMapper.idleColor();
        }
        double distanceSq = entity.func_174818_b(state.pos);
        float spatial = (float) Math.max(0.0D, 1.0D - distanceSq / 1296.0D);
        return AudioColorMapper.colorFromBands(
                state.bass * spatial,
                state.mids * spatial,
                state.treble * spatial,
                (state.amplitude + state.beat * 0.45F) * spatial
        );
    }

    /**
     * Unlike the entity overload, the bands here are not scaled by distance.
     */
    public static float[] colorFor(State state) {
        if (state == null || !state.playing) {
            return AudioColorMapper.idleColor();
        }
        return AudioColorMapper.colorFromBands(state.bass, state.mids, state.treble, state.amplitude + state.beat * 0.45F);
    }

    /**
     * Scores each playing source in the player's dimension as (amplitude + beat) divided by the
     * squared distance, treating distances under one block as one. A score must exceed zero, so
     * completely silent sources are never returned.
     */
    public static State strongest() {
        Minecraft minecraft = Minecraft.func_71410_x();
        if (minecraft.field_71441_e == null || minecraft.field_71439_g == null) {
            return null;
        }
        trim(minecraft.field_71441_e.func_82737_E());

        State best = null;
        float bestScore = 0.0F;
        for (State state : STATES.values()) {
            if (!state.playing || state.dimension != minecraft.field_71439_g.field_71093_bK) {
                continue;
            }
            // Louder and closer sources win
            double distanceSq = minecraft.field_71439_g.func_174818_b(state.pos);
            // Example: amplitude 0.6 and beat 0.4 at 10 blocks score 0.01, while amplitude 0.2 at
            // 2 blocks scores 0.05 and wins.
            float score = (float) ((state.amplitude + state.beat) / Math.max(1.0D, distanceSq));
            if (score > bestScore) {
                bestScore = score;
                best = state;
            }
        }
        return best;
    }

    public static State nearestTo(Entity entity) {
        return nearest(entity);
    }

    private static State nearest(Entity entity) {
        Minecraft minecraft = Minecraft.func_71410_x();
        if (minecraft.field_71441_e == null) {
            return null;
        }
        trim(minecraft.field_71441_e.func_82737_E());

        State best = null;
        // Only sources strictly closer than 36 blocks count; the playing flag is not checked here.
        double bestDistance = 36.0D * 36.0D;
        for (State state : STATES.values()) {
            if (state.dimension != entity.field_71093_bK) {
                continue;
            }
            double distanceSq = entity.func_174818_b(state.pos);
            if (distanceSq < bestDistance) {
                bestDistance = distanceSq;
                best = state;
            }
        }
        return best;
    }

    // Drops states that have not been refreshed for more than 40 ticks
    private static void trim(long now) {
        Iterator<Map.Entry<Long, State>> iterator = STATES.entrySet().iterator();
        while (iterator.hasNext()) {
            State state = iterator.next().getValue();
            // Compares against the world's total time, removing states stamped strictly more than
            // 40 ticks earlier.
            if (now - state.updatedTick > 40L) {
                iterator.remove();
            }
        }
    }

    private static float clamp(float value) {
        if (value < 0.0F) {
            return 0.0F;
        }
        if (value > 1.0F) {
            return 1.0F;
        }
        return value;
    }

    /**
     * Mutable snapshot of one source. It starts at the origin position with target NONE, and its
     * stamp is the world's total time at update.
     */
    public static final class State {
        public BlockPos pos = BlockPos.field_177992_a;
        public int dimension;
        public boolean playing;
        public CelestialTarget target = CelestialTarget.NONE;
        public float amplitude;
        public float beat;
        public float bass;
        public float mids;
        public float treble;
        public long updatedTick;
    }
}
