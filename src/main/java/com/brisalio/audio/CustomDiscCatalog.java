/*
 * Keeps the catalog of imported music-disc tracks in memory and mirrors it to catalog.json through
 * save after each change. init creates the folders and reloads the catalog; until it runs, the
 * catalog is empty. scanInbox checks each inbox file against the config and imports it. Non-ogg
 * audio is converted by an external ffmpeg process, and each track's decoded 8-bit copy is
 * analysed into a waveform file. list, createDiscStack and randomDrop hand out entries, sample
 * reads cached waveforms, and every public method is synchronized, so both maps change only under
 * the catalog's lock.
 */
package com.brisalio.audio;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.brisalio.BrisaLioMod;
import com.brisalio.SolConfig;
import com.brisalio.item.SolItems;
import com.brisalio.syzygy.PlaybackAnalysisState;
import com.brisalio.util.JsonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import net.minecraft.item.ItemStack;

/**
 * Server-side catalog of imported music discs under config/brisalio/custom_discs/:
 * inbox/ (dropped audio), archive/ (imported originals), tracks/ (playable ogg per track),
 * waveforms/ (WaveformAnalyzer output per track) and catalog.json.
 */
public class CustomDiscCatalog {
    /**
     * Tempo handed to WaveformAnalyzer.analyzeToFile for every import.
     */
    private static final float DEFAULT_TEMPO = 90.0F;
    /**
     * Limit for conversion and decoding runs; the version probe in scanInbox uses 10 seconds
     * instead.
     */
    private static final long FFMPEG_TIMEOUT_SECONDS = 120;

    private final File discDir;
    private final File inboxDir;
    private final File archiveDir;
    private final File tracksDir;
    private final File waveformDir;
    private final File catalogFile;
    /**
     * Insertion order is load or import order, which fixes the order of catalog.json, of list()
     * and of the randomDrop candidates; a duplicate trackId read from the file replaces the value
     * but keeps the first key's position.
     */
    private final Map<String, CustomDiscEntry> entries = new LinkedHashMap<>();
    /**
     * Lazily filled by sample and by importFile; it can hold null for a track with no readable
     * waveform, so a missing file is not retried on every sample.
     */
    private final Map<String, WaveformAnalyzer.Waveform> waveforms = new HashMap<>();

    /**
     * Only builds paths; nothing touches the disk until init or save.
     */
    public CustomDiscCatalog(File solDir) {
        this.discDir = new File(solDir, "custom_discs");
        this.inboxDir = new File(discDir, "inbox");
        this.archiveDir = new File(discDir, "archive");
        this.tracksDir = new File(discDir, "tracks");
        this.waveformDir = new File(discDir, "waveforms");
        this.catalogFile = new File(discDir, "catalog.json");
    }

    /**
     * Clears both maps first, so calling it again is a full reload from disk; with no catalog
     * file, save writes an empty one with schema_version 1.
     */
    public synchronized void init() {
        for (File dir : new File[]{inboxDir, archiveDir, tracksDir, waveformDir}) {
            dir.mkdirs();
        }
        entries.clear();
        waveforms.clear();
        if (!catalogFile.exists()) {
            save();
            return;
        }
        try {
            JsonElement root = JsonUtil.readJson(catalogFile);
            // A root that is not an object, or has no "tracks", counts as no tracks; a "tracks"
            // that is not an array throws and lands in the outer catch.
            JsonArray tracks = root.isJsonObject() && root.getAsJsonObject().has("tracks")
                    ? root.getAsJsonObject().getAsJsonArray("tracks") : new JsonArray();
            for (JsonElement element : tracks) {
                CustomDiscEntry entry;
                try {
                    entry = JsonUtil.GSON.fromJson(element, CustomDiscEntry.class);
                } catch (JsonParseException e) {
                    // One malformed track is skipped; the others still load.
                    BrisaLioMod.logger.warn("Skipped a malformed custom disc track in {}: {}", catalogFile, element, e);
                    continue;
                }
                // Tracks without an id are dropped silently, and they vanish from the file at the
                // next save.
                if (entry == null || entry.trackId == null || entry.trackId.isEmpty()) {
                    continue;
                }
                // Nulls become defaults so later code can call isEmpty and equals on these fields;
                // the title falls back to the id.
                entry.title = entry.title == null ? entry.trackId : entry.title;
                entry.sourceFile = entry.sourceFile == null ? "" : entry.sourceFile;
                entry.waveformFile = entry.waveformFile == null ? "" : entry.waveformFile;
                entry.visualizerProfile = entry.visualizerProfile == null ? "" : entry.visualizerProfile;
                // A track whose ogg or waveform was removed by hand can no longer be handed out.
                entry.valid = entry.valid && new File(tracksDir, entry.trackId + ".ogg").isFile()
                        && new File(discDir, entry.waveformFile).isFile();
                entries.put(entry.trackId, entry);
            }
            BrisaLioMod.logger.info("Loaded {} custom disc track(s) from {}", entries.size(), catalogFile);
        } catch (Exception e) {
            BrisaLioMod.logger.warn("Could not read custom disc catalog {}", catalogFile, e);
        }
    }

