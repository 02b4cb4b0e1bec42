// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.advancements;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.util.ResourceLocation;

/** Loads advancements from assets/<namespace>/advancements/<path>.json on the classpath, as the game loads the mods' advancement files. */
public class AdvancementManager {
    private final Map<ResourceLocation, Advancement> loaded = new HashMap<ResourceLocation, Advancement>();

    public synchronized Advancement func_192778_a(ResourceLocation id) {
        if (loaded.containsKey(id)) return loaded.get(id);
        Advancement advancement = null;
        InputStream in = AdvancementManager.class.getResourceAsStream("/assets/" + id.func_110624_b() + "/advancements/" + id.func_110623_a() + ".json");
        if (in != null) {
            try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                JsonObject json = new JsonParser().parse(reader).getAsJsonObject();
                Set<String> criteria = new LinkedHashSet<String>();
                // Only the criterion names are kept; parent, display, rewards and requirements are
                // read by the game but ignored here.
                for (Map.Entry<String, com.google.gson.JsonElement> entry : json.getAsJsonObject("criteria").entrySet()) criteria.add(entry.getKey());
                advancement = new Advancement(id, criteria);
            } catch (Exception e) {
                throw new IllegalStateException("Bad advancement " + id + ": " + e.getMessage(), e);
            }
        }
        loaded.put(id, advancement);
        return advancement;
    }
}
