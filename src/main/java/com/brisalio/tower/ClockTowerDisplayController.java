/*
 * Drives a seven-segment clock face and its control levers and button, all at fixed world
 * coordinates. Setters check their string input and confirm that the target block is a lever or
 * stone button. They then write the new state and notify nearby blocks. Readers rebuild the same
 * strings from the world, so the output of currentBitPattern and currentFaceMask can be passed
 * back to setBits and setFaceMask. A face mask has one '0' or '1' per FACE_SEGMENTS entry, and '1'
 * lights that segment by leaving its front cells empty.
 */
package com.brisalio.tower;

import net.minecraft.block.Block;
import net.minecraft.block.BlockButton;
import net.minecraft.block.BlockButtonStone;
import net.minecraft.block.BlockLever;
import net.minecraft.block.state.IBlockState;
import net.minecraft.command.CommandException;
import net.minecraft.init.Blocks;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public final class ClockTowerDisplayController {
    public static final BlockPos MANUAL_CONTROL_LEVER = new BlockPos(153, 104, 214);
    public static final BlockPos CLOCK_POWER_LEVER = new BlockPos(149, 112, 212);
    public static final BlockPos MANUAL_ROTATION_BUTTON = new BlockPos(154, 111, 212);

    /**
     * Index 0 matches the first character of a bit string, and the array length sets the length
     * that setBits requires.
     */
    public static final BlockPos[] BIT_LEVERS = {
        new BlockPos(140, 104, 224),
        new BlockPos(143, 104, 224),
        new BlockPos(146, 104, 224),
        new BlockPos(149, 104, 224),
        new BlockPos(152, 104, 224),
        new BlockPos(155, 104, 224),
        new BlockPos(158, 104, 224)
    };

    /**
     * Going by the coordinates, the segments are in mask order: top row, upper right, lower right,
     * bottom row, lower left, upper left, then middle. Each segment has three cells, which the
     * two-of-three rule in currentFaceMask depends on.
     */
    public static final BlockPos[][] FACE_SEGMENTS = {
        segmentRow(148, 150, 121),
        segmentColumn(151, 118, 120),
        segmentColumn(151, 114, 116),
        segmentRow(148, 150, 113),
        segmentColumn(147, 114, 116),
        segmentColumn(147, 118, 120),
        segmentRow(148, 150, 117)
    };

    /**
     * Indexed by digit value. These match the digit cases in maskForValue, and nextDigitMask
     * cycles through them in order.
     */
    private static final String[] DIGIT_MASKS = {
        "1111110",
        "0110000",
        "1101101",
        "1111001",
        "0110011",
        "1011011",
        "1011111",
        "1110000",
        "1111111",
        "1111011"
    };
    private static final int RETRACTED_PISTON_META = 3;
    private static final int EXTENDED_PISTON_META = 11;
    private static final int GRAY_WOOL_META = 8;

    private ClockTowerDisplayController() {}

    public static void setManualEnabled(World world, boolean enabled) throws CommandException {
        setLeverPowered(world, MANUAL_CONTROL_LEVER, enabled);
    }

    public static void setClockPowerEnabled(World world, boolean enabled) throws CommandException {
        setLeverPowered(world, CLOCK_POWER_LEVER, enabled);
    }

    /**
     * Both checks run before any lever moves, so a bad pattern leaves the tower unchanged.
     */
    public static void setBits(World world, String bitPattern) throws CommandException {
        if (bitPattern == null || bitPattern.length() != BIT_LEVERS.length) {
            throw new CommandException("Bit pattern must be exactly " + BIT_LEVERS.length + " characters.");
        }
        if (!bitPattern.matches("[01]+")) {
            throw new CommandException("Bit pattern must contain only 0 and 1.");
        }

        // For example, "1111111" leaves all seven levers unpowered and "0000000" powers them all.
        for (int index = 0; index < BIT_LEVERS.length; index++) {
            char bit = bitPattern.charAt(index);
            // Bit levers are inverted: a '0' bit means the lever is powered.
            setLeverPowered(world, BIT_LEVERS[index], bit == '0');
        }
    }

    /**
     * The mask is validated before any block is written. All three cells of a segment get the same
     * state, so "1000000" lights only the top row and gives the other eighteen cells the unlit
     * layout.
     */
    public static void setFaceMask(World world, String faceMask) throws CommandException {
        validateSevenBitMask(faceMask);
        for (int segment = 0; segment < FACE_SEGMENTS.length; segment++) {
            boolean active = faceMask.charAt(segment) == '1';
            for (BlockPos pistonPos : FACE_SEGMENTS[segment]) {
                setDisplayCell(world, pistonPos, active);
            }
        }
    }

    /**
     * Accepts either a seven-bit mask, returned trimmed and otherwise unchanged, or a symbol where
     * only the first character counts. For example, " 42 " gives the mask for '4', "0110011".
     * Letters match in either case, and null is rejected as empty.
     */
    public static String maskForValue(String value) throws CommandException {
        String normalized = value == null ? "" : value.trim();
        if (normalized.matches("[01]{7}")) {
            return normalized;
        }
        if (normalized.isEmpty()) {
            throw new CommandException("Clock face value is empty.");
        }

        char character = normalized.charAt(0);
        switch (character) {
            case '0': return "1111110";
            case '1': return "0110000";
            case '2': return "1101101";
            case '3': return "1111001";
            case '4': return "0110011";
            case '5': return "1011011";
            case '6': return "1011111";
            case '7': return "1110000";
            case '8': return "1111111";
            case '9': return "1111011";
            case 'A': case 'a': return "1110111";
            case 'B': case 'b': return "0011111";
            case 'C': case 'c': return "1001110";
            case 'D': case 'd': return "0111101";
            case 'E': case 'e': return "1001111";
            case 'F': case 'f': return "1000111";
            case '-': return "0000001";
            case '_': return "0001000";
            default:
                throw new CommandException("Unsupported clock face value: " + character);
        }
    }

    public static String maskForDigit(int digit) throws CommandException {
        if (digit < 0 || digit >= DIGIT_MASKS.length) {
            throw new CommandException("Clock digit must be between 0 and 9.");
        }
        return DIGIT_MASKS[digit];
    }

    /**
     * Sets the stone button powered and notifies its neighbours. It then schedules a block tick 20
     * game ticks ahead so the button's own update can release it, which gives a pulse rather than
     * a held press.
     */
    public static void pulseManualRotation(World world) throws CommandException {
        IBlockState state = world.func_180495_p(MANUAL_ROTATION_BUTTON);
        if (!(state.func_177230_c() instanceof BlockButtonStone)) {
            throw new CommandException("Expected a stone button at " + formatPos(MANUAL_ROTATION_BUTTON) + ".");
        }

        IBlockState powered = state.func_177226_a(BlockButton.field_176584_b, Boolean.TRUE);
        world.func_180501_a(MANUAL_ROTATION_BUTTON, powered, 3);
        notifyNeighbors(world, MANUAL_ROTATION_BUTTON, powered.func_177230_c());
        world.func_175684_a(MANUAL_ROTATION_BUTTON, powered.func_177230_c(), 20);
    }

    /**
     * The pulse runs first, so if the button is missing the exception leaves the face untouched.
     * The new mask is the next digit, wrapping from 9 to 0. A face that does not show a digit
     * mask, such as a letter, restarts at 0.
     */
    public static String pulseManualRotationAndAdvanceFace(World world) throws CommandException {
        pulseManualRotation(world);
        String nextMask = nextDigitMask(currentFaceMask(world));
        setFaceMask(world, nextMask);
        return nextMask;
    }

    /**
     * Uses the same inversion as setBits, so a powered lever reads as '0'.
     */
    public static String currentBitPattern(World world) throws CommandException {
        StringBuilder builder = new StringBuilder(BIT_LEVERS.length);
        for (BlockPos pos : BIT_LEVERS) {
            builder.append(isLeverPowered(world, pos) ? '0' : '1');
        }
        return builder.toString();
    }

    /**
     * Reads only the front cell, two steps in +z from each piston position, and never throws. If a
     * segment's front cells are empty, filled, empty, the count is 2 and the segment reads lit. A
     * single empty cell reads unlit.
     */
    public static String currentFaceMask(World world) {
        StringBuilder builder = new StringBuilder(FACE_SEGMENTS.length);
        for (BlockPos[] cells : FACE_SEGMENTS) {
            int recessedCells = 0;
            for (BlockPos pistonPos : cells) {
                if (world.func_175623_d(pistonPos.func_177982_a(0, 0, 2))) {
                    recessedCells++;
                }
            }
            // A segment counts as lit when at least two of its front cells are empty.
            builder.append(recessedCells >= 2 ? '1' : '0');
        }
        return builder.toString();
    }

    public static boolean isManualEnabled(World world) throws CommandException {
        return isLeverPowered(world, MANUAL_CONTROL_LEVER);
    }

    public static boolean isClockPowerEnabled(World world) throws CommandException {
        return isLeverPowered(world, CLOCK_POWER_LEVER);
    }

    private static String nextDigitMask(String currentMask) {
        for (int index = 0; index < DIGIT_MASKS.length; index++) {
            if (DIGIT_MASKS[index].equals(currentMask)) {
                return DIGIT_MASKS[(index + 1) % DIGIT_MASKS.length];
            }
        }
        return DIGIT_MASKS[0];
    }

    /**
     * Throws rather than returning false when the block is not a lever, so a broken build is
     * reported instead of being read as off.
     */
    private static boolean isLeverPowered(World world, BlockPos pos) throws CommandException {
        IBlockState state = world.func_180495_p(pos);
        if (!(state.func_177230_c() instanceof BlockLever)) {
            throw new CommandException("Expected a lever at " + formatPos(pos) + ".");
        }
        return state.func_177229_b(BlockLever.field_176359_b);
    }

    private static void setLeverPowered(World world, BlockPos pos, boolean enabled) throws CommandException {
        IBlockState state = world.func_180495_p(pos);
        if (!(state.func_177230_c() instanceof BlockLever)) {
            throw new CommandException("Expected a lever at " + formatPos(pos) + ".");
        }

        IBlockState updated = state.func_177226_a(BlockLever.field_176359_b, enabled);
        world.func_180501_a(pos, updated, 3);
        notifyNeighbors(world, pos, updated.func_177230_c());
    }

    /**
     * Same rule as setBits, with the length fixed at seven. Null fails the length check.
     */
    private static void validateSevenBitMask(String bitPattern) throws CommandException {
        if (bitPattern == null || bitPattern.length() != 7) {
            throw new CommandException("Face mask must be exactly 7 characters.");
        }
        for (int i = 0; i < bitPattern.length(); i++) {
            char bit = bitPattern.charAt(i);
            if (bit != '0' && bit != '1') {
                throw new CommandException("Face mask must contain only 0 and 1.");
            }
        }
    }

    /**
     * Sets three blocks along +z: the piston position, the cell in front of it, and the front cell
     * two steps out. Lit leaves the front cell empty, which currentFaceMask counts as recessed.
     * Unlit fills it with gray wool. These writes use flag 2 and send no neighbour notification,
     * unlike the lever writes.
     */
    private static void setDisplayCell(World world, BlockPos pistonPos, boolean active) {
        BlockPos carriedPos = pistonPos.func_177982_a(0, 0, 1);
        BlockPos frontPos = pistonPos.func_177982_a(0, 0, 2);

        if (active) {
            world.func_180501_a(pistonPos, Blocks.field_150320_F.func_176203_a(RETRACTED_PISTON_META), 2);
            world.func_180501_a(carriedPos, Blocks.field_150325_L.func_176203_a(GRAY_WOOL_META), 2);
            world.func_180501_a(frontPos, Blocks.field_150350_a.func_176223_P(), 2);
        } else {
            world.func_180501_a(pistonPos, Blocks.field_150320_F.func_176203_a(EXTENDED_PISTON_META), 2);
            world.func_180501_a(carriedPos, Blocks.field_180384_M.func_176203_a(EXTENDED_PISTON_META), 2);
            world.func_180501_a(frontPos, Blocks.field_150325_L.func_176203_a(GRAY_WOOL_META), 2);
        }
    }

    /**
     * Both ends are included, so 148 to 150 gives three cells. Every cell lies on the plane z =
     * 236.
     */
    private static BlockPos[] segmentRow(int minX, int maxX, int y) {
        BlockPos[] positions = new BlockPos[maxX - minX + 1];
        for (int x = minX; x <= maxX; x++) {
            positions[x - minX] = new BlockPos(x, y, 236);
        }
        return positions;
    }

    private static BlockPos[] segmentColumn(int x, int minY, int maxY) {
        BlockPos[] positions = new BlockPos[maxY - minY + 1];
        for (int y = minY; y <= maxY; y++) {
            positions[y - minY] = new BlockPos(x, y, 236);
        }
        return positions;
    }

    /**
     * Notifies from the changed position and from each of its six adjacent positions, so blocks up
     * to two steps away see the change.
     */
    private static void notifyNeighbors(World world, BlockPos pos, Block block) {
        world.func_175685_c(pos, block, false);
        for (EnumFacing facing : EnumFacing.values()) {
            world.func_175685_c(pos.func_177972_a(facing), block, false);
        }
    }

    private static String formatPos(BlockPos pos) {
        return pos.func_177958_n() + ", " + pos.func_177956_o() + ", " + pos.func_177952_p();
    }
}