    /**
     * Returns one chat-ready message per file that was refused or imported; skipped files produce
     * no message.
     */
    public synchronized List<String> scanInbox() {
        List<String> messages = new ArrayList<>();
        // Null when the inbox is missing or unreadable, which gives an empty result.
        File[] files = inboxDir.listFiles();
        if (files == null) {
            return messages;
        }
        // Sorting by path makes the import order, and so which file gets a "_2" id suffix, stable
        // between runs.
        Arrays.sort(files);
        SolConfig config = BrisaLioMod.config;
        // When imports stay in the inbox, files whose name matches a catalogued sourceFile are
        // skipped; otherwise every scan would import them again.
        boolean keepInInbox = !config.customDiscMoveImportedFileToArchive && !config.customDiscDeleteInboxFileAfterImport;
        String ffmpegProblem = null;
        boolean probed = false;
        boolean changed = false;
        for (File file : files) {
            String name = file.getName();
            if (!file.isFile() || name.startsWith(".") || (keepInInbox && importedFrom(name))) {
                continue;
            }
            String refusal = refusal(file, config);
            if (refusal != null) {
                messages.add("Refused " + name + ": " + refusal + ".");
                continue;
            }
            // The ffmpeg probe runs at most once per scan, and only once some file passes refusal;
            // a failed probe is passed to every import so none of them tries ffmpeg again.
            if (!probed) {
                ffmpegProblem = runFfmpeg(10, "-version");
                probed = true;
            }
            String message = importFile(file, extension(name), ffmpegProblem, config);
            // Only "Imported " results change the catalog; a scan that refuses everything does not
            // rewrite catalog.json.
            changed |= message.startsWith("Imported ");
            messages.add(message);
        }
        if (changed) {
            save();
        }
        for (String message : messages) {
            BrisaLioMod.logger.info("Custom discs: {}", message);
        }
        return messages;
    }

    /**
     * A copy of the list, so callers can iterate without holding the lock; the entry objects are
     * the catalog's own.
     */
    public synchronized List<CustomDiscEntry> list() {
        return new ArrayList<>(entries.values());
    }

    /**
     * Unknown, disabled and invalid tracks all yield ItemStack.field_190927_a, so callers need no
     * null check.
     */
    public synchronized ItemStack createDiscStack(String trackId) {
        CustomDiscEntry entry = entries.get(trackId);
        if (entry == null || !entry.enabled || !entry.valid) {
            return ItemStack.field_190927_a;
        }
        return SolItems.DYNAMIC_SOL_DISC.createStack(entry);
    }

    /**
     * Saves at once; an unknown id returns false and writes nothing.
     */
    public synchronized boolean setEnabled(String trackId, boolean enabled) {
        CustomDiscEntry entry = entries.get(trackId);
        if (entry == null) {
            return false;
        }
        entry.enabled = enabled;
        save();
        return true;
    }

    /**
     * Saves at once; an unknown id returns false and writes nothing.
     */
    public synchronized boolean setDrops(String trackId, boolean drops) {
        CustomDiscEntry entry = entries.get(trackId);
        if (entry == null) {
            return false;
        }
        entry.dropEnabled = drops;
        save();
        return true;
    }

    /** The track's analysed waveform at the given play time, or null when the track has none. */
    public synchronized PlaybackAnalysisState sample(String trackId, float seconds) {
        // containsKey rather than a null check, so a cached null is not reloaded; an unknown id
        // loads as null and is cached that way.
        if (!waveforms.containsKey(trackId)) {
            waveforms.put(trackId, loadWaveform(entries.get(trackId)));
        }
        WaveformAnalyzer.Waveform waveform = waveforms.get(trackId);
        return waveform == null ? null : waveform.sample(seconds);
    }

