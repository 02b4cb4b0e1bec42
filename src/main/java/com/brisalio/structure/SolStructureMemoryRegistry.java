/*
 * Loads structure descriptions from JSON files in a configured directory into an in-memory map
 * keyed by structure id, then answers lookups, sorted listings and build-target name resolution
 * from that map. loadAll rebuilds the map from scratch and hands each file to load, whose helpers
 * fill defaults for absent fields and throw on missing required ones, so one bad file is logged
 * and skipped while the rest still load. Every public instance method is synchronized on the
 * registry, so a reader never sees the map halfway through a reload. Static helpers report a stage
 * file's size and short SHA-256 hash, and compare two stages by hash and byte size.
 */
package com.brisalio.structure;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.brisalio.BrisaLioMod;
import com.brisalio.SolConfig;
import com.brisalio.util.JsonUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.util.math.BlockPos;

/**
 * JSON-backed memory map for known structures.
 *
 * Each *.json file in the structure directory maps a structure id to one or
 * more schematic stage files.
 */
public class SolStructureMemoryRegistry {
    private final SolConfig config;
    /**
     * Keyed by the id read from inside each file, not by the file name; if two files declare the
     * same id, the one listed later replaces the earlier.
     */
    private final Map<String, KnownStructure> structures = new HashMap<String, KnownStructure>();

    public SolStructureMemoryRegistry(SolConfig config) {
        this.config = config;
    }

