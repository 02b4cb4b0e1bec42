/*
 * Saves a generated structure plan to disk as two files that share one id: a compressed NBT
 * schematic in the classic Alpha layout and a JSON metadata record. recordAttempt builds the id
 * from the local time and a cleaned-up plan name. It writes the schematic first, then the JSON
 * with status "planned", and returns the id, or an empty string on any failure. updateStatus later
 * rewrites the status fields of that JSON and ignores an empty id, so a failed recordAttempt
 * result can be passed straight to it. Both public methods are synchronized on the class, so their
 * file writes never interleave.
 */
package com.brisalio.structure;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brisalio.BrisaLioMod;
import com.brisalio.entity.EntitySolOrb;
import com.brisalio.util.JsonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import net.minecraft.block.Block;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.WorldServer;

public final class SolGeneratedDesignArchive {
    private SolGeneratedDesignArchive() {}

    /**
     * Returns "" if the directory cannot be created or if any write throws. Because the schematic
     * is written before the JSON, a schematic failure such as an empty plan leaves no JSON behind.
     */
    public static synchronized String recordAttempt(File dir, SolGeneratedStructurePlan plan,
            WorldServer world, EntityPlayerMP player, EntitySolOrb orb, boolean permanent) {
        if (!dir.exists() && !dir.mkdirs()) {
            BrisaLioMod.logger.warn("Could not create generated design archive {}", dir);
            return "";
        }
        // For example, a plan named "Sun Tower!" yields an id of
        // "<yyyyMMdd-HHmmss-SSS>-sun_tower", and both files take that stem.
        String id = timestamp() + "-" + safeName(plan.name);
        File json = new File(dir, id + ".json");
        File schematic = new File(dir, id + ".schematic");
        try {
            writeSchematic(schematic, plan);
            JsonObject meta = metadata(id, plan, world, player, orb, permanent, schematic.getName());
            writeJson(json, meta);
            BrisaLioMod.logger.info("Generated design archived: {} and {}", json.getName(), schematic.getName());
            return id;
        } catch (Exception e) {
            BrisaLioMod.logger.warn("Could not archive generated design {}", id, e);
            return "";
        }
    }

    /**
     * Reads the existing JSON, then overwrites status, statusDetail (null becomes "") and
     * updatedAt, and writes the whole object back. A missing or unreadable file is logged and not
     * thrown.
     */
    public static synchronized void updateStatus(File dir, String id, String status, String detail) {
        if (id == null || id.isEmpty()) return;
        File json = new File(dir, id + ".json");
        try {
            JsonObject meta = JsonUtil.readJson(json).getAsJsonObject();
            meta.addProperty("status", status);
            meta.addProperty("statusDetail", detail == null ? "" : detail);
            meta.addProperty("updatedAt", System.currentTimeMillis());
            writeJson(json, meta);
        } catch (Exception e) {
            BrisaLioMod.logger.warn("Could not update generated design status {}", id, e);
        }
    }

    private static JsonObject metadata(String id, SolGeneratedStructurePlan plan,
            WorldServer world, EntityPlayerMP player, EntitySolOrb orb, boolean permanent,
            String schematicFile) {
        JsonObject meta = new JsonObject();
        meta.addProperty("schemaVersion", 1);
        meta.addProperty("id", id);
        // recordAttempt always starts a record as "planned"; only updateStatus changes it
        // afterwards.
        meta.addProperty("status", "planned");
        meta.addProperty("createdAt", System.currentTimeMillis());
        meta.addProperty("name", plan.name);
        meta.addProperty("displayName", plan.displayName);
        meta.addProperty("memoryTitle", plan.explanationTitle);
        meta.addProperty("memory", plan.explanationText);
        meta.addProperty("schematic", schematicFile);
        meta.addProperty("permanent", permanent);
        meta.addProperty("dimension", world.field_73011_w.getDimension());
        meta.addProperty("requestedBy", player.func_110124_au().toString());
        meta.addProperty("requestedByName", player.func_70005_c_());
        // An empty string marks an attempt made with no orb.
        meta.addProperty("solUuid", orb == null ? "" : orb.getPersistentID().toString());
        meta.add("origin", position(plan.origin));
        JsonArray blocks = new JsonArray();
        for (TargetPlacement target : plan.targets) {
            // Each block's coordinates are stored as an offset from the plan origin. For example,
            // a target at (105,64,-3) with origin (100,60,0) is stored as (5,4,-3).
            JsonObject block = position(target.pos.func_177973_b(plan.origin));
            ResourceLocation registryName = target.state.func_177230_c().getRegistryName();
            block.addProperty("block", registryName == null ? "" : registryName.toString());
            block.addProperty("meta", target.state.func_177230_c().func_176201_c(target.state));
            blocks.add(block);
        }
        // This counts every target, so two targets at one position count twice here, while the
        // schematic keeps only one of them.
        meta.addProperty("blockCount", blocks.size());
        meta.add("blocks", blocks);
        return meta;
    }

    private static JsonObject position(BlockPos pos) {
        JsonObject coords = new JsonObject();
        coords.addProperty("x", pos.func_177958_n());
        coords.addProperty("y", pos.func_177956_o());
        coords.addProperty("z", pos.func_177952_p());
        return coords;
    }

