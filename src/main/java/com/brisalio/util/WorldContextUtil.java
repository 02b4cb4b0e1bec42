/*
 * Builds Gson snapshots of a player, the Sol orb and the blocks and entities around them, which
 * callers send as event payloads. createEvent produces the base object, and the build-site and
 * autonomy variants add one extra section to its result. Autonomy events also carry a second world
 * snapshot centred on the orb and the structures held in BrisaLioMod.structureMemory. The
 * fingerprint method removes fields that change from tick to tick, so two snapshots of unchanged
 * surroundings can be compared as plain strings. Scans stay bounded: at most 12 entity names and
 * 16 block kinds per snapshot.
 */
package com.brisalio.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brisalio.BrisaLioMod;
import com.brisalio.entity.EntitySolOrb;
import com.brisalio.structure.SolStructureMemoryRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityList;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;

/**
 * Builds compact JSON snapshots of player + Sol + world state.
 */
public final class WorldContextUtil {
    private WorldContextUtil() {}

    /**
     * The player must be non-null because its name, UUID and world are read directly, while the
     * orb may be null. A null message becomes "". Keys are added in a fixed order with "world"
     * last, and autonomyEnvironmentFingerprint later reads that "world" object back out of the
     * result.
     */
    public static JsonObject createEvent(EntityPlayerMP player, EntitySolOrb orb, String eventType, String message) {
        JsonObject root = new JsonObject();
        root.addProperty("event_type", eventType);
        root.add("player", playerJson(player));
        root.add("sol", solJson(orb));
        root.addProperty("message", message == null ? "" : message);
        root.add("world", worldJson(player, orb));
        return root;
    }

    /**
     * The note becomes the top-level message. The marker position and blueprint go under
     * "build_site", with a null blueprint written as "".
     */
    public static JsonObject createBuildSiteEvent(
        EntityPlayerMP player,
        EntitySolOrb orb,
        String note,
        BlockPos markerPos,
        String selectedBlueprint
    ) {
        JsonObject root = createEvent(player, orb, "build_site_marker", note);
        JsonObject build = new JsonObject();
        build.add("position", posJson(markerPos));
        build.addProperty("selected_blueprint", selectedBlueprint == null ? "" : selectedBlueprint);
        root.add("build_site", build);
        return root;
    }

    public static JsonObject createAutonomyEvent(
        EntityPlayerMP player,
        EntitySolOrb orb,
        String goal,
        String observation
    ) {
        // Public entry point for routine observations, which delegates with the event type
        // "autonomy_observation".
        return createAutonomyEvent(player, orb, "autonomy_observation", goal, observation);
    }

    public static JsonObject createAutonomyTriggerEvent(
        EntityPlayerMP player,
        EntitySolOrb orb,
        String reason,
        String observation
    ) {
        // The reason is passed in the goal slot, so it appears both as the top-level message and
        // as autonomy.goal.
        return createAutonomyEvent(player, orb, "autonomy_trigger", reason, observation);
    }

    private static JsonObject createAutonomyEvent(
        EntityPlayerMP player,
        EntitySolOrb orb,
        String eventType,
        String goal,
        String observation
    ) {
        // The goal doubles as the event message. Both copies turn null into "".
        JsonObject root = createEvent(player, orb, eventType, goal);
        JsonObject autonomy = new JsonObject();
        autonomy.addProperty("goal", goal == null ? "" : goal);
        autonomy.addProperty("observation", observation == null ? "" : observation);
        if (orb != null) {
            // Added only when an orb exists. The orb's block position is looked up in the player's
            // world.
            autonomy.add("sol_centered_world", worldJsonAt(player.field_70170_p, new BlockPos(orb)));
        }
        autonomy.add("known_structures", knownStructuresJson());
        root.add("autonomy", autonomy);
        return root;
    }

    /**
     * Builds a full event and then trims it, so the fingerprint uses the same scan logic as real
     * events.
     */
    public static String autonomyEnvironmentFingerprint(EntityPlayerMP player, EntitySolOrb orb) {
        JsonObject event = createEvent(player, orb, "autonomy_fingerprint", "");
        JsonObject playerWorld = event.getAsJsonObject("world");
        // Without this, the clock and any player movement or head turn would change the string
        // even when the surroundings are the same.
        stabilizeEnvironment(playerWorld);
        JsonObject fingerprint = new JsonObject();
        fingerprint.add("player_environment", playerWorld);
        if (orb != null) {
            JsonObject solWorld = worldJsonAt(player.field_70170_p, new BlockPos(orb));
            stabilizeEnvironment(solWorld);
            fingerprint.add("sol_environment", solWorld);
        }
        // String equality is meaningful here because keys are inserted in a fixed order and both
        // nearby lists are sorted before they are truncated.
        return fingerprint.toString();
    }

