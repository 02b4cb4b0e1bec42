/*
 * Holds one snapshot of five audio levels plus tempo in public mutable fields, and derives 0..15
 * integer powers and clamped colour channels from it. The full constructor and copyFrom clamp the
 * levels to 0..1 and floor tempo at zero, while direct field writes are not checked. smoothToward
 * eases the snapshot toward another one instead of replacing it.
 */
package com.brisalio.syzygy;

public class PlaybackAnalysisState {
    public float amplitude;
    public float beatStrength;
    public float bass;
    public float mids;
    public float treble;
    public float tempo;

    public PlaybackAnalysisState() {
    }

    public PlaybackAnalysisState(float amplitude, float beatStrength, float bass, float mids, float treble, float tempo) {
        this.amplitude = clamp(amplitude);
        this.beatStrength = clamp(beatStrength);
        this.bass = clamp(bass);
        this.mids = clamp(mids);
        this.treble = clamp(treble);
        this.tempo = Math.max(0.0F, tempo);
    }

    /**
     * A null source resets every field to zero rather than throwing.
     */
    public void copyFrom(PlaybackAnalysisState other) {
        if (other == null) {
            this.amplitude = 0.0F;
            this.beatStrength = 0.0F;
            this.bass = 0.0F;
            this.mids = 0.0F;
            this.treble = 0.0F;
            this.tempo = 0.0F;
            return;
        }

        this.amplitude = clamp(other.amplitude);
        this.beatStrength = clamp(other.beatStrength);
        this.bass = clamp(other.bass);
        this.mids = clamp(other.mids);
        this.treble = clamp(other.treble);
        this.tempo = Math.max(0.0F, other.tempo);
    }

    /**
     * Moves each field a fraction of the way to the target: with smoothing 0.25, amplitude 0.2
     * heading for 0.6 becomes 0.2 + 0.4 * 0.25 = 0.3. Smoothing is clamped to 0..1, so 1 copies
     * the target's values as they are and 0 leaves this unchanged; a null target eases every field
     * toward zero.
     */
    public void smoothToward(PlaybackAnalysisState target, float smoothing) {
        float clamped = clamp(smoothing);
        PlaybackAnalysisState effectiveTarget = target == null ? new PlaybackAnalysisState() : target;
        this.amplitude += (effectiveTarget.amplitude - this.amplitude) * clamped;
        this.beatStrength += (effectiveTarget.beatStrength - this.beatStrength) * clamped;
        this.bass += (effectiveTarget.bass - this.bass) * clamped;
        this.mids += (effectiveTarget.mids - this.mids) * clamped;
        this.treble += (effectiveTarget.treble - this.treble) * clamped;
        this.tempo += (effectiveTarget.tempo - this.tempo) * clamped;
    }

    public int amplitudePower() {
        return toPower(this.amplitude);
    }

    public int bassPower() {
        return toPower(this.bass);
    }

    public int treblePower() {
        return toPower(this.treble);
    }

    /**
     * Starts from a 0.92 base, rises with bass times intensity and dips slightly with treble; bass
     * 0.5, treble 1 and intensity 0.2 give 0.92 + 0.1 - 0.1 = 0.92, and large intensities saturate
     * at 1.
     */
    public float spectralRed(float intensity) {
        return clamp(0.92F + this.bass * intensity - this.treble * 0.10F);
    }

    public float spectralGreen(float intensity) {
        return clamp(0.72F + this.mids * intensity * 0.78F);
    }

    public float spectralBlue(float intensity) {
        return clamp(0.28F + this.treble * intensity);
    }

    /**
     * Scales the clamped value onto 0..15 with rounding, so 0.5 gives round(7.5) = 8.
     */
    private static int toPower(float value) {
        return Math.max(0, Math.min(15, Math.round(clamp(value) * 15.0F)));
    }

    public static float clamp(float value) {
        if (value < 0.0F) {
            return 0.0F;
        }
        if (value > 1.0F) {
            return 1.0F;
        }
        return value;
    }
}
