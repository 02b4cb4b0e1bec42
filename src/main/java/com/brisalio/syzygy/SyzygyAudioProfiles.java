/*
 * Synthesises a repeatable analysis snapshot from a track id and a playback time without reading
 * any audio. The id's hash picks the tempo, phase offsets and wave frequencies, and sample mixes
 * salted sine waves with beat pulses into a PlaybackAnalysisState, so equal inputs give equal
 * results.
 */
package com.brisalio.syzygy;

public final class SyzygyAudioProfiles {
    private SyzygyAudioProfiles() {
    }

    public static PlaybackAnalysisState sample(String trackId, float seconds) {
        int hash = trackId == null ? 0 : trackId.hashCode();
        // hash % 84 lies in -83..83, so tempo spans 72..155; a null id gives 72.
        float tempo = 72.0F + (Math.abs(hash % 84));
        float beatPhase = seconds * tempo / 60.0F;
        float beat = pulse(fract(beatPhase), 0.10F);
        float halfBeat = pulse(fract(beatPhase * 0.5F + ((hash & 7) * 0.03125F)), 0.18F);
        float bass = wave(seconds * (0.65F + ((hash >>> 4) & 7) * 0.05F), hash) * 0.58F + beat * 0.42F;
        float mids = wave(seconds * (1.15F + ((hash >>> 8) & 7) * 0.07F), hash >>> 3) * 0.62F + halfBeat * 0.24F;
        float treble = wave(seconds * (2.20F + ((hash >>> 12) & 7) * 0.11F), hash >>> 5) * 0.70F + beat * 0.18F;
        float amplitude = Math.min(1.0F, bass * 0.42F + mids * 0.34F + treble * 0.24F + beat * 0.18F);
        return new PlaybackAnalysisState(amplitude, beat, bass, mids, treble, tempo);
    }

    private static float wave(float value, int salt) {
        double radians = value * Math.PI * 2.0D;
        double first = Math.sin(radians + ((salt & 255) * 0.017D));
        double second = Math.sin(value * Math.PI * 0.73D + (((salt >>> 8) & 255) * 0.023D));
        // Weights the two sines 0.62 and 0.38, then maps their -1..1 sum onto 0..1.
        return PlaybackAnalysisState.clamp((float) ((first * 0.62D + second * 0.38D + 1.0D) * 0.5D));
    }

    /**
     * Equals 1 at phase 0 or 1 and falls quadratically to 0 at width from either end; phase 0.05
     * with width 0.10 gives (1 - 0.5)^2 = 0.25.
     */
    private static float pulse(float phase, float width) {
        float dist = Math.min(phase, 1.0F - phase);
        if (dist >= width) {
            return 0.0F;
        }
        float local = 1.0F - dist / width;
        return local * local;
    }

    private static float fract(float value) {
        return value - (float) Math.floor(value);
    }
}
