/*
 * Turns a theme or a mutation request into a SolGeneratedStructurePlan built from a small fixed
 * block layout. design picks a layout from keywords in a theme, and mutateStructureEcho picks one
 * from keywords in a mutation string, otherwise building its own echo layout. Each layout method
 * fills a queue through add, which places each local x, y, z against the origin, so queue order is
 * the order the placements are written. Each plan also gets explanation text whose free-form parts
 * pass through clean, and a chest position that matches none of that plan's own targets.
 */
package com.brisalio.structure;

import java.util.ArrayDeque;
import java.util.Locale;
import java.util.Queue;

import net.minecraft.block.state.IBlockState;
import net.minecraft.init.Blocks;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.WorldServer;

public final class SolProceduralDesigner {
    private SolProceduralDesigner() {}

    /**
     * Keywords are matched case-insensitively as substrings and checked in this order, so "Clock
     * Marker" yields the diagnostic node, not the waypoint; a null or unmatched theme yields the
     * shrine.
     */
    public static SolGeneratedStructurePlan design(WorldServer world, BlockPos origin, String theme,
            String purpose, String observation) {
        String normalizedTheme = theme == null ? "" : theme.toLowerCase(Locale.ROOT);
        if (normalizedTheme.contains("diagnostic") || normalizedTheme.contains("clock")) {
            return diagnosticNode(world, origin, purpose, observation);
        }
        if (normalizedTheme.contains("waypoint") || normalizedTheme.contains("marker")) {
            return waypoint(world, origin, purpose, observation);
        }
        return shrine(world, origin, purpose, observation);
    }

    public static SolGeneratedStructurePlan mutateClockTowerEcho(WorldServer world, BlockPos origin,
            String mutation, String purpose, String observation) {
        // With a null source the echo text and display name call the source "Clock Tower".
        return mutateStructureEcho(world, origin, null, mutation, purpose, observation);
    }

    public static SolGeneratedStructurePlan mutateStructureEcho(WorldServer world, BlockPos origin,
            SolStructureMemoryRegistry.KnownStructure source, String mutation, String purpose,
            String observation) {
        // A null or blank mutation becomes "moonlit_echo", which contains none of the keywords
        // below and so builds the default echo.
        String normalizedMutation = mutation == null || mutation.trim().isEmpty()
                ? "moonlit_echo"
                : mutation.trim();
        String sourceName = source == null ? "Clock Tower" : source.name;
        // Each run of characters other than lowercase letters and digits becomes one underscore,
        // so "External Shrine!" becomes "external_shrine_" and matches the first check; a string
        // holding two keywords takes the earlier check.
        String mode = normalizedMutation.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_");
        if (mode.contains("external_shrine")) {
            return shrine(world, origin, "temporary mutation of " + sourceName + ": " + clean(purpose), observation);
        }
        if (mode.contains("diagnostic_lamp")) {
            return diagnosticNode(world, origin, "temporary mutation of " + sourceName + ": " + clean(purpose), observation);
        }
        if (mode.contains("scaffolding")) {
            return scaffoldPreview(origin, sourceName, normalizedMutation, purpose, observation);
        }
        // Default echo: a 9 by 3 floor, five lamps along z=1 at even x, two digit glyphs on the
        // z=0 face (lamp at x 1 to 3, glass at x 5 to 7) and four-high obsidian posts at (0,2) and
        // (8,2), 27+5+13+13+8 = 66 placements.
        Queue<TargetPlacement> targets = new ArrayDeque<TargetPlacement>();
        IBlockState floor = Blocks.field_150417_aV.func_176223_P();
        IBlockState obsidian = Blocks.field_150343_Z.func_176223_P();
        IBlockState lamp = Blocks.field_150379_bu.func_176223_P();
        IBlockState glass = Blocks.field_150359_w.func_176223_P();
        for (int x = 0; x < 9; x++) {
            for (int z = 0; z < 3; z++) add(targets, origin, x, 0, z, floor);
        }
        for (int x = 0; x < 9; x += 2) add(targets, origin, x, 1, 1, lamp);
        addSevenSegmentDigit(targets, origin.func_177982_a(1, 1, 0), lamp);
        addSevenSegmentDigit(targets, origin.func_177982_a(5, 1, 0), glass);
        for (int y = 1; y <= 4; y++) {
            add(targets, origin, 0, y, 2, obsidian);
            add(targets, origin, 8, y, 2, obsidian);
        }
        // Unlike purpose and observation, the mutation goes into the text only trimmed, without
        // the newline replacement and 800-character cap of clean.
        String text = "Sol built a temporary schematic mutation echo from " + sourceName + ".\n\n"
                + "Mutation: " + normalizedMutation + "\nPurpose: " + clean(purpose)
                + "\n\nIt is not the tower. It is a small grammatical reminder of the tower: floor, lamps, segment glyphs, and a dark frame. The canonical schematic and protected structure remain unchanged; this local variant will be deconstructed from its undo snapshots.\n\n"
                + "Observation: " + clean(observation);
        // The chest at (4,1,2) sits behind the lamp row and between the posts, on no target.
        return new SolGeneratedStructurePlan("generated:structure_mutation_echo", sourceName + " Mutation Echo",
                origin, targets, "Mutation Echo", text, origin.func_177982_a(4, 1, 2));
    }

