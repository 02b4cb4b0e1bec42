/*
 * Keeps a persistent archive as five JSON documents under an archive folder: a book index, memory
 * events, build provenance, a redstone journal and per-owner narration profiles. Each archive
 * operation re-reads its document from disk, edits the JsonObject and writes the whole document
 * back, so no archive state is cached between calls, and the instance lock serializes these
 * read-modify-write cycles. Entry ids come from a next_id counter stored in each document, and
 * entry lists are capped by dropping the oldest entries. Books are identified by a SHA-256 over
 * their raw pages, and both direct ingestion and the lore chest path use it to skip repeats; the
 * lore chest path finds a chest, scans it, then verifies it or ingests through ingestBook. The
 * stored narration profile selects the idle observation interval and prompt.
 */
package com.brisalio.archive;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.brisalio.BrisaLioMod;
import com.brisalio.entity.EntitySolOrb;
import com.brisalio.util.JsonUtil;
import com.brisalio.util.WorldContextUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.block.BlockChest;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.Blocks;
import net.minecraft.init.Items;
import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.tileentity.TileEntityChest;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.util.Constants;

/**
 * The instance monitor is what serializes each read-modify-write cycle on the archive files, since
 * every file-touching method either is synchronized or is called from one that is.
 */
public class SolArchive {
    /**
     * Caps the book preview. readBookInfo stops adding pages once the preview reaches this many
     * characters, and ingestBook cuts the stored preview to it.
     */
    private static final int BOOK_PREVIEW_CHARS = 900;
    /**
     * Entry caps for the book, memory, build and redstone files. Once a file passes its cap, trim
     * drops the oldest entries. MAX_MEMORY also limits the length of a memory message.
     */
    private static final int MAX_BOOKS = 1000;
    private static final int MAX_MEMORY = 500;
    private static final int MAX_BUILDS = 400;
    private static final int MAX_JOURNAL = 240;
    /**
     * Window in milliseconds (60 s) within which an identical redstone event is folded into the
     * previous journal entry instead of adding a new one.
     */
    private static final int REDSTONE_COLLAPSE_MS = 60000;
    /**
     * findLoreChest checks this position before any nearby search, and the "not found" messages
     * name it. A chest here is accepted without its name being checked.
     */
    private static final BlockPos DEFAULT_LORE_CHEST = new BlockPos(147, 64, 238);

    private final File archiveDir;
    private final File booksFile;
    private final File memoryFile;
    private final File buildsFile;
    private final File redstoneJournalFile;
    private final File narrationFile;

    /**
     * Only builds the file paths. No disk access happens until init or the first read.
     */
    public SolArchive(File solDir) {
        this.archiveDir = new File(solDir, "archive");
        this.booksFile = new File(archiveDir, "book_index.json");
        this.memoryFile = new File(archiveDir, "memory_index.json");
        this.buildsFile = new File(archiveDir, "build_provenance.json");
        this.redstoneJournalFile = new File(archiveDir, "redstone_journal.json");
        this.narrationFile = new File(archiveDir, "narration_profiles.json");
    }

    /**
     * Seeds each archive file with an empty base document if it is absent. Existing files, even
     * unreadable ones, are left alone here; readRoot handles them when they are next read.
     */
    public synchronized void init() {
        if (!archiveDir.exists()) {
            archiveDir.mkdirs();
        }
        writeIfMissing(booksFile, "books");
        writeIfMissing(memoryFile, "memory");
        writeIfMissing(buildsFile, "builds");
        writeIfMissing(redstoneJournalFile, "redstone_journal");
        writeIfMissing(narrationFile, "narration_profiles");
    }