    /**
     * Gson's remove does nothing for an absent key. That lets this serve both worldJson output and
     * worldJsonAt output, which has no held_item, looked_at_block or sol_position.
     */
    private static void stabilizeEnvironment(JsonObject world) {
        world.remove("time");
        world.remove("position");
        world.remove("sol_position");
        world.remove("held_item");
        world.remove("looked_at_block");
    }

    private static JsonObject playerJson(EntityPlayerMP player) {
        JsonObject p = new JsonObject();
        p.addProperty("name", player.func_70005_c_());
        p.addProperty("uuid", player.func_110124_au().toString());
        return p;
    }

    private static JsonObject solJson(EntitySolOrb orb) {
        JsonObject s = new JsonObject();
        // With no orb, the sol object keeps the same shape: DORMANT mode at a constant BlockPos.
        if (orb == null) {
            s.addProperty("mode", "DORMANT");
            s.add("position", posJson(BlockPos.field_177992_a));
            return s;
        }
        s.addProperty("mode", orb.getSolMode().name());
        s.add("position", posJson(new BlockPos(orb)));
        return s;
    }

    private static JsonObject worldJson(EntityPlayerMP player, EntitySolOrb orb) {
        World world = player.field_70170_p;
        BlockPos playerPos = player.func_180425_c();
        JsonObject w = new JsonObject();
        w.addProperty("dimension", world.field_73011_w.getDimension());
        w.addProperty("time", world.func_72820_D());
        w.addProperty("is_raining", world.func_72896_J());
        w.add("position", posJson(playerPos));

        // The biome's registry name can be null, which is written as "" so the field is always a
        // string.
        ResourceLocation biomeName = world.func_180494_b(playerPos).getRegistryName();
        w.addProperty("biome", biomeName == null ? "" : biomeName.toString());
        w.addProperty("held_item", itemName(player.func_184614_ca()));
        w.addProperty("looked_at_block", lookedAtBlock(player));
        w.add("nearby_entities", nearbyEntities(player));
        w.add("nearby_blocks", nearbyBlocks(player));

        // Present only with an orb, so consumers must treat sol_position as optional.
        if (orb != null) {
            w.add("sol_position", posJson(new BlockPos(orb)));
        }
        return w;
    }

    /**
     * Same layout as worldJson but centred on an arbitrary position. It has no held_item,
     * looked_at_block or sol_position because those belong to a player.
     */
    private static JsonObject worldJsonAt(World world, BlockPos center) {
        JsonObject w = new JsonObject();
        w.addProperty("dimension", world.field_73011_w.getDimension());
        w.addProperty("time", world.func_72820_D());
        w.addProperty("is_raining", world.func_72896_J());
        w.add("position", posJson(center));
        ResourceLocation biomeName = world.func_180494_b(center).getRegistryName();
        w.addProperty("biome", biomeName == null ? "" : biomeName.toString());
        w.add("nearby_entities", nearbyEntitiesAt(world, center));
        w.add("nearby_blocks", nearbyBlocksAt(world, center));
        return w;
    }

    public static JsonObject posJson(BlockPos pos) {
        JsonObject p = new JsonObject();
        p.addProperty("x", pos.func_177958_n());
        p.addProperty("y", pos.func_177956_o());
        p.addProperty("z", pos.func_177952_p());
        return p;
    }

    /**
     * Inverse of posJson. It returns null when the object is null or any of x, y, z is missing.
     */
    public static BlockPos readPos(JsonObject obj) {
        if (obj == null) return null;
        if (!obj.has("x") || !obj.has("y") || !obj.has("z")) return null;
        return new BlockPos(obj.get("x").getAsInt(), obj.get("y").getAsInt(), obj.get("z").getAsInt());
    }

    private static String itemName(ItemStack stack) {
        // Both an empty stack and an item with no registry name are reported as "minecraft:air".
        if (stack == null || stack.func_190926_b()) return "minecraft:air";
        if (stack.func_77973_b().getRegistryName() == null) return "minecraft:air";
        return stack.func_77973_b().getRegistryName().toString();
    }

    private static String lookedAtBlock(EntityPlayerMP player) {
        // The ray runs from the eye 6 blocks along the look vector. For example, eye (0, 65, 0)
        // looking along +x gives end (6, 65, 0).
        double reach = 6.0;
        Vec3d eye = player.func_174824_e(1.0F);
        Vec3d look = player.func_70676_i(1.0F);
        Vec3d end = eye.func_72441_c(look.field_72450_a * reach, look.field_72448_b * reach, look.field_72449_c * reach);
        RayTraceResult hit = player.field_70170_p.func_147447_a(eye, end, false, false, true);
        // A miss or a non-block hit yields "".
        if (hit == null || hit.field_72313_a != RayTraceResult.Type.BLOCK) return "";
        IBlockState state = player.field_70170_p.func_180495_p(hit.func_178782_a());
        ResourceLocation name = state.func_177230_c().getRegistryName();
        return name == null ? "" : name.toString();
    }

    private static JsonArray nearbyEntities(EntityPlayerMP player) {
        return nearbyEntitiesAt(player.field_70170_p, player.func_180425_c());
    }

