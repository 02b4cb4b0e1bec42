/*
 * Turns client sound events into short-lived light pulses that drive a Sol orb's brightness,
 * colour and caption. The two event handlers pass each sound to track. It sorts the sound into one
 * of four kinds: a record with a loaded envelope, a note, another record or a world sound. It then
 * drops near-duplicates and appends an ActivePulse to the shared ACTIVE list. getAmplitude,
 * colorFor and describe each walk that list for one orb. On the way they prune expired or stopped
 * pulses and weight the rest by distance. ENVELOPES is only filled by bootstrap, so envelope
 * records are matched only after it has run.
 */
package com.brisalio.client.audio;

import com.brisalio.BrisaLioMod;
import com.brisalio.entity.EntitySolOrb;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.audio.ISound;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.client.event.sound.PlayStreamingSourceEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

@SideOnly(Side.CLIENT)
public final class SolMusicPulseClient {

    /**
     * The handlers are instance methods on this single object, but every collection they touch is
     * static and shared with the static query methods.
     */
    public static final SolMusicPulseClient INSTANCE = new SolMusicPulseClient();

    /**
     * Immutable result of describe: a type tag, a short label and an intensity in the range 0 to
     * 1.
     */
    public static final class AudioContext {
        /**
         * Returned when no world is loaded or when no pulse reaches the orb above 0.01.
         */
        public static final AudioContext NONE =
                new AudioContext("QUIET", "no local signal", 0.0F);

        public final String type;
        public final String label;
        public final float intensity;

        private AudioContext(String type, String label, float intensity) {
            this.type = type;
            this.label = label;
            this.intensity = intensity;
        }
    }

    /**
     * Distance in blocks at which a pulse stops reaching an orb. Scaling falls linearly, so 7
     * blocks away gives 1 - 7/28 = 0.75.
     */
    private static final double LOCAL_RADIUS = 28.0D;
    private static final int NOTE_PULSE_TICKS = 18;
    private static final int WORLD_SOUND_TICKS = 22;
    /**
     * Lifetime of a record without an envelope: 4800 ticks, which is 240 seconds at the 20 ticks
     * per second that sample divides by. Such a record is usually cut short earlier, once its
     * sound stops.
     */
    private static final int SYNTH_RECORD_TICKS = 4800;
    /**
     * trimActive enforces this cap by dropping the oldest pulses first.
     */
    private static final int MAX_ACTIVE_PULSES = 48;

    /**
     * Keyed by the domain-free sound path that soundPath produces, so keys must not carry a
     * "domain:" prefix.
     */
    private static final Map<String, Envelope> ENVELOPES = new HashMap<String, Envelope>();
    /**
     * Kept in insertion order, which trimActive relies on when it removes from index 0 as the
     * oldest.
     */
    private static final List<ActivePulse> ACTIVE = new ArrayList<ActivePulse>();
    /**
     * Holds the sounds of envelope-backed records. replaceActiveSolRecord empties it before each
     * add, so it holds at most one sound.
     */
    private static final List<ISound> ACTIVE_SOL_RECORD_SOUNDS = new ArrayList<ISound>();

    private SolMusicPulseClient() {
    }

    /**
     * A CSV that is missing or fails to parse leaves its key unregistered. That record is then
     * handled as a synthetic record if isRecord matches its path or category.
     */
    public static void bootstrap() {
        // Envelope resources are read from assets/brisalio/music_envelopes/.
        registerEnvelope("records.radio_sky_choir", "radio_sky_choir");
        registerEnvelope("records.four_twenty", "four_twenty");
    }

    /**
     * Returns the strongest single pulse rather than a sum. For example, a sample of 0.8 from a
     * pulse 14 blocks away gives 0.8 × 0.5 = 0.4. Expired pulses are removed from ACTIVE as a side
     * effect.
     */
    public static float getAmplitude(EntitySolOrb orb, float partialTicks) {
        Minecraft mc = Minecraft.func_71410_x();

        if (mc.field_71441_e == null) {
            return 0.0F;
        }

        long worldTime = mc.field_71441_e.func_82737_E();
        float best = 0.0F;
        Iterator<ActivePulse> iterator = ACTIVE.iterator();

        while (iterator.hasNext()) {
            ActivePulse pulse = iterator.next();
            // Age in ticks, with partialTicks adding the fraction between ticks for smooth
            // rendering.
            float age = (worldTime - pulse.startTick) + partialTicks;

            // A pulse whose start lies ahead of the current time is skipped but kept in the list.
            if (age < 0.0F) {
                continue;
            }

            // For the first 2 ticks a record pulse is kept even if the sound manager says its
            // sound is not playing.
            if (pulse.shouldStopWhenSoundStops() && age > 2.0F) {
                if (!isSoundStillPlaying(mc, pulse.sound)) {
                    iterator.remove();
                    continue;
                }
            }

            if (age > pulse.durationTicks) {
                iterator.remove();
                continue;
            }

            float spatial = pulse.spatialScale(orb);

            if (spatial <= 0.0F) {
                continue;
            }

            float value = pulse.sample(age) * spatial;
            if (value > best) {
                best = value;
            }
        }

        // The clamp is needed because volume can reach 1.5, which can push the product above 1.
        return clamp(best, 0.0F, 1.0F);
    }