    /**
     * Lays a one-block floor ring around a 7 by 5 footprint (x 0 to 6, z 0 to 4) and raises
     * five-high frame poles from its corners: 14+6 floor and 20 frame placements.
     */
    private static SolGeneratedStructurePlan scaffoldPreview(BlockPos origin, String sourceName,
            String mutation, String purpose, String observation) {
        Queue<TargetPlacement> targets = new ArrayDeque<TargetPlacement>();
        IBlockState frame = Blocks.field_150411_aY.func_176223_P();
        IBlockState floor = Blocks.field_150333_U.func_176223_P();
        for (int x = 0; x < 7; x++) {
            add(targets, origin, x, 0, 0, floor);
            add(targets, origin, x, 0, 4, floor);
        }
        for (int z = 1; z < 4; z++) {
            add(targets, origin, 0, 0, z, floor);
            add(targets, origin, 6, 0, z, floor);
        }
        int[][] poles = {{0, 0}, {6, 0}, {0, 4}, {6, 4}};
        for (int[] pole : poles) {
            for (int y = 1; y <= 5; y++) add(targets, origin, pole[0], y, pole[1], frame);
        }
        String text = "Sol generated temporary scaffolding from the registered " + sourceName
                + " lineage.\n\nMutation: " + clean(mutation) + "\nPurpose: " + clean(purpose)
                + "\n\nThis is a reversible local preview. The canonical schematic and protected regions were not edited."
                + "\n\nObservation: " + clean(observation);
        return new SolGeneratedStructurePlan("generated:schematic_scaffolding", sourceName + " Scaffolding Preview",
                origin, targets, "Scaffolding Preview", text, origin.func_177982_a(3, 1, 2));
    }

    /**
     * 7 by 7 floor at y=0, four-high corner pillars each capped with glow at y=5, a three-high
     * centre pillar capped with glow at y=4, four lamps on the cross points around the centre, and
     * a glass ring at y=5 joining the caps: 49+20+4+4+20 = 97 placements.
     */
    private static SolGeneratedStructurePlan shrine(WorldServer world, BlockPos origin, String purpose,
            String observation) {
        Queue<TargetPlacement> targets = new ArrayDeque<TargetPlacement>();
        IBlockState floor = Blocks.field_150371_ca.func_176223_P();
        IBlockState pillar = Blocks.field_150343_Z.func_176223_P();
        IBlockState lamp = Blocks.field_150379_bu.func_176223_P();
        IBlockState glow = Blocks.field_150426_aN.func_176223_P();
        IBlockState glass = Blocks.field_150359_w.func_176223_P();
        for (int x = 0; x < 7; x++) {
            for (int z = 0; z < 7; z++) add(targets, origin, x, 0, z, floor);
        }
        int[][] corners = {{0,0},{6,0},{0,6},{6,6}};
        for (int[] corner : corners) {
            for (int y = 1; y <= 4; y++) add(targets, origin, corner[0], y, corner[1], pillar);
            add(targets, origin, corner[0], 5, corner[1], glow);
        }
        for (int y = 1; y <= 3; y++) add(targets, origin, 3, y, 3, pillar);
        add(targets, origin, 3, 4, 3, glow);
        add(targets, origin, 3, 1, 1, lamp);
        add(targets, origin, 1, 1, 3, lamp);
        add(targets, origin, 5, 1, 3, lamp);
        add(targets, origin, 3, 1, 5, lamp);
        for (int x = 1; x <= 5; x++) {
            // The glass runs span only 1 to 5 so they skip the corner columns already capped with
            // glow, keeping one state per position.
            add(targets, origin, x, 5, 0, glass);
            add(targets, origin, x, 5, 6, glass);
        }
        for (int z = 1; z <= 5; z++) {
            add(targets, origin, 0, 5, z, glass);
            add(targets, origin, 6, 5, z, glass);
        }
        String text = "Sol built a small shrine after walking, observing, and reducing the scene to safe geometry.\n\n"
                + "Purpose: " + clean(purpose) + "\n\n"
                + "The design uses quartz as readable ground, obsidian as memory mass, redstone lamps as callable outputs, and glowstone as a local sky surrogate. It is deliberately small so it can be undone and inspected.\n\n"
                + "Observation: " + clean(observation);
        return new SolGeneratedStructurePlan("generated:sol_shrine", "Sol Shrine", origin, targets, "Why I Built This", text,
                origin.func_177982_a(3, 1, 2));
    }