    private static JsonArray nearbyEntitiesAt(World world, BlockPos center) {
        JsonArray arr = new JsonArray();
        // The centre block's unit box is grown by 8 on every side, giving a 17-block-wide cube.
        AxisAlignedBB box = new AxisAlignedBB(center).func_186662_g(8.0);
        List<Entity> entities = world.func_72872_a(Entity.class, box);
        List<String> names = new ArrayList<String>();
        for (Entity entity : entities) {
            // Entities flagged by field_70128_L are left out.
            if (entity.field_70128_L) continue;
            ResourceLocation key = EntityList.func_191301_a(entity);
            // Entities with no registry key fall back to their Java class name, so every entity
            // still contributes a string.
            names.add(key == null ? entity.getClass().getName() : key.toString());
        }
        // Sorting before the cut to 12 makes the kept subset depend only on which entities are
        // present, not on the order the world lists them.
        Collections.sort(names);
        for (int i = 0; i < names.size() && i < 12; i++) {
            arr.add(names.get(i));
        }
        return arr;
    }

    private static JsonArray nearbyBlocks(EntityPlayerMP player) {
        return nearbyBlocksAt(player.field_70170_p, player.func_180425_c());
    }

    private static JsonArray nearbyBlocksAt(World world, BlockPos center) {
        Map<String, Integer> counts = new HashMap<String, Integer>();
        int scanned = 0;
        // The box covers dy -1..3 and dx, dz -4..4, which is 5×9×9 = 405 positions. Air,
        // unregistered blocks and positions failing func_175667_e are not counted. The labelled
        // break leaves all three loops once 365 blocks have been counted.
        scan:
        for (int dy = -1; dy <= 3; dy++) {
            for (int dx = -4; dx <= 4; dx++) {
                for (int dz = -4; dz <= 4; dz++) {
                    BlockPos pos = center.func_177982_a(dx, dy, dz);
                    if (!world.func_175667_e(pos)) continue;
                    IBlockState state = world.func_180495_p(pos);
                    ResourceLocation key = state.func_177230_c().getRegistryName();
                    if (key == null) continue;
                    String name = key.toString();
                    if ("minecraft:air".equals(name)) continue;
                    Integer count = counts.get(name);
                    counts.put(name, count == null ? 1 : count + 1);
                    scanned++;
                    if (scanned >= 365) break scan;
                }
            }
        }

        List<Map.Entry<String, Integer>> entries = new ArrayList<Map.Entry<String, Integer>>(counts.entrySet());
        // Sorts by count descending, with ties broken by name ascending. For example, stone 40,
        // dirt 40, grass 12 orders as dirt, stone, grass, which keeps the output stable for the
        // fingerprint.
        Collections.sort(entries, new Comparator<Map.Entry<String, Integer>>() {
            @Override
            public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
                int byCount = b.getValue().compareTo(a.getValue());
                return byCount != 0 ? byCount : a.getKey().compareTo(b.getKey());
            }
        });
        JsonArray arr = new JsonArray();
        // Only the 16 most common block kinds are kept.
        for (int i = 0; i < entries.size() && i < 16; i++) {
            Map.Entry<String, Integer> entry = entries.get(i);
            JsonObject item = new JsonObject();
            item.addProperty("block", entry.getKey());
            item.addProperty("count", entry.getValue());
            arr.add(item);
        }
        return arr;
    }

    /**
     * Returns an empty array when no structure registry is set, so autonomy events still carry the
     * key.
     */
    private static JsonArray knownStructuresJson() {
        JsonArray arr = new JsonArray();
        if (BrisaLioMod.structureMemory == null) {
            return arr;
        }
        for (SolStructureMemoryRegistry.KnownStructure structure : BrisaLioMod.structureMemory.all()) {
            JsonObject item = new JsonObject();
            item.addProperty("id", structure.id);
            item.addProperty("name", structure.name);
            item.addProperty("role", structure.role);
            item.addProperty("dimension", structure.dimension);
            item.add("anchor", posJson(structure.anchor));
            // Bounds are written as the text from describe(), not as coordinates.
            item.addProperty("bounds", structure.bounds.describe());

            JsonArray importantRegions = new JsonArray();
            for (SolStructureMemoryRegistry.StructureRegion region : structure.importantRegions) {
                JsonObject regionObj = new JsonObject();
                regionObj.addProperty("id", region.id);
                regionObj.addProperty("label", region.label);
                regionObj.addProperty("notes", region.notes);
                importantRegions.add(regionObj);
            }
            item.add("important_regions", importantRegions);

            JsonArray stages = new JsonArray();
            for (SolStructureMemoryRegistry.StructureStage stage : structure.stages) {
                JsonObject stageObj = new JsonObject();
                stageObj.addProperty("id", stage.id);
                stageObj.addProperty("label", stage.label);
                stageObj.addProperty("notes", stage.notes);
                stages.add(stageObj);
            }
            item.add("stages", stages);
            arr.add(item);
        }
        return arr;
    }
}