    /**
     * acc collects the low, mid and high bands plus the total amplitude. contributeBands clamps
     * each slot to 1 as it adds, so strong pulses saturate rather than overflow.
     */
    public static float[] colorFor(EntitySolOrb orb, float partialTicks) {
        Minecraft mc = Minecraft.func_71410_x();

        if (mc.field_71441_e == null) {
            return AudioColorMapper.idleColor();
        }

        long worldTime = mc.field_71441_e.func_82737_E();
        float[] acc = new float[] {0.0F, 0.0F, 0.0F, 0.0F};
        Iterator<ActivePulse> iterator = ACTIVE.iterator();

        while (iterator.hasNext()) {
            ActivePulse pulse = iterator.next();
            float age = (worldTime - pulse.startTick) + partialTicks;

            if (age < 0.0F) {
                continue;
            }

            if (pulse.shouldStopWhenSoundStops() && age > 2.0F) {
                if (!isSoundStillPlaying(mc, pulse.sound)) {
                    iterator.remove();
                    continue;
                }
            }

            if (age > pulse.durationTicks) {
                iterator.remove();
                continue;
            }

            float spatial = pulse.spatialScale(orb);

            if (spatial <= 0.0F) {
                continue;
            }

            pulse.contributeBands(age, spatial, acc);
        }

        return AudioColorMapper.colorFromBands(acc[0], acc[1], acc[2], acc[3]);
    }

    /**
     * Uses the same pruning as getAmplitude. Because the comparison is strictly greater, the
     * earlier pulse wins a tie.
     */
    public static AudioContext describe(EntitySolOrb orb, float partialTicks) {
        Minecraft mc = Minecraft.func_71410_x();

        if (mc.field_71441_e == null) {
            return AudioContext.NONE;
        }

        long worldTime = mc.field_71441_e.func_82737_E();
        ActivePulse bestPulse = null;
        float bestValue = 0.0F;
        Iterator<ActivePulse> iterator = ACTIVE.iterator();

        while (iterator.hasNext()) {
            ActivePulse pulse = iterator.next();
            float age = (worldTime - pulse.startTick) + partialTicks;

            if (age < 0.0F) {
                continue;
            }

            if (pulse.shouldStopWhenSoundStops() && age > 2.0F) {
                if (!isSoundStillPlaying(mc, pulse.sound)) {
                    iterator.remove();
                    continue;
                }
            }

            if (age > pulse.durationTicks) {
                iterator.remove();
                continue;
            }

            float spatial = pulse.spatialScale(orb);

            if (spatial <= 0.0F) {
                continue;
            }

            float value = pulse.sample(age) * spatial;
            if (value > bestValue) {
                bestValue = value;
                bestPulse = pulse;
            }
        }

        // Faint residues at or below 0.01 report as quiet instead of naming a source.
        if (bestPulse == null || bestValue <= 0.01F) {
            return AudioContext.NONE;
        }

        return new AudioContext(
                bestPulse.describeType(),
                bestPulse.describeLabel(),
                clamp(bestValue, 0.0F, 1.0F));
    }

    /**
     * Runtime failures inside track are logged and not rethrown from the handler.
     */
    @SubscribeEvent
    public void onPlaySound(PlaySoundEvent event) {
        try {
            track(event.getName(), event.getSound());
        } catch (RuntimeException e) {
            if (BrisaLioMod.logger != null) {
                BrisaLioMod.logger.warn("Ignoring Sol music pulse sound event failure for {}", event.getName(), e);
            }
        }
    }