    /**
     * Returns skipped for non-books, and duplicate when an entry with the same content checksum
     * exists and force is false; otherwise it appends a new entry. With force true a second entry
     * with the same checksum is added, which verifyBooks then counts as a duplicate.
     */
    public synchronized BookIngestResult ingestBook(ItemStack stack, String sourceType, @Nullable EntityPlayerMP player, @Nullable EntitySolOrb orb, boolean force) {
        if (!isBook(stack)) {
            return BookIngestResult.skipped("not a book");
        }
        BookInfo info = readBookInfo(stack);
        JsonObject root = readRoot(booksFile, "books");
        JsonArray entries = entries(root);
        JsonObject existing = findByChecksum(entries, info.checksum);
        // The duplicate check runs before nextId, so a rejected book does not consume an id.
        if (existing != null && !force) {
            return BookIngestResult.duplicate(id(existing), info.checksum);
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("id", nextId(root, "book"));
        entry.addProperty("title", info.title);
        entry.addProperty("author", info.author);
        entry.addProperty("page_count", info.pageCount);
        entry.addProperty("checksum", info.checksum);
        entry.addProperty("ingested_at", nowIso());
        entry.addProperty("ingested_at_ms", System.currentTimeMillis());
        entry.addProperty("source_type", sourceType);
        entry.addProperty("item", itemName(stack));
        entry.addProperty("malformed", info.malformed);
        entry.addProperty("preview", truncate(info.preview, BOOK_PREVIEW_CHARS));
        // Player and orb fields are added only when present, so readers of the index must treat
        // them as optional.
        if (player != null) {
            entry.addProperty("player", player.func_70005_c_());
            entry.addProperty("owner_uuid", player.func_110124_au().toString());
        }
        if (orb != null) {
            entry.addProperty("sol_uuid", orb.func_110124_au().toString());
            entry.add("sol_position", WorldContextUtil.posJson(new BlockPos(orb)));
        }
        entries.add(entry);
        // Trimming happens after the append, so the new entry always survives. With 1000 entries
        // already stored, the oldest one is removed.
        trim(entries, MAX_BOOKS);
        // nextId already advanced next_id inside root, so this single write persists both the new
        // entry and the counter.
        writeRoot(booksFile, root);
        return BookIngestResult.ingested(id(entry), info.checksum);
    }

    /**
     * Appends a memory entry. A null event type or message is stored as an empty string, and the
     * message is flattened by clean and cut to 500 characters.
     */
    public synchronized void recordMemoryEvent(@Nullable EntityPlayerMP player, @Nullable EntitySolOrb orb, String eventType, String message) {
        JsonObject root = readRoot(memoryFile, "memory");
        JsonArray entries = entries(root);
        JsonObject entry = new JsonObject();
        entry.addProperty("id", nextId(root, "memory"));
        entry.addProperty("at", nowIso());
        entry.addProperty("at_ms", System.currentTimeMillis());
        entry.addProperty("event_type", eventType == null ? "" : eventType);
        entry.addProperty("message", truncate(message == null ? "" : message, MAX_MEMORY));
        entry.addProperty("daemon_side", true);
        if (player != null) {
            entry.addProperty("player", player.func_70005_c_());
            entry.addProperty("owner_uuid", player.func_110124_au().toString());
        }
        if (orb != null) {
            entry.addProperty("sol_uuid", orb.func_110124_au().toString());
            entry.add("sol_position", WorldContextUtil.posJson(new BlockPos(orb)));
        }
        entries.add(entry);
        trim(entries, MAX_MEMORY);
        writeRoot(memoryFile, root);
    }

    /**
     * Records a new build with status started and returns its id, which updateBuildStatus needs
     * later. player must be non-null because its fields are read unconditionally.
     */
    public synchronized String recordBuildStarted(WorldServer world, EntityPlayerMP player, @Nullable EntitySolOrb orb, String blueprintName, BlockPos origin, int rotation, String style, boolean temporary, int lifetimeTicks, String actionJson) {
        JsonObject root = readRoot(buildsFile, "builds");
        JsonArray entries = entries(root);
        JsonObject entry = new JsonObject();
        entry.addProperty("id", nextId(root, "build"));
        entry.addProperty("status", "started");
        entry.addProperty("blueprint", blueprintName);
        // A null or blank style is stored as bottom_up. The fallback checksum string below still
        // uses the raw style.
        entry.addProperty("prompt_or_preset", style == null || style.trim().isEmpty() ? "bottom_up" : style);
        entry.addProperty("timestamp", nowIso());
        entry.addProperty("timestamp_ms", System.currentTimeMillis());
        entry.addProperty("world_time", world.func_82737_E());
        entry.addProperty("requesting_player", player.func_70005_c_());
        entry.addProperty("requesting_player_uuid", player.func_110124_au().toString());
        entry.add("position", WorldContextUtil.posJson(origin));
        entry.addProperty("rotation", rotation);
        entry.addProperty("temporary", temporary);
        entry.addProperty("lifetime_ticks", lifetimeTicks);
        // Expiry is the current world time plus the lifetime, with at least one tick: a lifetime
        // of 0 or -5 gives world time + 1.
        if (temporary) {
            entry.addProperty("expires_world_time", world.func_82737_E() + Math.max(1, lifetimeTicks));
        }
        if (orb != null) {
            entry.addProperty("sol_uuid", orb.func_110124_au().toString());
        }
        // Without actionJson, a pipe-joined key is built from the call arguments
        // (blueprint|origin|rotation|style|temporary|lifetimeTicks), so identical requests hash to
        // the same checksum.
        String action = actionJson == null || actionJson.trim().isEmpty() ? blueprintName + "|" + origin + "|" + rotation + "|" + style + "|" + temporary + "|" + lifetimeTicks : actionJson;
        entry.addProperty("action_json_checksum", sha256(action));
        entries.add(entry);
        trim(entries, MAX_BUILDS);
        writeRoot(buildsFile, root);
        return id(entry);
    }

    /**
     * Overwrites the status and block counters on an existing build entry. A blank id, or an id no
     * longer in the file (for example trimmed away), returns without writing.
     */
    public synchronized void updateBuildStatus(String id, String status, int placed, int restored, int skipped) {
        if (id == null || id.trim().isEmpty()) {
            return;
        }
        JsonObject root = readRoot(buildsFile, "builds");
        JsonObject entry = findById(entries(root), id);
        if (entry == null) {
            return;
        }
        entry.addProperty("status", status);
        entry.addProperty("updated_at", nowIso());
        entry.addProperty("placed_blocks", placed);
        entry.addProperty("restored_blocks", restored);
        entry.addProperty("skipped_restore_blocks", skipped);
        writeRoot(buildsFile, root);
    }

    /**
     * Adds a journal entry for a player redstone action, or bumps repeat_count on the last entry
     * when that entry describes the same event.
     */
    public synchronized void recordRedstoneEvent(EntityPlayerMP player, @Nullable EntitySolOrb orb, String action, String blockName, String state, BlockPos pos) {
        JsonObject root = readRoot(redstoneJournalFile, "redstone_journal");
        JsonArray entries = entries(root);
        long now = System.currentTimeMillis();
        // Only the newest entry is compared, so an unrelated event in between starts a new entry
        // even inside the time window.
        JsonObject last = entries.size() == 0 ? null : entries.get(entries.size() - 1).getAsJsonObject();
        // The gap is measured from last_at_ms, falling back to at_ms and then to now (a gap of 0).
        // Example: a first event at 1000 ms and the same event at 50000 ms (gap 49000) give
        // repeat_count 2 and last_at_ms 50000. Another at 105000 ms has a gap of 55000 and folds
        // in again, so the window slides with each repeat.
        if (last != null && same(last, "action", action) && same(last, "block", blockName) && same(last, "state", state)
            && posEquals(last.getAsJsonObject("position"), pos) && (now - longValue(last, "last_at_ms", longValue(last, "at_ms", now))) <= REDSTONE_COLLAPSE_MS) {
            last.addProperty("repeat_count", intValue(last, "repeat_count", 1) + 1);
            last.addProperty("last_at", nowIso());
            last.addProperty("last_at_ms", now);
            // The merge path writes and returns without calling nextId, so no id is consumed.
            writeRoot(redstoneJournalFile, root);
            return;
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("id", nextId(root, "redstone"));
        entry.addProperty("at", nowIso());
        entry.addProperty("at_ms", now);
        entry.addProperty("player", player.func_70005_c_());
        entry.addProperty("player_uuid", player.func_110124_au().toString());
        entry.addProperty("action", action);
        entry.addProperty("block", blockName);
        entry.addProperty("state", state);
        entry.addProperty("repeat_count", 1);
        entry.add("position", WorldContextUtil.posJson(pos));
        if (orb != null) {
            entry.addProperty("sol_uuid", orb.func_110124_au().toString());
            entry.add("sol_position", WorldContextUtil.posJson(new BlockPos(orb)));
        }
        entries.add(entry);
        trim(entries, MAX_JOURNAL);
        writeRoot(redstoneJournalFile, root);
    }

    /**
     * A missing or JSON-null profile gives normal. Stored values pass through normalizeProfile
     * again, so an unknown stored string also reads as normal.
     */
    public synchronized String narrationProfile(UUID ownerUuid) {
        JsonObject root = readRoot(narrationFile, "narration_profiles");
        JsonObject profiles = object(root, "profiles");
        String key = ownerUuid.toString();
        if (!profiles.has(key) || profiles.get(key).isJsonNull()) {
            return "normal";
        }
        return normalizeProfile(profiles.get(key).getAsString());
    }

    /**
     * Unknown or blank profile names are saved as normal. Keys are the owner UUID string, so each
     * owner has at most one stored profile.
     */
    public synchronized void setNarrationProfile(UUID ownerUuid, String profile) {
        JsonObject root = readRoot(narrationFile, "narration_profiles");
        JsonObject profiles = object(root, "profiles");
        profiles.addProperty(ownerUuid.toString(), normalizeProfile(profile));
        root.add("profiles", profiles);
        root.addProperty("updated_at", nowIso());
        writeRoot(narrationFile, root);
    }

    /**
     * Not synchronized itself; narrationProfile takes the lock. Each profile scales the base and
     * applies a floor. A base of 1200 gives quiet 4800, cinematic 600, deranged 300 and normal
     * 1200, while a base of 200 gives 3600, 300, 120 and 600.
     */
    public int idleObservationIntervalTicks(UUID ownerUuid, int baseInterval) {
        String profile = narrationProfile(ownerUuid);
        if ("quiet".equals(profile)) {
            return Math.max(baseInterval * 4, 3600);
        }
        if ("cinematic".equals(profile)) {
            return Math.max(baseInterval / 2, 300);
        }
        if ("deranged".equals(profile)) {
            return Math.max(baseInterval / 4, 120);
        }
        return Math.max(baseInterval, 600);
    }

    /**
     * Picks the narration instruction for the owner's profile. Any profile other than the three
     * named ones falls through to the final line.
     */
    public String idleObservationPrompt(UUID ownerUuid) {
        String profile = narrationProfile(ownerUuid);
        if ("quiet".equals(profile)) {
            return "Describe only important immediate scene changes in one restrained line.";
        }
        if ("cinematic".equals(profile)) {
            return "Describe the immediate scene cinematically using nearby entities, blocks, light, and motion.";
        }
        if ("deranged".equals(profile)) {
            return "Describe the immediate scene as lore-heavy unstable archive narration, but keep it concise and non-repeating.";
        }
        return "Describe the immediate scene ominously using nearby entities and nearby blocks.";
    }

    /**
     * Formats up to limit entries newest first, one line each; a limit below 1 is raised to 1. A
     * type other than the four handled names still loads a file through fileFor but adds no lines.
     */
    public synchronized List<String> listEntries(String type, int limit) {
        JsonArray array = entries(readRoot(fileFor(type), type));
        List<String> lines = new ArrayList<>();
        for (int i = array.size() - 1; i >= 0 && lines.size() < Math.max(1, limit); i--) {
            JsonObject entry = array.get(i).getAsJsonObject();
            if ("books".equals(type)) {
                lines.add(id(entry) + " " + get(entry, "title") + " by " + get(entry, "author") + " pages=" + intValue(entry, "page_count", 0) + " source=" + get(entry, "source_type"));
            } else if ("memory".equals(type)) {
                lines.add(id(entry) + " " + get(entry, "event_type") + " " + truncate(get(entry, "message"), 72));
            } else if ("builds".equals(type)) {
                lines.add(id(entry) + " " + get(entry, "status") + " " + get(entry, "blueprint") + " at " + formatPos(entry.getAsJsonObject("position")));
            } else if ("redstone_journal".equals(type)) {
                lines.add(id(entry) + " " + get(entry, "action") + " " + get(entry, "block") + " " + get(entry, "state") + " x" + intValue(entry, "repeat_count", 1));
            }
        }
        return lines;
    }

    /**
     * Dumps every field of the matching entry as key: JSON text, so string values appear in
     * quotes. An unknown id yields one "No entry found" line.
     */
    public synchronized List<String> showEntry(String type, String id) {
        JsonObject entry = findById(entries(readRoot(fileFor(type), type)), id);
        List<String> lines = new ArrayList<>();
        if (entry == null) {
            lines.add("No entry found for " + id + ".");
            return lines;
        }
        for (Map.Entry<String, JsonElement> field : entry.entrySet()) {
            lines.add(field.getKey() + ": " + field.getValue().toString());
        }
        return lines;
    }

    /**
     * Removes the first entry with this id and writes only when one was found. next_id is not
     * lowered, so the removed id is never handed out again.
     */
    public synchronized boolean forgetEntry(String type, String id) {
        JsonObject root = readRoot(fileFor(type), type);
        JsonArray array = entries(root);
        for (int i = 0; i < array.size(); i++) {
            if (id(array.get(i).getAsJsonObject()).equals(id)) {
                array.remove(i);
                writeRoot(fileFor(type), root);
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the current memory document, including next_id, to a new file named memory_export_
     * plus a UTC timestamp in the archive folder, and returns that file.
     */
    public synchronized File exportMemory() {
        JsonObject root = readRoot(memoryFile, "memory");
        File export = new File(archiveDir, "memory_export_" + timestampForFile() + ".json");
        writeRoot(export, root);
        return export;
    }

    /**
     * Scans the index once. A checksum counts as a duplicate when it is empty or already seen, so
     * three entries sharing one checksum add 2. A title equal to the Untitled default from
     * readBookInfo counts as missing.
     */
    public synchronized List<String> verifyBooks() {
        JsonArray array = entries(readRoot(booksFile, "books"));
        List<String> lines = new ArrayList<>();
        Set<String> checksums = new HashSet<>();
        int duplicates = 0;
        int malformed = 0;
        int missingTitle = 0;
        for (int i = 0; i < array.size(); i++) {
            JsonObject entry = array.get(i).getAsJsonObject();
            String checksum = get(entry, "checksum");
            if (checksum.isEmpty() || checksums.contains(checksum)) {
                duplicates++;
            }
            checksums.add(checksum);
            if (boolValue(entry, "malformed", false)) {
                malformed++;
            }
            if (get(entry, "title").isEmpty() || "Untitled".equals(get(entry, "title"))) {
                missingTitle++;
            }
        }
        lines.add("Book entries=" + array.size() + ", duplicate checksums=" + duplicates + ", malformed=" + malformed + ", missing/untitled titles=" + missingTitle + ".");
        return lines;
    }

    /**
     * Applies the verifyBooks idea to ids: an empty id or a repeat of an earlier id each adds one,
     * so the ids a, a and empty give 2.
     */
    public synchronized List<String> verifyGeneric(String type) {
        JsonArray array = entries(readRoot(fileFor(type), type));
        List<String> lines = new ArrayList<>();
        int missingIds = 0;
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < array.size(); i++) {
            String id = id(array.get(i).getAsJsonObject());
            if (id.isEmpty() || ids.contains(id)) {
                missingIds++;
            }
            ids.add(id);
        }
        lines.add(type + " entries=" + array.size() + ", missing/duplicate ids=" + missingIds + ".");
        return lines;
    }

    /**
     * Picks a position with chooseLoreChestPos and sets a block there. The name given to the chest
     * tile is the exact string findLoreChest matches during its nearby search. Nothing is written
     * to the archive files.
     */
    public synchronized LoreChestResult createLoreChest(EntityPlayerMP player, @Nullable EntitySolOrb orb) {
        WorldServer world = (WorldServer) player.field_70170_p;
        BlockPos pos = chooseLoreChestPos(world, player, orb);
        if (pos == null) {
            return LoreChestResult.fail("No safe nearby position for a lore chest.");
        }
        world.func_180501_a(pos, Blocks.field_150486_ae.func_176223_P(), 3);
        TileEntity tile = world.func_175625_s(pos);
        if (tile instanceof TileEntityChest) {
            ((TileEntityChest) tile).func_190575_a("Sol Lore Chest");
        }
        return LoreChestResult.ok(pos, "Sol Lore Chest initialized at " + formatBlockPos(pos) + ".");
    }

    /**
     * Finds the lore chest and collects, slot by slot, the stacks whose item is
     * Items.field_151164_bB, with one summary line for each. Empty slots and other items are
     * skipped.
     */
    public synchronized LoreChestScan scanLoreChest(EntityPlayerMP player) {
        IInventory chest = findLoreChest((WorldServer) player.field_70170_p, player.func_180425_c());
        if (chest == null) {
            return LoreChestScan.missing();
        }
        List<String> lines = new ArrayList<>();
        List<ItemStack> books = new ArrayList<>();
        for (int slot = 0; slot < chest.func_70302_i_(); slot++) {
            ItemStack stack = chest.func_70301_a(slot);
            if (!stack.func_190926_b() && stack.func_77973_b() == Items.field_151164_bB) {
                BookInfo info = readBookInfo(stack);
                books.add(stack.func_77946_l());
                lines.add("slot " + slot + ": " + info.title + " by " + info.author + " pages=" + info.pageCount + (info.malformed ? " malformed" : ""));
            }
        }
        return new LoreChestScan(chest, books, lines);
    }

    /**
     * Counts problems among the scanned books. Titles are compared lower-cased, so "Lore" and
     * "lore" clash. A volume has low density when words per page, by integer division, is below
     * 10: 25 words over 3 pages gives 8.
     */
    public synchronized List<String> verifyLoreChest(EntityPlayerMP player) {
        LoreChestScan scan = scanLoreChest(player);
        List<String> lines = new ArrayList<>();
        if (scan.chest == null) {
            lines.add("No Sol Lore Chest found nearby or at default " + formatBlockPos(DEFAULT_LORE_CHEST) + ".");
            return lines;
        }
        int malformed = 0;
        int duplicateVolumes = 0;
        int lowDensity = 0;
        int missingTitles = 0;
        Set<String> titles = new HashSet<>();
        for (ItemStack stack : scan.books) {
            BookInfo info = readBookInfo(stack);
            if (info.malformed) malformed++;
            if (info.title.isEmpty() || "Untitled".equals(info.title)) missingTitles++;
            String key = info.title.toLowerCase();
            if (titles.contains(key)) duplicateVolumes++;
            titles.add(key);
            if (info.pageCount > 0 && (info.wordCount / Math.max(1, info.pageCount)) < 10) lowDensity++;
        }
        lines.add("Lore chest books=" + scan.books.size() + ", malformed=" + malformed + ", duplicate titles=" + duplicateVolumes + ", missing titles=" + missingTitles + ", low-density volumes=" + lowDensity + ".");
        return lines;
    }

    /**
     * Feeds each scanned book through ingestBook with force false, so books already indexed count
     * as duplicates rather than new entries. The daemon is notified only for new ingests, and only
     * when BrisaLioMod.daemonClient is set. ingestBook and scanLoreChest are synchronized too, and
     * Java monitors are re-entrant, so the nested calls do not block.
     */
    public synchronized List<String> ingestLoreChest(EntityPlayerMP player, @Nullable EntitySolOrb orb) {
        LoreChestScan scan = scanLoreChest(player);
        List<String> lines = new ArrayList<>();
        if (scan.chest == null) {
            lines.add("No Sol Lore Chest found nearby or at default " + formatBlockPos(DEFAULT_LORE_CHEST) + ".");
            return lines;
        }
        int ingested = 0;
        int duplicates = 0;
        int malformed = 0;
        for (ItemStack stack : scan.books) {
            BookIngestResult result = ingestBook(stack, "lore chest book", player, orb, false);
            if (result.ingested) {
                ingested++;
                if (BrisaLioMod.daemonClient != null) {
                    BrisaLioMod.daemonClient.sendEvent(player, orb, "book_ingested", daemonBookSummary(stack, "lore chest book"));
                }
            } else if (result.duplicate) {
                duplicates++;
            }
            // Malformed is counted for every scanned book, duplicates included, independent of the
            // ingest outcome.
            if (readBookInfo(stack).malformed) malformed++;
        }
        lines.add("Lore chest ingest complete: ingested=" + ingested + ", duplicates=" + duplicates + ", malformed=" + malformed + ".");
        return lines;
    }

    /**
     * Builds the event text sent to the daemon. The preview is recomputed from the stack and cut
     * to 1000 characters, more than the 900 kept in the index.
     */
    public String daemonBookSummary(ItemStack stack, String sourceType) {
        BookInfo info = readBookInfo(stack);
        return "Archive ingest source=" + sourceType + ". Title: " + info.title + ". Author: " + info.author
                + ". Pages: " + info.pageCount + ". Checksum: " + info.checksum + ". Text: " + truncate(info.preview, 1000);
    }

    /**
     * The base comes from the orb only when the orb exists and its field_71093_bK equals the
     * player's. Otherwise the base is the player's position offset by 2 along the player's facing
     * value.
     */
    private BlockPos chooseLoreChestPos(WorldServer world, EntityPlayerMP player, @Nullable EntitySolOrb orb) {
        BlockPos base = orb != null && orb.field_71093_bK == player.field_71093_bK
                ? new BlockPos(orb).func_177977_b()
                : player.func_180425_c().func_177967_a(player.func_174811_aO(), 2);
        // Rings grow from the base up to radius 3 on the same y level, and each radius rescans its
        // inner squares. At most 1+9+25+49 = 84 checks run before null is returned. The first
        // square, in x then z order, that passes both world checks wins.
        for (int radius = 0; radius <= 3; radius++) {
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    BlockPos pos = base.func_177982_a(x, 0, z);
                    if (world.func_175623_d(pos) && world.func_180495_p(pos.func_177977_b()).isSideSolid(world, pos.func_177977_b(), EnumFacing.UP)) {
                        return pos;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The default position wins when its block is a BlockChest and its tile is an IInventory, with
     * no name check. Otherwise every position in a 17x17x7 box around near (2023 positions) where
     * func_175667_e holds is tried, and only a TileEntityChest whose func_70005_c_ equals the lore
     * chest name matches. Returns null when neither search finds one.
     */
    @Nullable
    private IInventory findLoreChest(WorldServer world, BlockPos near) {
        if (world.func_175667_e(DEFAULT_LORE_CHEST) && world.func_180495_p(DEFAULT_LORE_CHEST).func_177230_c() instanceof BlockChest) {
            TileEntity tile = world.func_175625_s(DEFAULT_LORE_CHEST);
            if (tile instanceof IInventory) return (IInventory) tile;
        }
        for (int y = -3; y <= 3; y++) {
            for (int x = -8; x <= 8; x++) {
                for (int z = -8; z <= 8; z++) {
                    BlockPos pos = near.func_177982_a(x, y, z);
                    if (!world.func_175667_e(pos) || !(world.func_180495_p(pos).func_177230_c() instanceof BlockChest)) {
                        continue;
                    }
                    TileEntity tile = world.func_175625_s(pos);
                    if (tile instanceof TileEntityChest && "Sol Lore Chest".equals(((TileEntityChest) tile).func_70005_c_())) return (IInventory) tile;
                }
            }
        }
        return null;
    }

    /**
     * Reads the title, author and pages from the stack's tag. The checksum hashes the raw page
     * strings joined with newlines, before parsing, so any change in a page gives a new checksum.
     * A book with no pages hashes the item name, title and author instead, so two blank books with
     * the same title and author share a checksum.
     */
    private BookInfo readBookInfo(ItemStack stack) {
        BookInfo info = new BookInfo();
        // This default title is what verifyBooks and verifyLoreChest treat as missing.
        info.title = "Untitled";
        info.author = "";
        StringBuilder checksumText = new StringBuilder();
        StringBuilder preview = new StringBuilder();
        NBTTagCompound tag = stack.func_77978_p();
        if (tag != null) {
            if (tag.func_74764_b("title")) {
                info.title = clean(tag.func_74779_i("title"));
            }
            if (tag.func_74764_b("author")) {
                info.author = clean(tag.func_74779_i("author"));
            }
            if (tag.func_150297_b("pages", Constants.NBT.TAG_LIST)) {
                NBTTagList pages = tag.func_150295_c("pages", Constants.NBT.TAG_STRING);
                info.pageCount = pages.func_74745_c();
                for (int i = 0; i < pages.func_74745_c(); i++) {
                    String raw = pages.func_150307_f(i);
                    checksumText.append(raw).append('\n');
                    PageResult page = parsePage(raw);
                    // One unparseable page marks the whole book malformed, but its raw text still
                    // counts toward the words and the preview.
                    if (!page.valid) {
                        info.malformed = true;
                    }
                    info.wordCount += countWords(page.text);
                    // The length check runs before the append, so one long page can push the
                    // preview past 900 characters. Callers truncate afterwards.
                    if (preview.length() < BOOK_PREVIEW_CHARS) {
                        preview.append("Page ").append(i + 1).append(": ").append(page.text).append(' ');
                    }
                }
            }
        }
        if (info.pageCount == 0) {
            checksumText.append(itemName(stack)).append('|').append(info.title).append('|').append(info.author);
        }
        info.preview = clean(preview.toString());
        info.checksum = sha256(checksumText.toString());
        return info;
    }

    /**
     * Blank or null pages count as valid with empty text. A page that parses to a component yields
     * its func_150260_c text. A null result from the parser also keeps the raw string, marked
     * invalid.
     */
    private PageResult parsePage(String raw) {
        if (raw == null || raw.trim().isEmpty()) {
            return new PageResult("", true);
        }
        try {
            ITextComponent component = ITextComponent.Serializer.func_150699_a(raw);
            if (component != null) {
                return new PageResult(component.func_150260_c(), true);
            }
        } catch (RuntimeException ignored) {
            // Not a JSON text component: fall through and keep the raw text, flagged as malformed.
        }
        return new PageResult(raw, false);
    }

    /**
     * Accepts a non-null, non-empty stack whose item is one of four Items fields. Anything else
     * makes ingestBook return skipped.
     */
    private boolean isBook(ItemStack stack) {
        return stack != null
                && !stack.func_190926_b()
                && (stack.func_77973_b() == Items.field_151122_aG
                || stack.func_77973_b() == Items.field_151164_bB
                || stack.func_77973_b() == Items.field_151099_bA
                || stack.func_77973_b() == Items.field_151134_bR);
    }

    /**
     * Loads a document and repairs it as needed. A JSON object without entries is returned
     * unchanged when it is the narration type or has profiles; other objects get an empty entries
     * array added in memory. A missing, null or non-object document falls through and is replaced
     * on disk by a fresh base root, which is also what the caller gets, so reading a missing file
     * creates it.
     */
    private JsonObject readRoot(File file, String type) {
        try {
            JsonElement element = JsonUtil.readJson(file);
            if (element != null && element.isJsonObject()) {
                JsonObject object = element.getAsJsonObject();
                if (!object.has("entries") && ("narration_profiles".equals(type) || object.has("profiles"))) {
                    return object;
                }
                if (!object.has("entries")) {
                    object.add("entries", new JsonArray());
                }
                return object;
            }
        } catch (Exception e) {
            BrisaLioMod.logger.warn("Could not read Sol archive file {}", file, e);
            // An unreadable file is kept beside the new one (as <name>.unreadable-<time>), not overwritten.
            file.renameTo(new File(file.getPath() + ".unreadable-" + System.currentTimeMillis()));
        }
        JsonObject root = baseRoot(type);
        writeRoot(file, root);
        return root;
    }

    /**
     * New documents start at next_id 1. Narration documents hold a profiles object, all others an
     * entries array.
     */
    private JsonObject baseRoot(String type) {
        JsonObject root = new JsonObject();
        root.addProperty("schema_version", 1);
        root.addProperty("archive_version", "0.2.0");
        root.addProperty("type", type);
        root.addProperty("next_id", 1);
        if ("narration_profiles".equals(type)) {
            root.add("profiles", new JsonObject());
        } else {
            root.add("entries", new JsonArray());
        }
        return root;
    }

    /**
     * Only creates files: an existing file is never touched here, whatever its contents.
     */
    private void writeIfMissing(File file, String type) {
        if (file.exists()) {
            return;
        }
        writeRoot(file, baseRoot(type));
    }

    /**
     * Rewrites the whole file in UTF-8 with a trailing newline, creating parent folders first. IO
     * errors are only logged, so callers continue, and the change then exists only in their
     * in-memory copy, which the next read replaces.
     */
    private void writeRoot(File file, JsonObject root) {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            JsonUtil.GSON.toJson(root, writer);
            writer.write('\n');
        } catch (IOException e) {
            BrisaLioMod.logger.warn("Could not write Sol archive file {}", file, e);
        }
    }

    /**
     * Replaces a missing or non-array entries value with an empty array inside root, so the
     * caller's next writeRoot saves the repair.
     */
    private JsonArray entries(JsonObject root) {
        if (!root.has("entries") || !root.get("entries").isJsonArray()) {
            root.add("entries", new JsonArray());
        }
        return root.getAsJsonArray("entries");
    }

    /**
     * Same repair as entries, for object values such as profiles. The returned object is the one
     * stored in root, so edits to it are saved with root.
     */
    private JsonObject object(JsonObject root, String key) {
        if (!root.has(key) || !root.get(key).isJsonObject()) {
            root.add(key, new JsonObject());
        }
        return root.getAsJsonObject(key);
    }

    /**
     * Returns prefix-N for the current next_id and stores N+1 in root; next_id 7 gives book-7 and
     * leaves 8. The counter reaches disk only when the caller writes root, and it never decreases,
     * so ids are not reused after trim or forgetEntry.
     */
    private String nextId(JsonObject root, String prefix) {
        int next = root.has("next_id") ? root.get("next_id").getAsInt() : 1;
        root.addProperty("next_id", next + 1);
        return prefix + "-" + next;
    }

    /**
     * Maps an entry type to its file. Any other name, including narration_profiles, resolves to
     * the memory file.
     */
    private File fileFor(String type) {
        if ("books".equals(type)) {
            return booksFile;
        }
        if ("memory".equals(type)) {
            return memoryFile;
        }
        if ("builds".equals(type)) {
            return buildsFile;
        }
        if ("redstone_journal".equals(type)) {
            return redstoneJournalFile;
        }
        return memoryFile;
    }

    /**
     * Returns the first entry with an equal checksum, or null.
     */
    @Nullable
    private JsonObject findByChecksum(JsonArray entries, String checksum) {
        for (int i = 0; i < entries.size(); i++) {
            JsonObject entry = entries.get(i).getAsJsonObject();
            if (checksum.equals(get(entry, "checksum"))) {
                return entry;
            }
        }
        return null;
    }

    @Nullable
    private JsonObject findById(JsonArray entries, String id) {
        for (int i = 0; i < entries.size(); i++) {
            JsonObject entry = entries.get(i).getAsJsonObject();
            if (id(entry).equals(id)) {
                return entry;
            }
        }
        return null;
    }

    private String id(JsonObject entry) {
        return get(entry, "id");
    }

    /**
     * Returns an empty string for a null object, an absent key or a JSON null, so missing ids and
     * checksums compare as empty.
     */
    private String get(JsonObject object, String key) {
        if (object == null || !object.has(key) || object.get(key).isJsonNull()) {
            return "";
        }
        return object.get(key).getAsString();
    }

    /**
     * Returns fallback when the key is absent or its value cannot be read as an int, because the
     * RuntimeException from Gson is swallowed.
     */
    private int intValue(JsonObject object, String key, int fallback) {
        try {
            return object.has(key) ? object.get(key).getAsInt() : fallback;
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    /**
     * Same fallback rules as intValue, for long values such as timestamps.
     */
    private long longValue(JsonObject object, String key, long fallback) {
        try {
            return object.has(key) ? object.get(key).getAsLong() : fallback;
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    /**
     * Same fallback rules as intValue, for booleans such as malformed.
     */
    private boolean boolValue(JsonObject object, String key, boolean fallback) {
        try {
            return object.has(key) ? object.get(key).getAsBoolean() : fallback;
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    /**
     * A null value is compared as an empty string, so it matches an absent or JSON-null field.
     */
    private boolean same(JsonObject object, String key, String value) {
        return get(object, key).equals(value == null ? "" : value);
    }

    /**
     * Compares the stored x, y and z with pos. A missing position object gives false, and a
     * missing coordinate falls back to Integer.MIN_VALUE.
     */
    private boolean posEquals(JsonObject object, BlockPos pos) {
        return object != null
                && intValue(object, "x", Integer.MIN_VALUE) == pos.func_177958_n()
                && intValue(object, "y", Integer.MIN_VALUE) == pos.func_177956_o()
                && intValue(object, "z", Integer.MIN_VALUE) == pos.func_177952_p();
    }

    /**
     * Drops entries from the front, where the oldest appended entries sit, until the size is at
     * most max. With 241 entries and max 240, the entry at index 0 is removed.
     */
    private void trim(JsonArray array, int max) {
        while (array.size() > max) {
            array.remove(0);
        }
    }

    /**
     * Trims and lower-cases, so " Quiet " becomes quiet. Null, blank or any other name becomes
     * normal.
     */
    private String normalizeProfile(String raw) {
        String value = raw == null ? "" : raw.trim().toLowerCase();
        if ("quiet".equals(value) || "cinematic".equals(value) || "deranged".equals(value)) {
            return value;
        }
        return "normal";
    }

    /**
     * Returns the SHA-256 digest of the UTF-8 bytes as 64 lowercase hex characters; null is hashed
     * as an empty string. A JVM without SHA-256 raises IllegalStateException.
     */
    private String sha256(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : hash) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Gives UTC time to the second with a literal Z suffix. Creating a SimpleDateFormat per call
     * means no formatter instance is shared, since that class is not thread-safe.
     */
    private String nowIso() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /**
     * Compact UTC stamp, to the second, used in export file names.
     */
    private String timestampForFile() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd-HHmmss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /**
     * Replaces newline, carriage return and tab with spaces and trims the ends, while inner runs
     * of spaces are kept. Null becomes empty.
     */
    private String clean(String text) {
        return text == null ? "" : text.replace('\n', ' ').replace('\r', ' ').replace('\t', ' ').trim();
    }

    /**
     * Cleans first, then keeps at most max characters: a 100-character message with max 72 keeps
     * its first 72.
     */
    private String truncate(String text, int max) {
        String clean = clean(text);
        return clean.length() <= max ? clean : clean.substring(0, max);
    }

    /**
     * Counts whitespace-separated tokens after cleaning, so "  a  b " gives 2. Blank text gives 0
     * rather than the 1 that split would return.
     */
    private int countWords(String text) {
        String clean = clean(text);
        return clean.isEmpty() ? 0 : clean.split("\\s+").length;
    }

    /**
     * Gives the registry name of the stack's item, or minecraft:air for a null or empty stack or
     * one whose item has no registry name.
     */
    private String itemName(ItemStack stack) {
        return stack == null || stack.func_190926_b() || stack.func_77973_b().getRegistryName() == null
                ? "minecraft:air"
                : stack.func_77973_b().getRegistryName().toString();
    }

    /**
     * Prints space-separated coordinates for list lines. A null position prints unknown, and a
     * missing coordinate prints 0.
     */
    private String formatPos(JsonObject pos) {
        if (pos == null) {
            return "unknown";
        }
        return intValue(pos, "x", 0) + " " + intValue(pos, "y", 0) + " " + intValue(pos, "z", 0);
    }

    private String formatBlockPos(BlockPos pos) {
        return pos.func_177958_n() + " " + pos.func_177956_o() + " " + pos.func_177952_p();
    }

    /**
     * Mutable result of readBookInfo. pageCount, wordCount and malformed start at the Java
     * defaults 0 and false and are filled in while pages are read.
     */
    private static final class BookInfo {
        private String title;
        private String author;
        private int pageCount;
        private int wordCount;
        private String checksum;
        private String preview;
        private boolean malformed;
    }

    /**
     * Text taken from one page, and whether that page parsed as a text component.
     */
    private static final class PageResult {
        private final String text;
        private final boolean valid;

        private PageResult(String text, boolean valid) {
            this.text = text;
            this.valid = valid;
        }
    }

    /**
     * Outcome of ingestBook. ingested and duplicate are never both true, and a skipped result has
     * both false with an empty id and checksum.
     */
    public static final class BookIngestResult {
        public final boolean ingested;
        public final boolean duplicate;
        public final String id;
        public final String checksum;
        public final String message;

        private BookIngestResult(boolean ingested, boolean duplicate, String id, String checksum, String message) {
            this.ingested = ingested;
            this.duplicate = duplicate;
            this.id = id;
            this.checksum = checksum;
            this.message = message;
        }

        private static BookIngestResult ingested(String id, String checksum) {
            return new BookIngestResult(true, false, id, checksum, "ingested");
        }

        private static BookIngestResult duplicate(String id, String checksum) {
            return new BookIngestResult(false, true, id, checksum, "duplicate of " + id);
        }

        private static BookIngestResult skipped(String message) {
            return new BookIngestResult(false, false, "", "", message);
        }
    }

    /**
     * Outcome of createLoreChest. pos is null on failure.
     */
    public static final class LoreChestResult {
        public final boolean ok;
        public final BlockPos pos;
        public final String message;

        private LoreChestResult(boolean ok, BlockPos pos, String message) {
            this.ok = ok;
            this.pos = pos;
            this.message = message;
        }

        private static LoreChestResult ok(BlockPos pos, String message) {
            return new LoreChestResult(true, pos, message);
        }

        private static LoreChestResult fail(String message) {
            return new LoreChestResult(false, null, message);
        }
    }

    /**
     * Result of scanLoreChest. chest is null when no lore chest was found, and callers test that
     * before using books.
     */
    public static final class LoreChestScan {
        public final IInventory chest;
        public final List<ItemStack> books;
        public final List<String> lines;

        private LoreChestScan(IInventory chest, List<ItemStack> books, List<String> lines) {
            this.chest = chest;
            this.books = books;
            this.lines = lines;
        }

        private static LoreChestScan missing() {
            return new LoreChestScan(null, new ArrayList<ItemStack>(), new ArrayList<String>());
        }
    }
}
