/*
 * Holds one action read from a JSON object. fromJson fills each field from its own key and uses a
 * default when the key is missing. Positions are read through WorldContextUtil, the mode is read
 * by enum constant name, and a "blocks" array is read into GeneratedBlock entries. All fields are
 * public and mutable.
 */
package com.brisalio.action;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.brisalio.entity.SolMode;
import com.brisalio.util.WorldContextUtil;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.math.BlockPos;

public class SolAction {

    /**
     * A single block entry from the "blocks" array. The id string is stored exactly as given, with
     * no check here.
     */
    public static class GeneratedBlock {
        public final int x;
        public final int y;
        public final int z;
        public final String blockId;

        public GeneratedBlock(int x, int y, int z, String blockId) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.blockId = blockId;
        }
    }

    /**
     * Null when "type" is absent; otherwise it holds whatever SolActionType.fromJsonName returns.
     */
    public SolActionType type;
    public String text;
    public SolMode mode;
    public String name;
    public BlockPos origin;
    public String originMode;
    public int rotation;
    /**
     * This default matches fromJson's fallback, so a parsed action and a directly constructed one
     * agree.
     */
    public String style = "bottom_up";
    public String particle;
    public String sound;
    public String value;
    public String bits;
    public String side;
    public String structure;
    public String purpose;
    public String theme;
    public String mutation;
    public String memory;
    /**
     * This list is final and is only ever appended to, so entries survive as long as the action
     * does.
     */
    public final List<GeneratedBlock> blocks = new ArrayList<>();
    public int radius;
    public int power;
    public int ticks;
    /**
     * -1 marks "no note given"; fromJson uses the same value when "note" is absent.
     */
    public int note = -1;
    public boolean temporary;
    public int deconstructAfterTicks;
    public int displayDurationTicks;
    public BlockPos target;

    /**
     * Numeric and boolean keys are only checked with has(), which is also true for an explicit
     * JSON null. getAsInt on null or on a non-numeric value throws and aborts the whole parse.
     * Only "mode" has a catch.
     */
    public static SolAction fromJson(JsonObject object) {
        SolAction action = new SolAction();
        action.type = object.has("type") ? SolActionType.fromJsonName(object.get("type").getAsString()) : null;
        action.text = string(object, "text", "");
        action.name = string(object, "name", "");
        action.originMode = string(object, "origin_mode", "");
        action.rotation = object.has("rotation") ? object.get("rotation").getAsInt() : 0;
        // Only the string fields go through string(), which also treats a JSON null as missing.
        action.style = string(object, "style", "bottom_up");
        action.particle = string(object, "particle", "");
        action.sound = string(object, "sound", "");
        action.value = string(object, "value", "");
        action.bits = string(object, "bits", "");
        action.side = string(object, "side", "");
        action.structure = string(object, "structure", "");
        action.purpose = string(object, "purpose", "");
        action.theme = string(object, "theme", "");
        action.mutation = string(object, "mutation", "");
        action.memory = string(object, "memory", "");
        action.radius = object.has("radius") ? object.get("radius").getAsInt() : 0;
        action.power = object.has("power") ? object.get("power").getAsInt() : 0;
        action.ticks = object.has("ticks") ? object.get("ticks").getAsInt() : 0;
        action.note = object.has("note") ? object.get("note").getAsInt() : -1;
        // Stays false when the key is absent.
        action.temporary = object.has("temporary") && object.get("temporary").getAsBoolean();
        action.deconstructAfterTicks = object.has("deconstruct_after_ticks") ? object.get("deconstruct_after_ticks").getAsInt() : 0;
        action.displayDurationTicks = object.has("display_duration_ticks") ? object.get("display_duration_ticks").getAsInt() : 0;
        // Origin and target are set only when the value is a JSON object; any other shape leaves
        // them null.
        if (object.has("origin") && object.get("origin").isJsonObject()) {
            action.origin = WorldContextUtil.readPos(object.getAsJsonObject("origin"));
        }
        if (object.has("target") && object.get("target").isJsonObject()) {
            action.target = WorldContextUtil.readPos(object.getAsJsonObject("target"));
        }
        // valueOf needs the exact constant name, so an unknown or differently cased name leaves
        // mode null instead of failing.
        if (object.has("mode")) {
            try {
                action.mode = SolMode.valueOf(object.get("mode").getAsString());
            } catch (IllegalArgumentException ignored) {
                action.mode = null;
            }
        }
        // An entry is skipped if it is not an object or lacks any of x, y, z or block. For
        // example, {"x":1,"y":2,"block":"stone"} is dropped for lacking z.
        if (object.has("blocks") && object.get("blocks").isJsonArray()) {
            JsonArray blocks = object.getAsJsonArray("blocks");
            for (JsonElement element : blocks) {
                if (!element.isJsonObject()) {
                    continue;
                }
                JsonObject block = element.getAsJsonObject();
                if (!block.has("x") || !block.has("y") || !block.has("z") || !block.has("block")) {
                    continue;
                }
                action.blocks.add(new GeneratedBlock(
                        block.get("x").getAsInt(),
                        block.get("y").getAsInt(),
                        block.get("z").getAsInt(),
                        block.get("block").getAsString()
                ));
            }
        }
        return action;
    }

    /**
     * Returns the fallback for a missing key or JSON null. A number such as 5 comes back as "5",
     * while an object or array value throws.
     */
    private static String string(JsonObject object, String key, String fallback) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : fallback;
    }
}