    public synchronized ItemStack randomDrop(Random random) {
        List<CustomDiscEntry> candidates = new ArrayList<>();
        for (CustomDiscEntry entry : entries.values()) {
            // When customDiscRequireTrackDropEnabled is off, a track's own dropEnabled flag is
            // ignored and any enabled, valid track can drop.
            if (entry.enabled && entry.valid && (entry.dropEnabled || !BrisaLioMod.config.customDiscRequireTrackDropEnabled)) {
                candidates.add(entry);
            }
        }
        if (candidates.isEmpty()) {
            return ItemStack.field_190927_a;
        }
        // Uniform pick: with three candidates, nextInt(3) gives each a one-in-three chance.
        return SolItems.DYNAMIC_SOL_DISC.createStack(candidates.get(random.nextInt(candidates.size())));
    }

    /**
     * Returns null when the file may be imported, else the reason; checks run in order: importer
     * switch, extension, per-format switch, size.
     */
    private String refusal(File file, SolConfig config) {
        String ext = extension(file.getName());
        if (!config.customDiscImporterEnabled) {
            return "the importer is disabled (customDiscImporterEnabled=false)";
        }
        // Any other extension, including none, maps to null and becomes "not a supported audio
        // file".
        Boolean allowed = "ogg".equals(ext) ? Boolean.valueOf(config.customDiscAllowOgg)
                : "mp3".equals(ext) ? Boolean.valueOf(config.customDiscAllowMp3)
                : "wav".equals(ext) ? Boolean.valueOf(config.customDiscAllowWav)
                : "flac".equals(ext) ? Boolean.valueOf(config.customDiscAllowFlac)
                : "m4a".equals(ext) ? Boolean.valueOf(config.customDiscAllowM4a) : null;
        if (allowed == null) {
            return "not a supported audio file (ogg, mp3, wav, flac, m4a)";
        }
        if (!allowed) {
            // Builds the config key from the extension, e.g. "mp3" gives customDiscAllowMp3=false.
            return "." + ext + " files are not allowed (customDiscAllow"
                    + Character.toUpperCase(ext.charAt(0)) + ext.substring(1) + "=false)";
        }
        // The long multiply keeps large limits from overflowing int; with a limit of 25, a
        // 30,000,000-byte file exceeds 26,214,400 bytes and reports "28.6 MB is over
        // customDiscMaxFileSizeMB=25".
        if (file.length() > config.customDiscMaxFileSizeMB * 1024L * 1024L) {
            return String.format(Locale.ROOT, "%.1f MB is over customDiscMaxFileSizeMB=%d",
                    file.length() / (1024.0 * 1024.0), config.customDiscMaxFileSizeMB);
        }
        return null;
    }

