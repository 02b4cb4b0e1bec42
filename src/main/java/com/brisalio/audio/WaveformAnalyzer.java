/*
 * Turns an audio file's raw bytes into a frame-by-frame loudness, band and beat track at a fixed
 * frame rate, saves it as JSON, and loads that JSON back into a Waveform that can be sampled at
 * any time. analyzeToFile guesses a duration from the file size and turns each 8192-byte chunk
 * into one frame. Frames with no data fade out from the last measured frame, and a beat pulse is
 * built from the given tempo. The returned Waveform is parsed by Waveform.fromJson from the same
 * JSON tree that was written. Waveform.sample wraps a time into the duration and blends the two
 * nearest frames.
 */
package com.brisalio.audio;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brisalio.syzygy.PlaybackAnalysisState;
import com.brisalio.util.JsonUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public final class WaveformAnalyzer {
    /**
     * Frames per second of the output; fromJson also falls back to this rate when the JSON has
     * none.
     */
    private static final int ANALYSIS_RATE_HZ = 20;

    private WaveformAnalyzer() {
    }

    public static Waveform analyzeToFile(String trackId,
                                         File audioFile,
                                         File outputFile,
                                         float maxDurationSeconds,
                                         float estimatedTempo) throws IOException {
        long bytes = Math.max(1L, audioFile.length());
        // The estimate is 35 s plus one second per 42000 bytes, capped at maxDurationSeconds and
        // 15 minutes, with a 12 s floor applied last. So a 4,200,000-byte file with a 600 s cap
        // gives 135 s, and a cap below 12 still yields 12 s.
        float durationSeconds = Math.max(12.0f, Math.min(maxDurationSeconds,
                Math.min(15.0f * 60.0f, 35.0f + bytes / 42000.0f)));
        // At 20 Hz, 135 s rounds to 2700 frames; at least one frame is always allocated.
        int frameCount = Math.max(1, Math.round(durationSeconds * ANALYSIS_RATE_HZ));
        int chunkSize = 8192;
        byte[] buffer = new byte[chunkSize];
        float[] amplitudes = new float[frameCount];
        float[] bass = new float[frameCount];
        float[] mids = new float[frameCount];
        float[] treble = new float[frameCount];
        int written = 0;
        long offset = 0;
        try (FileInputStream input = new FileInputStream(audioFile)) {
            int read;
            // Each read chunk becomes one frame; bytes are spread round-robin over three bands.
            while ((read = input.read(buffer)) >= 0 && written < frameCount) {
                int total = 0;
                int lowBucket = 0;
                int midBucket = 0;
                int highBucket = 0;
                for (int i = 0; i < read; i++) {
                    int value = buffer[i] & 0xff;
                    // Each byte counts by its distance from 128, which ranges from 0 to 128.
                    int distance = Math.abs(value - 128);
                    total += distance;
                    // The band is picked from the byte's absolute position in the file rather than
                    // its index in the chunk. This keeps the three-way rotation unbroken when a
                    // read returns a length that is not a multiple of three.
                    if ((offset + i) % 3 == 0) {
                        lowBucket += distance;
                    } else if ((offset + i) % 3 == 1) {
                        midBucket += distance;
                    } else {
                        highBucket += distance;
                    }
                }
                // read * 128 is the largest possible total, so the ratio is the mean distance over
                // 128. For example, an average distance of 32 gives 0.25, times the 1.55 gain
                // gives 0.3875 before clamping. Each band divides by a third of that maximum.
                float normDivisor = Math.max(1.0f, read * 128.0f);
                amplitudes[written] = PlaybackAnalysisState.clamp((total / normDivisor) * 1.55f);
                bass[written] = PlaybackAnalysisState.clamp((lowBucket / Math.max(1.0f, read / 3.0f * 128.0f)) * 1.45f);
                mids[written] = PlaybackAnalysisState.clamp((midBucket / Math.max(1.0f, read / 3.0f * 128.0f)) * 1.35f);
                treble[written] = PlaybackAnalysisState.clamp((highBucket / Math.max(1.0f, read / 3.0f * 128.0f)) * 1.4f);
                offset += read;
                written++;
            }
        }
        // Frames left after the data runs out repeat the last measured frame, fading linearly to
        // zero over one second (20 frames). With written = 100, frame 110 gets half. If nothing
        // was read, they are all zero.
        for (int i = written; i < frameCount; i++) {
            float fade = Math.max(0.0f, 1.0f - ((i - written) / (float) ANALYSIS_RATE_HZ));
            amplitudes[i] = written == 0 ? 0.0f : amplitudes[written - 1] * fade;
            bass[i] = written == 0 ? 0.0f : bass[written - 1] * fade;
            mids[i] = written == 0 ? 0.0f : mids[written - 1] * fade;
            treble[i] = written == 0 ? 0.0f : treble[written - 1] * fade;
        }

        JsonObject root = new JsonObject();
        root.addProperty("trackId", trackId);
        root.addProperty("durationSeconds", durationSeconds);
        root.addProperty("sampleRate", 44100);
        root.addProperty("analysisRateHz", ANALYSIS_RATE_HZ);
        root.addProperty("estimatedBpm", estimatedTempo);
        root.addProperty("profile", "spectral_sol");
        JsonArray frames = new JsonArray();
        for (int i = 0; i < frameCount; i++) {
            float t = i / (float) ANALYSIS_RATE_HZ;
            // This is the position within the current beat, from 0 to 1. The pulse is 1 at the
            // start of a beat and falls linearly to 0 by 12% of the beat. At 120 BPM and t = 0.05
            // s the position is 0.1, giving a pulse of about 0.17.
            float beatCycle = (t * estimatedTempo / 60.0f) % 1.0f;
            float beat = beatCycle < 0.12f ? 1.0f - (beatCycle / 0.12f) : 0.0f;
            JsonObject frame = new JsonObject();
            frame.addProperty("time", t);
            frame.addProperty("amplitude", amplitudes[i]);
            frame.addProperty("bass", bass[i]);
            frame.addProperty("mids", mids[i]);
            frame.addProperty("treble", treble[i]);
            frame.addProperty("beat", beat);
            frames.add(frame);
        }
        root.add("frames", frames);
        if (outputFile.getParentFile() != null) {
            outputFile.getParentFile().mkdirs();
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(outputFile), StandardCharsets.UTF_8)) {
            JsonUtil.GSON.toJson(root, writer);
        }
        // The result comes from the in-memory tree, not from reading the file back.
        return Waveform.fromJson(root);
    }

    public static final class Waveform {
        public final String trackId;
        public final float durationSeconds;
        public final int analysisRateHz;
        public final float estimatedBpm;
        private final PlaybackAnalysisState[] frames;

        private Waveform(String trackId, float durationSeconds, int analysisRateHz, float estimatedBpm, PlaybackAnalysisState[] frames) {
            this.trackId = trackId;
            this.durationSeconds = durationSeconds;
            // A rate of at least 1 keeps the frame-index arithmetic in sample meaningful.
            this.analysisRateHz = Math.max(1, analysisRateHz);
            this.estimatedBpm = estimatedBpm;
            this.frames = frames == null ? new PlaybackAnalysisState[0] : frames;
        }

        /**
         * Time loops over the duration, and negative times wrap forward. For example, 1.23 s at 20
         * Hz gives index 24.6, which blends 60% of the way from frame 24 to frame 25. Past the
         * last frame, both neighbours clamp to the same frame, so it is held.
         */
        public PlaybackAnalysisState sample(float timeSeconds) {
            if (frames.length == 0) {
                return new PlaybackAnalysisState();
            }
            // A duration of zero or less (the fromJson default) disables wrapping.
            float wrapped = durationSeconds <= 0.0f ? timeSeconds : (timeSeconds % durationSeconds);
            if (wrapped < 0) {
                wrapped += durationSeconds;
            }
            float fIndex = wrapped * analysisRateHz;
            int low = Math.max(0, Math.min(frames.length - 1, (int) Math.floor(fIndex)));
            int high = Math.max(0, Math.min(frames.length - 1, low + 1));
            float blend = fIndex - low;
            PlaybackAnalysisState a = frames[low];
            PlaybackAnalysisState b = frames[high];
            return new PlaybackAnalysisState(
                    lerp(a.amplitude, b.amplitude, blend),
                    lerp(a.beatStrength, b.beatStrength, blend),
                    lerp(a.bass, b.bass, blend),
                    lerp(a.mids, b.mids, blend),
                    lerp(a.treble, b.treble, blend),
                    lerp(a.tempo, b.tempo, blend)
            );
        }

        /**
         * Missing fields fall back to an empty id, 0 duration, the class rate and 90 BPM. Every
         * parsed frame takes that one BPM as its tempo. The sampleRate and profile properties are
         * not read.
         */
        public static Waveform fromJson(JsonObject root) {
            String trackId = root.has("trackId") ? root.get("trackId").getAsString() : "";
            float duration = root.has("durationSeconds") ? root.get("durationSeconds").getAsFloat() : 0.0f;
            int rate = root.has("analysisRateHz") ? root.get("analysisRateHz").getAsInt() : ANALYSIS_RATE_HZ;
            float bpm = root.has("estimatedBpm") ? root.get("estimatedBpm").getAsFloat() : 90.0f;
            // A missing or non-array frames value yields a Waveform with no frames, whose sample
            // returns a default state.
            JsonArray source = root.has("frames") && root.get("frames").isJsonArray() ? root.getAsJsonArray("frames") : new JsonArray();
            PlaybackAnalysisState[] parsed = new PlaybackAnalysisState[source.size()];
            for (int i = 0; i < source.size(); i++) {
                JsonObject frame = source.get(i).getAsJsonObject();
                parsed[i] = new PlaybackAnalysisState(
                        get(frame, "amplitude"),
                        get(frame, "beat"),
                        get(frame, "bass"),
                        get(frame, "mids"),
                        get(frame, "treble"),
                        bpm);
            }
            return new Waveform(trackId, duration, rate, bpm, parsed);
        }

        private static float get(JsonObject frame, String key) {
            // A missing key reads as 0.
            return frame.has(key) ? frame.get(key).getAsFloat() : 0.0f;
        }

        private static float lerp(float a, float b, float blend) {
            // A blend of 0 returns a and a blend of 1 returns b.
            return a + ((b - a) * blend);
        }
    }
}