    /**
     * A sound reported by both this event and onPlaySound is caught by isDuplicate, as long as its
     * path and position match within 2 ticks.
     */
    @SubscribeEvent
    public void onPlayStreamingSound(PlayStreamingSourceEvent event) {
        try {
            track(event.getName(), event.getSound());
        } catch (RuntimeException e) {
            if (BrisaLioMod.logger != null) {
                BrisaLioMod.logger.warn("Ignoring Sol music pulse streaming event failure for {}", event.getName(), e);
            }
        }
    }

    /**
     * The steps run in this order: check world and sound, resolve the path, classify, drop
     * duplicates, read volume and pitch, add the pulse, then trim.
     */
    private void track(String eventName, ISound sound) {
        Minecraft mc = Minecraft.func_71410_x();

        if (mc.field_71441_e == null || sound == null) {
            return;
        }

        String path = soundPath(eventName, sound);

        // The path is empty only when the event name is blank and the sound has no resource
        // location.
        if (path.isEmpty()) {
            return;
        }

        Envelope envelope = ENVELOPES.get(path);
        boolean note = isNoteBlock(path);
        // An envelope match makes the sound a record whatever its category. worldSound is only
        // tested when the sound is neither a note nor a record.
        boolean record = envelope != null || isRecord(path, sound);
        boolean worldSound = !note && !record && isWorldSound(path, sound);

        if (!note && !record && !worldSound) {
            return;
        }

        long now = mc.field_71441_e.func_82737_E();

        // Only pulses started within the last 2 ticks at about the same spot count as duplicates.
        // A repeated note a few ticks later still gets its own pulse.
        if (isDuplicate(path, sound, now)) {
            return;
        }

        float sourceVolume = safeVolume(sound);
        float pitch = safePitch(sound);

        // The envelope branch is checked first, so it wins even for a path that also looks like a
        // note.
        if (envelope != null) {
            replaceActiveSolRecord(mc, sound);
            ACTIVE.add(new ActivePulse(path, sound, now, envelope, sourceVolume));
        } else if (note) {
            ACTIVE.add(new ActivePulse(
                    path,
                    sound,
                    now,
                    NOTE_PULSE_TICKS,
                    sourceVolume,
                    AudioColorMapper.bandsForMusicalNote(path, pitch),
                    true,
                    false,
                    false));
        } else {
            int duration = record ? SYNTH_RECORD_TICKS : WORLD_SOUND_TICKS;
            // World sounds are damped to 55 percent, so a source volume of 1.0 becomes 0.55.
            // Records keep their full volume.
            float volume = record ? sourceVolume : sourceVolume * 0.55F;

            ACTIVE.add(new ActivePulse(
                    path,
                    sound,
                    now,
                    duration,
                    volume,
                    AudioColorMapper.bandsForWorldSound(path, safeCategory(sound), pitch),
                    false,
                    worldSound,
                    record));
        }

        // Trimming runs after the add, so the new pulse can push out the oldest one once there are
        // more than 48.
        trimActive(now);
    }

    /**
     * Stops every tracked Sol record except the incoming sound, which may already be the tracked
     * one. It then makes the incoming sound the only tracked one and removes every envelope pulse.
     * The caller adds the new pulse afterwards, so only one Sol record glows at a time.
     */
    private static void replaceActiveSolRecord(Minecraft mc, ISound incoming) {
        Iterator<ISound> soundIterator = ACTIVE_SOL_RECORD_SOUNDS.iterator();

        while (soundIterator.hasNext()) {
            ISound sound = soundIterator.next();

            if (sound != incoming) {
                stopSound(mc, sound);
            }

            soundIterator.remove();
        }

        ACTIVE_SOL_RECORD_SOUNDS.add(incoming);

        Iterator<ActivePulse> activeIterator = ACTIVE.iterator();

        while (activeIterator.hasNext()) {
            ActivePulse pulse = activeIterator.next();

            if (pulse.solRecord) {
                activeIterator.remove();
            }
        }
    }

    /**
     * Failures are logged only at debug level. The old sound is still dropped from tracking either
     * way.
     */
    private static void stopSound(Minecraft mc, ISound sound) {
        try {
            mc.func_147118_V().func_147683_b(sound);
        } catch (RuntimeException e) {
            if (BrisaLioMod.logger != null) {
                BrisaLioMod.logger.debug("Could not stop previous Sol record sound", e);
            }
        }
    }

    /**
     * If the query throws, the sound counts as still playing, so the pulse lasts until its
     * duration expires.
     */
    private static boolean isSoundStillPlaying(Minecraft mc, ISound sound) {
        try {
            return mc.func_147118_V().func_147692_c(sound);
        } catch (RuntimeException e) {
            return true;
        }
    }