    /**
     * Returns an "Imported " or "Refused " message; on refusal or failure it removes the files it
     * wrote, and it only changes the in-memory catalog, leaving the save to scanInbox.
     */
    private String importFile(File file, String ext, String ffmpegProblem, SolConfig config) {
        String name = file.getName();
        String trackId = uniqueTrackId(name);
        File audio = new File(tracksDir, trackId + ".ogg");
        File waveformFile = new File(waveformDir, trackId + ".json");
        File pcm = null;
        boolean valid = true;
        String note;
        try {
            // An ogg is copied as-is without any decoding check.
            if ("ogg".equals(ext)) {
                Files.copy(file.toPath(), audio.toPath(), StandardCopyOption.REPLACE_EXISTING);
                note = "";
            } else {
                // A failed probe is reused as the conversion problem, so ffmpeg is not started
                // again for this file.
                String problem = ffmpegProblem != null ? ffmpegProblem
                        : ffmpeg(file, audio, "-c:a", "libvorbis", "-q:a", "5");
                if (problem != null) {
                    // Removes any partial ogg left by the failed conversion.
                    audio.delete();
                    if (config.requireFfmpegForNonOgg) {
                        return "Refused " + name + ": " + problem + " (requireFfmpegForNonOgg=true).";
                    }
                    // Minecraft plays only ogg discs: the unconverted file is kept but the track is not valid.
                    audio = new File(tracksDir, trackId + "." + ext);
                    Files.copy(file.toPath(), audio.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    valid = false;
                    note = "; kept unconverted and marked invalid, discs play ogg only (" + problem + ")"
                            + "; waveform from the raw file bytes";
                } else {
                    note = "; converted to ogg";
                }
            }
            // Raw file bytes are analysed when the track is invalid, or when it is an ogg copied
            // while the ffmpeg probe failed; every valid non-ogg import reaches the decode branch.
            File analysed = audio;
            if (valid && ffmpegProblem == null) {
                // WaveformAnalyzer reads bytes as unsigned 8-bit PCM, so it gets the decoded track,
                // at 8192 bytes (one read) per 1/20 s frame.
                pcm = File.createTempFile("brisalio_disc_", ".wav");
                // -t caps decoding at the configured duration; 8192 bytes times 20 frames per
                // second of mono 8-bit audio gives the 163840 Hz rate.
                String problem = ffmpeg(audio, pcm, "-t", String.valueOf(config.customDiscMaxDurationSeconds),
                        "-ac", "1", "-ar", "163840", "-c:a", "pcm_u8");
                if (problem != null) {
                    // The waveform is not written yet, so only the ogg has to be removed.
                    audio.delete();
                    return "Refused " + name + ": " + problem + ".";
                }
                analysed = pcm;
            } else if (valid) {
                note += "; waveform from the raw file bytes, " + ffmpegProblem;
            }
            WaveformAnalyzer.Waveform waveform = WaveformAnalyzer.analyzeToFile(trackId, analysed, waveformFile,
                    config.customDiscMaxDurationSeconds, DEFAULT_TEMPO);
            // The written waveform file is read back to pick up its "profile", and "spectral_sol"
            // is used when it has none.
            JsonElement written = JsonUtil.readJson(waveformFile);
            CustomDiscEntry entry = new CustomDiscEntry();
            entry.trackId = trackId;
            // Strips "." plus the extension, whose length matches the original case; "My Song.MP3"
            // gives the title "My Song".
            entry.title = name.substring(0, name.length() - ext.length() - 1).trim();
            entry.sourceFile = name;
            entry.waveformFile = "waveforms/" + waveformFile.getName();
            entry.visualizerProfile = written.isJsonObject() && written.getAsJsonObject().has("profile")
                    ? written.getAsJsonObject().get("profile").getAsString() : "spectral_sol";
            entry.durationSeconds = waveform.durationSeconds;
            entry.valid = valid;
            entries.put(trackId, entry);
            // Caching the fresh waveform spares sample a disk read.
            waveforms.put(trackId, waveform);
            // disposeInboxFile runs only after the entry is stored, and its failure changes only
            // the message; the duration is rounded to whole seconds.
            return "Imported " + name + " as " + trackId + " (" + Math.round(waveform.durationSeconds) + "s"
                    + note + ")" + disposeInboxFile(file, trackId, config) + ".";
        } catch (Exception e) {
            // audio points to the raw copy when conversion failed, so whichever track file was
            // written gets removed.
            audio.delete();
            waveformFile.delete();
            BrisaLioMod.logger.warn("Could not import custom disc {}", file, e);
            return "Refused " + name + ": could not import it (" + e + ").";
        } finally {
            // The temporary PCM file is deleted on every path, including refusals.
            if (pcm != null) {
                pcm.delete();
            }
        }
    }

    /**
     * Returns the tail of the import message; moving to the archive takes precedence over
     * deleting.
     */
    private String disposeInboxFile(File file, String trackId, SolConfig config) {
        try {
            if (config.customDiscMoveImportedFileToArchive) {
                File target = new File(archiveDir, file.getName());
                if (target.exists()) {
                    // On a name clash the archived copy is prefixed with the track id and the
                    // current milliseconds, so Files.move never meets an existing target.
                    target = new File(archiveDir, trackId + "_" + System.currentTimeMillis() + "_" + file.getName());
                }
                Files.move(file.toPath(), target.toPath());
                return ", moved to archive/" + target.getName();
            }
            if (config.customDiscDeleteInboxFileAfterImport) {
                Files.delete(file.toPath());
                return ", inbox file deleted";
            }
            return ", left in the inbox";
        } catch (IOException e) {
            BrisaLioMod.logger.warn("Could not move imported custom disc {} out of the inbox", file, e);
            return ", but it could not be moved out of the inbox (" + e + ")";
        }
    }

    /**
     * Exact, case-sensitive match of the file name against every entry's sourceFile.
     */
    private boolean importedFrom(String fileName) {
        for (CustomDiscEntry entry : entries.values()) {
            if (fileName.equals(entry.sourceFile)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Example: "Café Dreams (Live).flac" loses its extension and accent, becomes
     * "cafe_dreams_live_", then is trimmed to "cafe_dreams_live"; if that id exists it tries
     * "cafe_dreams_live_2", then "_3", and so on.
     */
    private String uniqueTrackId(String fileName) {
        int dot = fileName.lastIndexOf('.');
        String base = Normalizer.normalize(dot > 0 ? fileName.substring(0, dot) : fileName, Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT)
                .replaceAll("[^a-z0-9_]+", "_").replaceAll("_+", "_").replaceAll("^_|_$", "");
        // A name with no usable characters becomes "track"; the 48-character cut happens before
        // any numeric suffix is added.
        base = base.isEmpty() ? "track" : base.substring(0, Math.min(48, base.length()));
        String id = base;
        for (int i = 2; entries.containsKey(id); i++) {
            id = base + "_" + i;
        }
        return id;
    }

    private static String extension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        // Lowercased text after the last dot; a leading dot alone, as in ".ogg", counts as no
        // extension.
        return dot > 0 ? fileName.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
    }

    private String ffmpeg(File input, File output, String... outputArgs) {
        // -y lets ffmpeg overwrite the output, -nostdin stops it reading input, and -vn drops
        // video streams such as embedded cover art; output options come after the input and the
        // output path comes last.
        List<String> args = new ArrayList<>(Arrays.asList("-nostdin", "-hide_banner", "-v", "error", "-y",
                "-i", input.getAbsolutePath(), "-vn"));
        args.addAll(Arrays.asList(outputArgs));
        args.add(output.getAbsolutePath());
        String problem = runFfmpeg(FFMPEG_TIMEOUT_SECONDS, args.toArray(new String[0]));
        // Swaps the absolute input path for the bare file name, so player-facing messages do not
        // show server paths.
        return problem == null ? null : problem.replace(input.getAbsolutePath(), input.getName());
    }

    /** Runs the configured ffmpeg; null when it succeeded, else why it did not. */
    private String runFfmpeg(long timeoutSeconds, String... args) {
        String path = BrisaLioMod.config.ffmpegPath;
        List<String> command = new ArrayList<>();
        command.add(path);
        command.addAll(Arrays.asList(args));
        File log = null;
        try {
            log = File.createTempFile("brisalio_ffmpeg_", ".log");
            Process process;
            try {
                process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
            } catch (IOException e) {
                // Only a failure to start the process gives this message, which names the
                // configured path.
                return "ffmpeg could not be run at '" + path + "'";
            }
            // Closing stdin at once means a program waiting for input sees end of input.
            process.getOutputStream().close();
            if (!process.waitFor(timeoutSeconds, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                return "ffmpeg timed out after " + timeoutSeconds + "s";
            }
            // The reported reason is the last non-blank log line, cut to 200 characters, or "exit
            // code N" when the log is empty; ISO-8859-1 decodes any byte sequence without error.
            if (process.exitValue() != 0) {
                String last = "exit code " + process.exitValue();
                for (String line : Files.readAllLines(log.toPath(), StandardCharsets.ISO_8859_1)) {
                    last = line.trim().isEmpty() ? last : line.trim();
                }
                return "ffmpeg failed: " + (last.length() > 200 ? last.substring(0, 200) : last);
            }
            return null;
        } catch (IOException e) {
            return "ffmpeg failed: " + e.getMessage();
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers up the stack still see it.
            Thread.currentThread().interrupt();
            return "ffmpeg was interrupted";
        } finally {
            if (log != null) {
                log.delete();
            }
        }
    }

    /**
     * A null entry, an empty path or a missing file gives null; a read or parse error is logged
     * and also gives null, which sample then caches.
     */
    private WaveformAnalyzer.Waveform loadWaveform(CustomDiscEntry entry) {
        File file = entry == null || entry.waveformFile.isEmpty() ? null : new File(discDir, entry.waveformFile);
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            JsonElement root = JsonUtil.readJson(file);
            return root.isJsonObject() ? WaveformAnalyzer.Waveform.fromJson(root.getAsJsonObject()) : null;
        } catch (Exception e) {
            BrisaLioMod.logger.warn("Could not read custom disc waveform {}", file, e);
            return null;
        }
    }

    /**
     * Rebuilds the whole file from the map, one Gson tree per entry with its public fields by
     * name; a write error is only logged and memory stays ahead of disk.
     */
    private void save() {
        JsonObject root = new JsonObject();
        root.addProperty("schema_version", 1);
        JsonArray tracks = new JsonArray();
        for (CustomDiscEntry entry : entries.values()) {
            tracks.add(JsonUtil.GSON.toJsonTree(entry));
        }
        root.add("tracks", tracks);
        discDir.mkdirs();
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(catalogFile), StandardCharsets.UTF_8)) {
            JsonUtil.GSON.toJson(root, writer);
            writer.write('\n');
        } catch (IOException e) {
            BrisaLioMod.logger.warn("Could not write custom disc catalog {}", catalogFile, e);
        }
    }
}