    public synchronized void loadAll() {
        // Clearing first drops structures whose files were removed, so after a reload the map
        // holds only files that parsed on this pass.
        structures.clear();
        File[] files = config.structureDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".json");
            }
        });
        // listFiles returns null when the directory is missing or unreadable, which leaves the
        // registry empty.
        if (files == null) return;
        for (File f : files) {
            try {
                KnownStructure s = load(f);
                structures.put(s.id, s);
                BrisaLioMod.logger.info("Structure memory loaded: {}", s.id);
            } catch (Exception e) {
                BrisaLioMod.logger.warn("Structure memory validation failed for {}", f.getName(), e);
            }
        }
    }

    public synchronized KnownStructure get(String id) { return structures.get(id); }
    /**
     * Returns a sorted copy, so a later reload does not change a list already handed out; the
     * KnownStructure objects inside are shared.
     */
    public synchronized Collection<KnownStructure> all() {
        List<KnownStructure> list = new ArrayList<KnownStructure>(structures.values());
        Collections.sort(list, new Comparator<KnownStructure>() {
            @Override public int compare(KnownStructure a, KnownStructure b) { return a.id.compareTo(b.id); }
        });
        return Collections.unmodifiableList(list);
    }
    public synchronized List<String> ids() {
        List<String> out = new ArrayList<String>(structures.keySet());
        Collections.sort(out);
        return out;
    }

    /**
     * An unknown structure gives an empty list, not null; stage order follows the JSON array.
     */
    public synchronized List<String> stageIds(String structureId) {
        KnownStructure s = structures.get(structureId);
        if (s == null) return Collections.emptyList();
        List<String> out = new ArrayList<String>();
        for (StructureStage st : s.stages) out.add(st.id);
        return out;
    }

    /**
     * Each name has the form that buildName produces and resolveBuildTarget accepts, and ids
     * cannot contain colons, so every listed name resolves back to its stage.
     */
    public synchronized List<String> buildTargetNames() {
        List<String> out = new ArrayList<String>();
        for (KnownStructure s : structures.values()) {
            for (StructureStage st : s.stages) out.add("structure:" + s.id + ":" + st.id);
        }
        Collections.sort(out);
        return out;
    }

    /**
     * Returns null for null, blank or malformed input and for an unknown structure or stage. For
     * example, "structure:tower:base" and the shorthand "tower:base" both select stage base of
     * tower. Input starting with "structure:" is always read as the long form, so "structure:base"
     * alone returns null.
     */
    public synchronized StructureSelection resolveBuildTarget(String raw) {
        if (raw == null) return null;
        String t = raw.trim();
        if (t.isEmpty()) return null;
        String structureId;
        String stageId;
        if (t.startsWith("structure:")) {
            // The limit of 3 leaves any further colons in the stage part: "structure:a:b:c" gives
            // stage "b:c", which no stage id can match.
            String[] parts = t.split(":", 3);
            if (parts.length != 3) return null;
            structureId = parts[1];
            stageId = parts[2];
        } else {
            // id:stage shorthand
            String[] parts = t.split(":", 2);
            if (parts.length != 2) return null;
            structureId = parts[0];
            stageId = parts[1];
        }
        KnownStructure s = structures.get(structureId);
        if (s == null) return null;
        StructureStage st = s.stage(stageId);
        if (st == null) return null;
        return new StructureSelection(s, st);
    }

    private KnownStructure load(File file) throws Exception {
        JsonObject root = JsonUtil.readJson(file).getAsJsonObject();
        String id = requiredString(root, "id");
        // Limiting ids to letters, digits, underscore and hyphen keeps them free of colons, which
        // the build-target name format depends on.
        if (!id.matches("[A-Za-z0-9_-]+")) throw new IllegalArgumentException("invalid structure id");
        String name = stringProp(root, "name", id);
        String role = stringProp(root, "role", "known structure");
        int dimension = root.has("dimension") ? root.get("dimension").getAsInt() : 0;
        // getAsJsonObject returns null for an absent key, and the parsers turn that into defaults;
        // a value that is present but not an object throws and rejects the file.
        BlockPos anchor = parsePos(root.getAsJsonObject("anchor"));
        Bounds bounds = parseBounds(root.getAsJsonObject("bounds"));
        List<StructureRegion> regions = parseRegions(root.getAsJsonArray("importantRegions"));
        List<String> protectedRegions = parseStringList(root.getAsJsonArray("protectedRegions"));
        List<String> allowedMutations = parseStringList(root.getAsJsonArray("allowedMutations"));
        // Stages are the only nested list with required fields, so a stage lacking id or path
        // rejects the whole file.
        List<StructureStage> stages = parseStages(root.getAsJsonArray("stages"));
        List<String> lore = parseStringList(root.getAsJsonArray("loreNotes"));
        return new KnownStructure(id, name, role, dimension, anchor, bounds, regions, protectedRegions,
                allowedMutations, stages, lore, file);
    }

    private BlockPos parsePos(JsonObject o) {
        // A missing anchor falls back to a constant position, so anchor is never null.
        if (o == null) return BlockPos.field_177992_a;
        return new BlockPos(intProp(o, "x", 0), intProp(o, "y", 0), intProp(o, "z", 0));
    }

    private Bounds parseBounds(JsonObject o) {
        // Missing bounds give an all-zero box; nothing checks that each min is at most its max.
        if (o == null) return new Bounds(0, 0, 0, 0, 0, 0);
        return new Bounds(intProp(o, "minX", 0), intProp(o, "minY", 0), intProp(o, "minZ", 0),
                intProp(o, "maxX", 0), intProp(o, "maxY", 0), intProp(o, "maxZ", 0));
    }

    private List<StructureRegion> parseRegions(JsonArray a) {
        List<StructureRegion> out = new ArrayList<StructureRegion>();
        if (a == null) return out;
        for (JsonElement e : a) {
            if (e.isJsonObject()) {
                JsonObject o = e.getAsJsonObject();
                // The default id uses the count of regions parsed so far, so a third entry without
                // an id becomes "region_2".
                String id = stringProp(o, "id", "region_" + out.size());
                String label = stringProp(o, "label", id);
                String notes = stringProp(o, "notes", "");
                out.add(new StructureRegion(id, label, notes));
            } else {
                // A plain string entry becomes a region with empty notes, and its id is the label
                // lower-cased with spaces turned into underscores: "Main Hall" gives "main_hall".
                String label = e.getAsString();
                out.add(new StructureRegion(label.toLowerCase().replace(' ', '_'), label, ""));
            }
        }
        return out;
    }

    private List<StructureStage> parseStages(JsonArray a) {
        List<StructureStage> out = new ArrayList<StructureStage>();
        if (a == null) return out;
        for (JsonElement e : a) {
            // Unlike regions, a stage entry must be an object; a bare string throws here.
            JsonObject o = e.getAsJsonObject();
            String id = requiredString(o, "id");
            // Duplicate stage ids are not rejected; stage() then returns the first one.
            if (!id.matches("[A-Za-z0-9_-]+")) throw new IllegalArgumentException("invalid stage id " + id);
            String label = stringProp(o, "label", id);
            String path = requiredString(o, "path");
            String notes = stringProp(o, "notes", "");
            out.add(new StructureStage(id, label, path, notes));
        }
        return out;
    }

    private List<String> parseStringList(JsonArray a) {
        List<String> out = new ArrayList<String>();
        if (a == null) return out;
        for (JsonElement e : a) out.add(e.getAsString());
        return out;
    }

    private String requiredString(JsonObject o, String key) {
        // A key given an explicit JSON null passes has(), but getAsString then throws, so the file
        // is still rejected.
        if (!o.has(key)) throw new IllegalArgumentException("missing " + key);
        return o.get(key).getAsString();
    }

    private String stringProp(JsonObject o, String key, String def) {
        // Tolerates a null object and falls back to def for an absent key; a value of the wrong
        // type may still throw.
        return o != null && o.has(key) ? o.get(key).getAsString() : def;
    }

    private int intProp(JsonObject o, String key, int def) {
        return o != null && o.has(key) ? o.get(key).getAsInt() : def;
    }

    public static class KnownStructure {
        public final String id;
        public final String name;
        public final String role;
        public final int dimension;
        public final BlockPos anchor;
        public final Bounds bounds;
        public final List<StructureRegion> importantRegions;
        public final List<String> protectedRegions;
        public final List<String> allowedMutations;
        public final List<StructureStage> stages;
        public final List<String> loreNotes;
        public final File sourceFile;

        public KnownStructure(String id, String name, String role, int dimension, BlockPos anchor, Bounds bounds,
                              List<StructureRegion> importantRegions, List<String> protectedRegions, List<String> allowedMutations,
                              List<StructureStage> stages, List<String> loreNotes, File sourceFile) {
            this.id = id;
            this.name = name;
            this.role = role;
            this.dimension = dimension;
            this.anchor = anchor;
            this.bounds = bounds;
            // Copying into unmodifiable lists means the parser's lists cannot change the structure
            // later and callers cannot edit it.
            this.importantRegions = Collections.unmodifiableList(new ArrayList<StructureRegion>(importantRegions));
            this.protectedRegions = Collections.unmodifiableList(new ArrayList<String>(protectedRegions));
            this.allowedMutations = Collections.unmodifiableList(new ArrayList<String>(allowedMutations));
            this.stages = Collections.unmodifiableList(new ArrayList<StructureStage>(stages));
            this.loreNotes = Collections.unmodifiableList(new ArrayList<String>(loreNotes));
            this.sourceFile = sourceFile;
        }

        /**
         * Scans in JSON order and returns null when no stage matches.
         */
        public StructureStage stage(String stageId) {
            for (StructureStage st : stages) if (st.id.equals(stageId)) return st;
            return null;
        }
    }

    public static class Bounds {
        public final int minX, minY, minZ, maxX, maxY, maxZ;
        public Bounds(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
            this.minX = minX; this.minY = minY; this.minZ = minZ;
            this.maxX = maxX; this.maxY = maxY; this.maxZ = maxZ;
        }
        /**
         * Bounds(1,2,3,4,5,6) gives "x:1..4 y:2..5 z:3..6".
         */
        public String describe() {
            return "x:" + minX + ".." + maxX + " y:" + minY + ".." + maxY + " z:" + minZ + ".." + maxZ;
        }
    }

    public static class StructureRegion {
        public final String id;
        public final String label;
        public final String notes;
        public StructureRegion(String id, String label, String notes) {
            this.id = id; this.label = label; this.notes = notes;
        }
    }

    public static class StructureStage {
        public final String id;
        public final String label;
        public final String path;
        public final String notes;
        public StructureStage(String id, String label, String path, String notes) {
            this.id = id; this.label = label; this.path = path; this.notes = notes;
        }
        /**
         * Builds a new File on each call; a relative path resolves against the process working
         * directory, not the structure directory.
         */
        public File file() { return new File(path); }
    }

    public static class StructureSelection {
        public final KnownStructure structure;
        public final StructureStage stage;
        public StructureSelection(KnownStructure structure, StructureStage stage) {
            this.structure = structure; this.stage = stage;
        }
        public String buildName() { return "structure:" + structure.id + ":" + stage.id; }
    }

    /**
     * Gives "missing", or the size in bytes followed by the 16-hex-character hash prefix, whose
     * text is "unavailable" if reading fails.
     */
    public static String fileStatus(StructureStage stage) {
        File f = stage.file();
        if (!f.exists()) return "missing";
        return f.length() + " bytes sha256:" + sha256Short(f);
    }

    /**
     * Checks run in order: unknown stage, missing file, equal hashes, then the size and hash
     * report.
     */
    public static String compare(KnownStructure s, String stageA, String stageB) {
        StructureStage a = s.stage(stageA);
        StructureStage b = s.stage(stageB);
        if (a == null || b == null) return "Unknown stage. Use /sol schematic stages " + s.id;
        File fa = a.file();
        File fb = b.file();
        if (!fa.exists() || !fb.exists()) return "Cannot compare missing stage file(s): " + a.id + "=" + fa.exists() + ", " + b.id + "=" + fb.exists();
        String ha = sha256Short(fa);
        String hb = sha256Short(fb);
        // The delta is b minus a, so stage files of 1000 and 1200 bytes report "+200"; signed also
        // writes zero as "+0".
        long delta = fb.length() - fa.length();
        // Two failed reads both hash to "unavailable", so that value is excluded here to avoid
        // reporting them as identical.
        if (ha.equals(hb) && !"unavailable".equals(ha)) return a.id + " and " + b.id + " have identical schematic hashes (" + ha + ").";
        return a.id + " -> " + b.id + ": size delta " + signed(delta) + " bytes, hash " + ha + " -> " + hb
                + ". Block-level diff compiler is not enabled in this release.";
    }

    private static String signed(long v) { return v >= 0 ? "+" + v : String.valueOf(v); }

    private static String sha256Short(File file) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] buf = new byte[8192];
            // Reads in 8 KB chunks until read returns -1, feeding each chunk to the digest;
            // try-with-resources closes the stream even on error.
            try (InputStream in = new FileInputStream(file)) {
                int r;
                while ((r = in.read(buf)) >= 0) md.update(buf, 0, r);
            }
            byte[] digest = md.digest();
            StringBuilder sb = new StringBuilder();
            // Only the first 8 digest bytes are kept, giving 16 lowercase hex characters; masking
            // with 0xFF stops sign extension, so byte -1 prints as "ff" rather than "ffffffff".
            for (int i = 0; i < digest.length && i < 8; i++) sb.append(String.format("%02x", digest[i] & 0xFF));
            return sb.toString();
        } catch (Exception e) {
            // Any failure, such as an unreadable file, gives this marker rather than an exception.
            return "unavailable";
        }
    }
}