    /**
     * Rings a 9 by 3 footprint with base, leaving x 1 to 7 at z=1 open, fills the row above it
     * with lamps at even x and the dark block at odd x, and stacks a glyph from (2,2,1) on top of
     * that row: 20+7+13 = 40 placements.
     */
    private static SolGeneratedStructurePlan diagnosticNode(WorldServer world, BlockPos origin, String purpose,
            String observation) {
        Queue<TargetPlacement> targets = new ArrayDeque<TargetPlacement>();
        IBlockState base = Blocks.field_150417_aV.func_176223_P();
        IBlockState lamp = Blocks.field_150379_bu.func_176223_P();
        IBlockState block = Blocks.field_150343_Z.func_176223_P();
        for (int x = 0; x < 9; x++) {
            add(targets, origin, x, 0, 0, base);
            add(targets, origin, x, 0, 2, base);
        }
        // The range holds only z=1, the single inner row between the z=0 and z=2 edges.
        for (int z = 1; z < 2; z++) {
            add(targets, origin, 0, 0, z, base);
            add(targets, origin, 8, 0, z, base);
        }
        for (int x = 1; x <= 7; x++) {
            add(targets, origin, x, 1, 1, x % 2 == 0 ? lamp : block);
        }
        addSevenSegmentDigit(targets, origin.func_177982_a(2, 2, 1), lamp);
        String text = "Sol built a diagnostic node instead of a decorative structure.\n\n"
                + "Purpose: " + clean(purpose) + "\n\n"
                + "It is a small redstone-readable line with a seven-segment glyph, intended as a control annotation rather than a building. The lamps are the argument; the dark blocks are the brackets.\n\n"
                + "Observation: " + clean(observation);
        return new SolGeneratedStructurePlan("generated:diagnostic_node", "Diagnostic Node", origin, targets,
                "Diagnostic Note", text, origin.func_177982_a(4, 1, 2));
    }

    /**
     * A 3 by 3 base with a lamp and a glow block stacked on its centre, 11 placements; the chest
     * at (1,1,0) sits on the front edge beside the lamp.
     */
    private static SolGeneratedStructurePlan waypoint(WorldServer world, BlockPos origin, String purpose,
            String observation) {
        Queue<TargetPlacement> targets = new ArrayDeque<TargetPlacement>();
        IBlockState base = Blocks.field_150417_aV.func_176223_P();
        IBlockState lamp = Blocks.field_150379_bu.func_176223_P();
        IBlockState glow = Blocks.field_150426_aN.func_176223_P();
        for (int x = 0; x < 3; x++) {
            for (int z = 0; z < 3; z++) add(targets, origin, x, 0, z, base);
        }
        add(targets, origin, 1, 1, 1, lamp);
        add(targets, origin, 1, 2, 1, glow);
        String text = "Sol built a waypoint.\n\nPurpose: " + clean(purpose)
                + "\n\nSmall structure, high signal, low overwrite risk. It marks where the observation became actionable."
                + "\n\nObservation: " + clean(observation);
        return new SolGeneratedStructurePlan("generated:waypoint", "Sol Waypoint", origin, targets,
                "Waypoint Note", text, origin.func_177982_a(1, 1, 0));
    }

    /**
     * Draws an all-segments-lit figure-eight in the x-y plane from the given corner: three-wide
     * bars at y 0, 2 and 4 plus side blocks on x 0 and 2 at y 1 and 3, 13 placements five tall.
     */
    private static void addSevenSegmentDigit(Queue<TargetPlacement> targets, BlockPos origin, IBlockState material) {
        for (int x = 0; x < 3; x++) {
            add(targets, origin, x, 4, 0, material);
            add(targets, origin, x, 2, 0, material);
            add(targets, origin, x, 0, 0, material);
        }
        add(targets, origin, 0, 3, 0, material);
        add(targets, origin, 2, 3, 0, material);
        add(targets, origin, 0, 1, 0, material);
        add(targets, origin, 2, 1, 0, material);
    }

    /**
     * Each call appends one placement, and nothing checks for a position already queued.
     */
    private static void add(Queue<TargetPlacement> targets, BlockPos origin, int x, int y, int z, IBlockState state) {
        targets.add(new TargetPlacement(origin.func_177982_a(x, y, z), state));
    }

    /**
     * Null or blank input becomes a fixed sentence; otherwise carriage returns and newlines turn
     * into spaces, the result is trimmed, and anything past 800 characters is cut, so a
     * 1000-character purpose keeps its first 800.
     */
    private static String clean(String value) {
        if (value == null || value.trim().isEmpty()) return "No specific sentence survived the local signal.";
        String clean = value.replace('\n', ' ').replace('\r', ' ').trim();
        return clean.length() <= 800 ? clean : clean.substring(0, 800);
    }
}