    private static void writeSchematic(File file, SolGeneratedStructurePlan plan) throws Exception {
        // This exception reaches recordAttempt's catch, which then returns "" before any JSON is
        // written.
        if (plan.targets.isEmpty()) throw new IllegalArgumentException("cannot archive an empty generated design");
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        int maxZ = Integer.MIN_VALUE;
        // Keying by position means a later target at the same position replaces an earlier one.
        Map<BlockPos, TargetPlacement> contents = new HashMap<BlockPos, TargetPlacement>();
        for (TargetPlacement target : plan.targets) {
            contents.put(target.pos, target);
            minX = Math.min(minX, target.pos.func_177958_n());
            minY = Math.min(minY, target.pos.func_177956_o());
            minZ = Math.min(minZ, target.pos.func_177952_p());
            maxX = Math.max(maxX, target.pos.func_177958_n());
            maxY = Math.max(maxY, target.pos.func_177956_o());
            maxZ = Math.max(maxZ, target.pos.func_177952_p());
        }
        // The bounds are inclusive, so x values from 3 to 7 give a width of 5.
        int width = maxX - minX + 1;
        int height = maxY - minY + 1;
        int length = maxZ - minZ + 1;
        int size = width * height * length;
        byte[] blocks = new byte[size];
        byte[] data = new byte[size];
        // (size + 1) / 2 rounds up so that an odd size still has room for the last nibble. For
        // example, a size of 5 needs 3 bytes.
        byte[] add = new byte[(size + 1) / 2];
        boolean hasAdd = false;
        for (TargetPlacement target : contents.values()) {
            int x = target.pos.func_177958_n() - minX;
            int y = target.pos.func_177956_o() - minY;
            int z = target.pos.func_177952_p() - minZ;
            // Cells are laid out in Y, then Z, then X order. With width 5 and length 4, the cell
            // (x=2, y=1, z=3) goes to (1*4+3)*5+2 = 37. Cells that no target fills stay 0 in both
            // Blocks and Data.
            int index = (y * length + z) * width + x;
            int id = Block.func_149682_b(target.state.func_177230_c());
            // Blocks keeps the low 8 bits of the id and AddBlocks keeps bits 8 to 11. For example,
            // id 300 (0x12C) stores 0x2C here and a high nibble of 1.
            blocks[index] = (byte) (id & 0xFF);
            data[index] = (byte) (target.state.func_177230_c().func_176201_c(target.state) & 0xF);
            int high = (id >> 8) & 0xF;
            if (high != 0) {
                hasAdd = true;
                // Two high-id nibbles share one byte: even index in the low nibble, odd index in the high one
                int packed = add[index >> 1] & 0xFF;
                packed = (index & 1) == 0 ? (packed & 0xF0) | high : (packed & 0x0F) | (high << 4);
                add[index >> 1] = (byte) packed;
            }
        }
        NBTTagCompound nbt = new NBTTagCompound();
        nbt.func_74777_a("Width", (short) width);
        nbt.func_74777_a("Height", (short) height);
        nbt.func_74777_a("Length", (short) length);
        nbt.func_74778_a("Materials", "Alpha");
        nbt.func_74773_a("Blocks", blocks);
        nbt.func_74773_a("Data", data);
        // AddBlocks is written only when some id has nonzero bits above the low byte.
        if (hasAdd) nbt.func_74773_a("AddBlocks", add);
        nbt.func_74782_a("Entities", new NBTTagList());
        nbt.func_74782_a("TileEntities", new NBTTagList());
        // The origin records the minimum corner in world coordinates, which lets the schematic be
        // placed back at its original spot with zero offset.
        nbt.func_74768_a("WEOriginX", minX);
        nbt.func_74768_a("WEOriginY", minY);
        nbt.func_74768_a("WEOriginZ", minZ);
        nbt.func_74768_a("WEOffsetX", 0);
        nbt.func_74768_a("WEOffsetY", 0);
        nbt.func_74768_a("WEOffsetZ", 0);
        try (OutputStream out = new FileOutputStream(file)) {
            CompressedStreamTools.func_74799_a(nbt, out);
        }
    }

    private static void writeJson(File file, JsonObject data) throws Exception {
        // The file is overwritten in full as UTF-8 each time, and updateStatus also relies on
        // this.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            JsonUtil.GSON.toJson(data, writer);
        }
    }

    private static String timestamp() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS");
        // Ids use the server's local time to millisecond precision.
        format.setTimeZone(TimeZone.getDefault());
        return format.format(new Date());
    }

    private static String safeName(String value) {
        // Runs of characters other than lowercase letters and digits become a single "_", and
        // leading or trailing underscores are then stripped. For example, "Sun Tower!" becomes
        // "sun_tower". A null name, or one with nothing left after stripping, falls back to
        // "generated".
        String safe = value == null ? "generated" : value.toLowerCase().replaceAll("[^a-z0-9]+", "_");
        safe = safe.replaceAll("^_+|_+$", "");
        return safe.isEmpty() ? "generated" : safe;
    }
}
