/*
 * Reads every .json file in the configured blueprint directory into SolBlueprint objects keyed by
 * blueprint name, and each loadAll replaces the previous set. A file passes through load: name
 * pattern, size limits, a palette of allowed and registered blocks, then layers walked as y, rows
 * as z and characters as x, and finally the non-air block limit. Any exception skips only that
 * file, with a warning. get, all and loadAll synchronize on the loader, so lookups wait while a
 * reload runs.
 */
package com.brisalio.structure;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.brisalio.BrisaLioMod;
import com.brisalio.SolConfig;
import com.brisalio.util.JsonUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.block.Block;
import net.minecraft.block.state.IBlockState;
import net.minecraft.init.Blocks;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.fml.common.registry.ForgeRegistries;

/** Loads and validates blueprint JSON files from the configured blueprint directory. */
public class SolBlueprintLoader {
    private final SolConfig config;
    /**
     * Keyed by the name inside the JSON, not the file name; a later file with the same name
     * replaces an earlier one in listFiles order.
     */
    private final Map<String, SolBlueprint> blueprints = new HashMap<String, SolBlueprint>();

    public SolBlueprintLoader(SolConfig config) {
        this.config = config;
    }

    public synchronized void loadAll() {
        // Cleared first so removed files disappear; if listFiles returns null, for example when
        // the directory does not exist, the map stays empty.
        blueprints.clear();
        File[] files = config.blueprintDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".json");
            }
        });
        if (files == null) return;
        for (File file : files) {
            try {
                SolBlueprint blueprint = load(file);
                blueprints.put(blueprint.name, blueprint);
                BrisaLioMod.logger.info("Blueprint loaded: {}", blueprint.name);
            } catch (Exception exception) {
                BrisaLioMod.logger.warn("Blueprint validation failed for {}", file.getName(), exception);
            }
        }
    }

    public synchronized SolBlueprint get(String name) {
        return blueprints.get(name);
    }

    public synchronized Collection<SolBlueprint> all() {
        // A read-only view of the live map values, so it reflects later reloads.
        return Collections.unmodifiableCollection(blueprints.values());
    }

    private SolBlueprint load(File file) throws Exception {
        // A missing size, palette or layers entry leads to an exception here or below, which
        // loadAll catches before skipping the file.
        JsonObject root = JsonUtil.readJson(file).getAsJsonObject();
        String name = requiredString(root, "name");
        // Only letters, digits, underscore and hyphen are accepted, and at least one is required.
        if (!name.matches("[A-Za-z0-9_-]+")) throw new IllegalArgumentException("invalid blueprint name");
        JsonObject size = root.getAsJsonObject("size");
        int sizeX = size.get("x").getAsInt();
        int sizeY = size.get("y").getAsInt();
        int sizeZ = size.get("z").getAsInt();
        validateSize(sizeX, sizeY, sizeZ);
        Map<Character, IBlockState> palette = parsePalette(root.getAsJsonObject("palette"));
        JsonArray layers = root.getAsJsonArray("layers");
        // Shape must match exactly: size x=3, y=2, z=4 needs 2 layers of 4 strings of 3 characters
        // each, giving 24 placements.
        if (layers.size() != sizeY) throw new IllegalArgumentException("layer count does not match size.y");
        List<BlockPlacement> placements = new ArrayList<BlockPlacement>();
        for (int y = 0; y < sizeY; y++) {
            JsonArray layer = layers.get(y).getAsJsonArray();
            if (layer.size() != sizeZ) throw new IllegalArgumentException("row count mismatch at y=" + y);
            for (int z = 0; z < sizeZ; z++) {
                String row = layer.get(z).getAsString();
                if (row.length() != sizeX) throw new IllegalArgumentException("row width mismatch at y=" + y + " z=" + z);
                for (int x = 0; x < sizeX; x++) {
                    char key = row.charAt(x);
                    // A space always yields the default state of Blocks.field_150350_a; a palette
                    // entry for ' ' is never consulted.
                    IBlockState state = key == ' ' ? Blocks.field_150350_a.func_176223_P() : palette.get(key);
                    if (state == null) throw new IllegalArgumentException("unknown palette key '" + key + "'");
                    // Positions are relative to the blueprint's own origin, from (0,0,0) to
                    // (sizeX-1, sizeY-1, sizeZ-1).
                    placements.add(new BlockPlacement(new BlockPos(x, y, z), state));
                }
            }
        }
        SolBlueprint blueprint = new SolBlueprint(name, sizeX, sizeY, sizeZ, placements);
        // Only non-air placements count against the limit, so large empty volumes are allowed
        // within the size bounds.
        if (blueprint.getNonAirBlockCount() > config.maxBlocksPerBuild) {
            throw new IllegalArgumentException("blueprint exceeds maxBlocksPerBuild");
        }
        return blueprint;
    }

    private Map<Character, IBlockState> parsePalette(JsonObject paletteJson) {
        Map<Character, IBlockState> palette = new HashMap<Character, IBlockState>();
        for (Map.Entry<String, JsonElement> entry : paletteJson.entrySet()) {
            // Keys must be exactly one character, because rows are matched character by character.
            if (entry.getKey().length() != 1) throw new IllegalArgumentException("palette keys must be single characters");
            ResourceLocation blockId = new ResourceLocation(entry.getValue().getAsString());
            // The allow-list is checked before the registry, so a disallowed id fails with the
            // disallowed message even if it is also unregistered.
            if (!config.isAllowedBlock(blockId)) throw new IllegalArgumentException("disallowed block " + blockId);
            if (!ForgeRegistries.BLOCKS.containsKey(blockId)) throw new IllegalArgumentException("unknown block " + blockId);
            Block block = ForgeRegistries.BLOCKS.getValue(blockId);
            // Only the block's default state is stored; the palette format carries no state
            // properties.
            palette.put(entry.getKey().charAt(0), block.func_176223_P());
        }
        return palette;
    }

    private void validateSize(int sizeX, int sizeY, int sizeZ) {
        // Each dimension must be at least 1 and no larger than its configured maximum.
        if (sizeX <= 0 || sizeY <= 0 || sizeZ <= 0) throw new IllegalArgumentException("blueprint size must be positive");
        if (sizeX > config.maxBlueprintWidth || sizeY > config.maxBlueprintHeight || sizeZ > config.maxBlueprintDepth) {
            throw new IllegalArgumentException("blueprint exceeds configured size limit");
        }
    }

    private String requiredString(JsonObject object, String key) {
        // A missing key fails with a named message instead of a null dereference.
        if (!object.has(key)) throw new IllegalArgumentException("missing " + key);
        return object.get(key).getAsString();
    }
}