    /**
     * Matches on the same path, a start within 2 ticks, and a position within 0.2 blocks (0.2
     * squared is 0.04).
     */
    private static boolean isDuplicate(String path, ISound sound, long now) {
        Iterator<ActivePulse> iterator = ACTIVE.iterator();

        while (iterator.hasNext()) {
            ActivePulse pulse = iterator.next();

            if (now - pulse.startTick > 2L) {
                continue;
            }

            if (!pulse.path.equals(path)) {
                continue;
            }

            double dx = pulse.x - sound.func_147649_g();
            double dy = pulse.y - sound.func_147654_h();
            double dz = pulse.z - sound.func_147651_i();

            if (dx * dx + dy * dy + dz * dz < 0.04D) {
                return true;
            }
        }

        return false;
    }

    /**
     * First removes pulses more than 20 ticks past their duration. Pulses that the query methods
     * never reached are swept this way. It then drops from the front until at most 48 remain.
     */
    private static void trimActive(long now) {
        Iterator<ActivePulse> iterator = ACTIVE.iterator();

        while (iterator.hasNext()) {
            ActivePulse pulse = iterator.next();

            if (now - pulse.startTick > pulse.durationTicks + 20) {
                iterator.remove();
            }
        }

        while (ACTIVE.size() > MAX_ACTIVE_PULSES) {
            ACTIVE.remove(0);
        }
    }

    private static boolean isNoteBlock(String path) {
        return path.startsWith("block.note.") || path.startsWith("note.");
    }

    /**
     * The RECORDS category, or a path starting with "record." or "records.", is enough to count as
     * a record.
     */
    private static boolean isRecord(String path, ISound sound) {
        return safeCategory(sound) == SoundCategory.RECORDS
                || path.startsWith("record.")
                || path.startsWith("records.");
    }

    /**
     * Only six categories qualify, compared by enum name. Paths that look like interface sounds
     * are then excluded, after lowercasing with Locale.ROOT so locale rules do not change the
     * match.
     */
    private static boolean isWorldSound(String path, ISound sound) {
        SoundCategory category = safeCategory(sound);

        if (category == null) {
            return false;
        }

        String name = category.name();
        if (!"WEATHER".equals(name)
                && !"BLOCKS".equals(name)
                && !"HOSTILE".equals(name)
                && !"NEUTRAL".equals(name)
                && !"PLAYERS".equals(name)
                && !"AMBIENT".equals(name)) {
            return false;
        }

        String lower = path.toLowerCase(Locale.ROOT);
        return !lower.startsWith("gui.")
                && !lower.contains("random.click")
                && !lower.contains("ui.");
    }

    /**
     * Volume is kept between 0 and 1.5. If reading it fails, full volume 1.0 is used.
     */
    private static float safeVolume(ISound sound) {
        try {
            return clamp(sound.func_147653_e(), 0.0F, 1.5F);
        } catch (RuntimeException e) {
            return 1.0F;
        }
    }

    /**
     * Pitch is kept between 0.05 and 4. If reading it fails, the neutral pitch 1.0 is used.
     */
    private static float safePitch(ISound sound) {
        try {
            return clamp(sound.func_147655_f(), 0.05F, 4.0F);
        } catch (RuntimeException e) {
            return 1.0F;
        }
    }

