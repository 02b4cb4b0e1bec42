/*
 * Turns sound information into RGB colors with channels in 0..1, with no mutable state. Three
 * entry points build a low/mid/high band triple: one from a note's pitch and path, one from a
 * world sound's pitch, path and category, and one from phase-shifted pulses seeded by a path hash.
 * Each triple is rescaled so its largest band is 1. colorFromBands then turns bands plus an rms
 * level into a color pulled from the idle tint toward per-band targets, and blendColors mixes two
 * such colors.
 */
package com.brisalio.client.audio;

import java.util.Locale;

import net.minecraft.util.SoundCategory;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * Maps audio band levels and Minecraft sound metadata to RGB colors.
 * Values are normalized to 0..1.
 */
@SideOnly(Side.CLIENT)
public final class AudioColorMapper {

    /**
     * Never handed out directly; idleColor returns a fresh copy, so callers may modify what they
     * receive.
     */
    private static final float[] IDLE_COLOR = new float[] { 0.16F, 0.34F, 0.44F };

    private AudioColorMapper() {}

    public static float[] idleColor() {
        return new float[] { IDLE_COLOR[0], IDLE_COLOR[1], IDLE_COLOR[2] };
    }

    public static float[] colorFromBands(float low, float mid, float high, float rms) {
        // Activity is the loudest of rms and the three bands; below 0.025 the idle tint is
        // returned unchanged.
        float activity = clamp(Math.max(rms, Math.max(low, Math.max(mid, high))));
        if (activity < 0.025F) {
            return idleColor();
        }

        float warm = clamp(0.04F + low * 0.96F);
        float green = clamp(0.06F + mid * 0.94F);
        float cool = clamp(0.08F + high * 0.92F);

        // Even minimal activity moves 28% toward the band color. Example: low=1, mid=high=0 gives
        // intensity 1 and color (1, 0.06, 0.08).
        float intensity = clamp(0.28F + activity * 0.72F);
        return new float[] {
            lerp(IDLE_COLOR[0], warm, intensity),
            lerp(IDLE_COLOR[1], green, intensity),
            lerp(IDLE_COLOR[2], cool, intensity)
        };
    }

    public static float[] blendColors(float[] primary, float primaryWeight, float[] secondary, float secondaryWeight) {
        float pw = Math.max(0F, primaryWeight);
        float sw = Math.max(0F, secondaryWeight);
        float total = pw + sw;
        // Weights are floored at zero for this total, so two non-positive weights fall back to the
        // idle tint rather than dividing by zero.
        if (total <= 0.001F) {
            return idleColor();
        }
        return new float[] {
            clamp((primary[0] * primaryWeight + secondary[0] * secondaryWeight) / total),
            clamp((primary[1] * primaryWeight + secondary[1] * secondaryWeight) / total),
            clamp((primary[2] * primaryWeight + secondary[2] * secondaryWeight) / total)
        };
    }

    public static float[] bandsForMusicalNote(String pathLower, float pitch) {
        // Pitch 0.5 maps to 0, 1 to 12 and 2 to 24, so t spans two octaves. Pitch 1 gives t=0.5,
        // low=high=0.276 and mid=1.
        float octave = 12F + 12F * log2(Math.max(0.01F, pitch));
        float t = clamp(octave / 24F);

        float low = triangle(t, 0.08F, 0.58F);
        float mid = triangle(t, 0.50F, 0.48F);
        float high = triangle(t, 0.92F, 0.58F);

        String p = pathLower == null ? "" : pathLower.toLowerCase(Locale.ROOT);
        // These are else-if branches, so only the first matching instrument group adjusts the
        // bands.
        if (p.contains("bass") || p.contains("basedrum")) {
            low = clamp(low + 0.18F);
            high *= 0.82F;
        } else if (p.contains("hat") || p.contains("bell") || p.contains("pling")
                || p.contains("chime") || p.contains("xylophone")) {
            high = clamp(high + 0.20F);
            low *= 0.82F;
        } else if (p.contains("snare") || p.contains("flute") || p.contains("guitar")) {
            mid = clamp(mid + 0.14F);
        }

        return normalizeBands(low, mid, high);
    }