    /**
     * A null result makes isRecord rely on the path alone and makes isWorldSound return false.
     */
    private static SoundCategory safeCategory(ISound sound) {
        try {
            return sound.func_184365_d();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The event name, trimmed and with its domain removed, takes priority. For example,
     * "mod:records.x" becomes "records.x". The sound's resource location is used only when the
     * name is blank.
     */
    private static String soundPath(String eventName, ISound sound) {
        if (eventName != null && !eventName.trim().isEmpty()) {
            return stripDomain(eventName.trim());
        }

        ResourceLocation location = sound.func_147650_b();
        return location == null ? "" : location.func_110623_a();
    }

    /**
     * Cuts at the first colon only. A value without a colon is returned unchanged.
     */
    private static String stripDomain(String value) {
        int colon = value.indexOf(':');
        return colon >= 0 ? value.substring(colon + 1) : value;
    }

    private static void registerEnvelope(String soundPath, String resourceName) {
        Envelope envelope = loadEnvelope(resourceName);

        if (envelope != null) {
            ENVELOPES.put(soundPath, envelope);
        }
    }

    /**
     * Each line is either "sample_rate=N" or comma-separated floats. All the floats are joined in
     * file order into one sample array. Any bad number or read error discards the whole envelope
     * with a warning. An empty file yields zero samples, which always sample as 0.
     */
    private static Envelope loadEnvelope(String resourceName) {
        String resource = "/assets/brisalio/music_envelopes/" + resourceName + ".csv";

        try (InputStream input = SolMusicPulseClient.class.getResourceAsStream(resource)) {
            if (input == null) {
                return null;
            }

            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(input, StandardCharsets.US_ASCII));

            List<Float> values = new ArrayList<Float>();
            String line;
            int sampleRate = 25;

            while ((line = reader.readLine()) != null) {
                line = line.trim();

                if (line.isEmpty()) {
                    continue;
                }

                if (line.startsWith("sample_rate=")) {
                    // The rate defaults to 25 and cannot go below 1. If it appears more than once,
                    // the last value applies to all samples.
                    sampleRate = Math.max(1, Integer.parseInt(line.substring("sample_rate=".length())));
                    continue;
                }

                String[] parts = line.split(",");

                for (String part : parts) {
                    String value = part.trim();
                    if (!value.isEmpty()) {
                        values.add(Float.valueOf(value));
                    }
                }
            }

            float[] samples = new float[values.size()];

            for (int i = 0; i < values.size(); i++) {
                samples[i] = values.get(i);
            }

            return new Envelope(sampleRate, samples);
        } catch (IOException | RuntimeException e) {
            if (BrisaLioMod.logger != null) {
                BrisaLioMod.logger.warn("Could not load Sol music envelope {}", resourceName, e);
            }

            return null;
        }
    }

    private static float clamp(float value, float min, float max) {
        if (value < min) {
            return min;
        }

        if (value > max) {
            return max;
        }

        return value;
    }

    /**
     * Snapshot of one sound at the moment it started. Position and category are captured once, so
     * a sound that moves later is not followed.
     */
    private static final class ActivePulse {

        private final String path;
        private final long startTick;
        private final int durationTicks;
        private final float volume;
        private final float x;
        private final float y;
        private final float z;
        private final ISound sound;
        private final SoundCategory category;
        private final boolean note;
        private final boolean worldSound;
        private final boolean record;
        private final boolean solRecord;
        private final Envelope envelope;
        private final float bandLow;
        private final float bandMid;
        private final float bandHigh;

        /**
         * Duration is the sample count divided by the rate, in seconds, times 20 ticks. For
         * example, 500 samples at 25 per second gives 20 s, which is 400 ticks. The bands are flat
         * placeholders, because contributeBands replaces them for envelope pulses.
         */
        private ActivePulse(String path, ISound sound, long startTick, Envelope envelope, float volume) {
            this.path = path;
            this.startTick = startTick;
            this.envelope = envelope;
            this.durationTicks = Math.max(
                    1,
                    Math.round(envelope.samples.length / (float) envelope.sampleRate * 20.0F));
            this.volume = volume;
            this.x = sound.func_147649_g();
            this.y = sound.func_147654_h();
            this.z = sound.func_147651_i();
            this.sound = sound;
            this.category = safeCategory(sound);
            this.note = false;
            this.worldSound = false;
            this.record = true;
            this.solRecord = true;
            this.bandLow = 0.34F;
            this.bandMid = 0.34F;
            this.bandHigh = 0.34F;
        }

        /**
         * A band array with fewer than three entries leaves the missing bands at 0.
         */
        private ActivePulse(
                String path,
                ISound sound,
                long startTick,
                int durationTicks,
                float volume,
                float[] bands,
                boolean note,
                boolean worldSound,
                boolean record) {
            this.path = path;
            this.startTick = startTick;
            this.envelope = null;
            this.durationTicks = durationTicks;
            this.volume = volume;
            this.x = sound.func_147649_g();
            this.y = sound.func_147654_h();
            this.z = sound.func_147651_i();
            this.sound = sound;
            this.category = safeCategory(sound);
            this.note = note;
            this.worldSound = worldSound;
            this.record = record;
            this.solRecord = false;
            this.bandLow = bands.length > 0 ? bands[0] : 0.0F;
            this.bandMid = bands.length > 1 ? bands[1] : 0.0F;
            this.bandHigh = bands.length > 2 ? bands[2] : 0.0F;
        }

        /**
         * Applies to envelope records and synthetic records, so they end when playback ends rather
         * than at their nominal length.
         */
        private boolean shouldStopWhenSoundStops() {
            return sound != null && (solRecord || record);
        }

        /**
         * Envelope pulses read the envelope at age/20 seconds. Notes decay quadratically, so at
         * age 9 of 18 they give (0.5)^2 = 0.25 times volume. All other pulses beat once per second
         * as a cubed sine, ranging from 0.18 to 0.54 times volume. At 0.25 s the sine peaks and
         * gives 0.54.
         */
        private float sample(float age) {
            if (envelope != null) {
                return envelope.sample(age / 20.0F) * volume;
            }

            if (note) {
                float t = age / Math.max(1.0F, durationTicks);
                return (float) Math.pow(1.0F - t, 2.0D) * volume;
            }

            float second = age / 20.0F;
            double wave = (Math.sin(second * Math.PI * 2.0D) + 1.0D) * 0.5D;
            float pulse = (float) Math.pow(wave, 3.0D);

            return (0.18F + pulse * 0.36F) * volume;
        }

        private void contributeBands(float age, float spatial, float[] acc) {
            float amplitude = sample(age) * spatial;

            if (amplitude <= 0.0F) {
                return;
            }

            float low = bandLow;
            float mid = bandMid;
            float high = bandHigh;

            // Since && binds tighter than ||, envelope pulses and synthetic records get
            // time-varying bands, while notes and world sounds keep their fixed bands.
            if (envelope != null || !note && !worldSound) {
                float[] dynamic = AudioColorMapper.bandsForSyntheticRecord(
                        path,
                        age / 20.0F,
                        amplitude);
                low = dynamic[0];
                mid = dynamic[1];
                high = dynamic[2];
            }

            acc[0] = clamp(acc[0] + low * amplitude, 0.0F, 1.0F);
            acc[1] = clamp(acc[1] + mid * amplitude, 0.0F, 1.0F);
            acc[2] = clamp(acc[2] + high * amplitude, 0.0F, 1.0F);
            acc[3] = clamp(acc[3] + amplitude, 0.0F, 1.0F);
        }

        /**
         * The distance is measured to a point 0.35 above the orb's stored y coordinate. The scale
         * falls linearly from 1 at the point to 0 at LOCAL_RADIUS.
         */
        private float spatialScale(EntitySolOrb orb) {
            double dx = orb.field_70165_t - x;
            double dy = orb.field_70163_u + 0.35D - y;
            double dz = orb.field_70161_v - z;
            double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);

            if (distance >= LOCAL_RADIUS) {
                return 0.0F;
            }

            return (float) (1.0D - distance / LOCAL_RADIUS);
        }

        private String describeType() {
            // Any record counts as MUSIC. World sounds are labelled by category name, or SFX when
            // the category is unknown.
            if (solRecord || record) {
                return "MUSIC";
            }

            if (note) {
                return "NOTE";
            }

            if (worldSound) {
                return category == null ? "SFX" : category.name();
            }

            return "AUDIO";
        }

        /**
         * Keeps the last segment after any ':', '/' or '.', so "records.radio_sky_choir" becomes
         * "radio sky choir". A trailing dot keeps the whole string. Labels longer than 22
         * characters are cut to 21 characters plus ".".
         */
        private String describeLabel() {
            String normalized = path == null ? "" : path.replace(':', '.').replace('/', '.');
            int dot = normalized.lastIndexOf('.');

            if (dot >= 0 && dot + 1 < normalized.length()) {
                normalized = normalized.substring(dot + 1);
            }

            normalized = normalized.replace('_', ' ').trim();

            if (normalized.isEmpty()) {
                return "unknown";
            }

            if (normalized.length() > 22) {
                normalized = normalized.substring(0, 21) + ".";
            }

            return normalized;
        }
    }

    /**
     * Samples are evenly spaced at sampleRate per second and read with linear interpolation.
     */
    private static final class Envelope {

        private final int sampleRate;
        private final float[] samples;

        private Envelope(int sampleRate, float[] samples) {
            this.sampleRate = sampleRate;
            this.samples = samples;
        }

        /**
         * Times before the first sample or at or past the last sample index return 0. At 25
         * samples per second, 1.02 s gives position 25.5, which is the average of samples 25 and
         * 26.
         */
        private float sample(float seconds) {
            if (samples.length == 0) {
                return 0.0F;
            }

            float position = seconds * sampleRate;
            int before = (int) Math.floor(position);

            if (before < 0 || before >= samples.length) {
                return 0.0F;
            }

            int after = Math.min(samples.length - 1, before + 1);
            float t = position - before;

            return samples[before] * (1.0F - t) + samples[after] * t;
        }
    }
}