    public static float[] bandsForWorldSound(String pathLower, SoundCategory category, float pitch) {
        float t = perceptualPitchPosition(pitch);
        float low = triangle(t, 0.16F, 0.56F);
        float mid = triangle(t, 0.50F, 0.50F);
        float high = triangle(t, 0.84F, 0.56F);

        String p = pathLower == null ? "" : pathLower.toLowerCase(Locale.ROOT);
        // Unlike the note mapping, these checks are independent, so one path can boost several
        // bands.
        if (containsAny(p, "explode", "thunder", "anvil", "door.close", "piston", "fall", "dragon", "wither")) {
            low = clamp(low + 0.32F);
        }
        if (containsAny(p, "step", "grass", "cloth", "water", "lava", "fire", "mob", "ambient", "villager")) {
            mid = clamp(mid + 0.22F);
        }
        if (containsAny(p, "glass", "orb", "experience", "arrow", "click", "button", "lever",
                "item.pickup", "firework", "teleport")) {
            high = clamp(high + 0.28F);
        }

        if (category != null) {
            String name = category.name();
            if ("HOSTILE".equals(name) || "WEATHER".equals(name)) {
                low = clamp(low + 0.16F);
            } else if ("BLOCKS".equals(name) || "NEUTRAL".equals(name) || "PLAYERS".equals(name)) {
                mid = clamp(mid + 0.12F);
            } else if ("AMBIENT".equals(name)) {
                mid = clamp(mid + 0.10F);
                high = clamp(high + 0.08F);
            }
        }

        return normalizeBands(low, mid, high);
    }

    public static float[] bandsForSyntheticRecord(String path, float elapsed, float density) {
        // A null path hashes to 0. Three-bit fields of the hash select each pulse frequency, e.g.
        // low runs from 0.43 to 0.605 Hz in 0.025 steps.
        int h = path == null ? 0 : path.hashCode();
        float low = pulse(elapsed, 0.43F + ((h >>> 2) & 7) * 0.025F, h) * 0.62F + density * 0.22F;
        float mid = pulse(elapsed, 0.82F + ((h >>> 8) & 7) * 0.035F, h >>> 3) * 0.58F + density * 0.24F;
        float high = pulse(elapsed, 1.46F + ((h >>> 14) & 7) * 0.045F, h >>> 6) * 0.54F + density * 0.20F;
        return normalizeBands(low, mid, high);
    }

    private static float perceptualPitchPosition(float pitch) {
        // Pitch is treated as a multiple of 440 Hz and placed on a log scale from 80 to 8000 Hz;
        // pitch 1 gives about 0.37.
        float hz = 440F * Math.max(0.05F, pitch);
        float minHz = 80F;
        float maxHz = 8000F;
        double t = (Math.log(hz) - Math.log(minHz)) / (Math.log(maxHz) - Math.log(minHz));
        return clamp((float) t);
    }

    private static float[] normalizeBands(float low, float mid, float high) {
        float max = Math.max(low, Math.max(mid, high));
        // Near-silent input returns all zeros instead of amplifying noise through a tiny divisor.
        if (max < 0.001F) {
            return new float[] { 0F, 0F, 0F };
        }
        return new float[] { clamp(low / max), clamp(mid / max), clamp(high / max) };
    }

    private static float triangle(float value, float center, float width) {
        // Peaks at 1 at the center and falls linearly to 0 at one width away; the 0.001 floor
        // keeps a zero width from dividing by zero.
        return clamp(1.0F - Math.abs(value - center) / Math.max(0.001F, width));
    }

    // Sine wave shifted into 0..1 with a seed-derived phase, sharpened by the exponent.
    private static float pulse(float elapsed, float hz, int seed) {
        // Only the low eight bits of the seed set the phase, so the shifted hashes give each band
        // its own offset.
        double offset = ((seed & 255) / 255.0) * Math.PI * 2.0;
        return (float) Math.pow((Math.sin(elapsed * Math.PI * 2.0 * hz + offset) + 1.0) * 0.5, 1.35);
    }

    private static boolean containsAny(String value, String... needles) {
        for (String needle : needles) {
            // Matching is case-sensitive; callers pass an already lowercased path.
            if (value.contains(needle)) {
                return true;
            }
        }
        return false;
    }

    private static float log2(float value) {
        return (float) (Math.log(value) / Math.log(2.0));
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * clamp(t);
    }

    private static float clamp(float value) {
        if (value < 0F) return 0F;
        if (value > 1F) return 1F;
        return value;
    }
}
