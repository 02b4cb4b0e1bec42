/*
 * Turns a stored schematic stage into a queue of block placements around a world anchor. load
 * reads the stage file and checks the Blocks and Data arrays against the dimensions. It then walks
 * every cell, skips empty and unknown ids, and shifts each cell so the structure's anchor lands on
 * anchorPos before rotating it in quarter turns. It returns everything as a SchematicBuildPlan.
 */
package com.brisalio.structure;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.block.Block;
import net.minecraft.block.state.IBlockState;
import net.minecraft.init.Blocks;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.math.BlockPos;

public final class SolSchematicLoader {
    private SolSchematicLoader() {
    }

    public static SchematicBuildPlan load(SolStructureMemoryRegistry.KnownStructure structure,
                                          SolStructureMemoryRegistry.StructureStage stage,
                                          BlockPos anchorPos,
                                          int rotationDegrees) throws Exception {
        // Only quarter turns are accepted; negative multiples such as -90 pass here and are
        // normalised below.
        if (rotationDegrees % 90 != 0) {
            throw new IllegalArgumentException("Rotation must be a multiple of 90.");
        }
        NBTTagCompound nbt;
        try (InputStream input = new FileInputStream(stage.file())) {
            nbt = CompressedStreamTools.func_74796_a(input);
        }

        // Dimensions are stored as shorts, and masking with 0xFFFF reads them as unsigned so that
        // 40000 stays positive.
        int width = nbt.func_74765_d("Width") & 0xFFFF;
        int height = nbt.func_74765_d("Height") & 0xFFFF;
        int length = nbt.func_74765_d("Length") & 0xFFFF;
        byte[] blocks = nbt.func_74770_j("Blocks");
        byte[] data = nbt.func_74770_j("Data");
        byte[] addBlocks = nbt.func_74764_b("AddBlocks") ? nbt.func_74770_j("AddBlocks") : null;

        int expected = width * height * length;
        if (width <= 0 || height <= 0 || length <= 0 || blocks.length < expected || data.length < expected) {
            throw new IllegalArgumentException("Invalid schematic dimensions or block arrays.");
        }

        // The anchor's offset inside the recorded bounds is clamped into the schematic, so an
        // anchor outside the bounds snaps to the nearest edge cell.
        int anchorRelX = clamp(structure.anchor.func_177958_n() - structure.bounds.minX, 0, width - 1);
        int anchorRelY = clamp(structure.anchor.func_177956_o() - structure.bounds.minY, 0, height - 1);
        int anchorRelZ = clamp(structure.anchor.func_177952_p() - structure.bounds.minZ, 0, length - 1);
        // Maps any multiple of 90 to 0..3 steps; for example, -90 gives (-1 % 4 + 4) % 4 = 3 and
        // 450 gives 1.
        int rotSteps = ((rotationDegrees / 90) % 4 + 4) % 4;

        Queue<TargetPlacement> targets = new ArrayDeque<>();
        int skippedUnknown = 0;
        for (int y = 0; y < height; y++) {
            for (int z = 0; z < length; z++) {
                for (int x = 0; x < width; x++) {
                    // Cells are stored y first, then z, then x; with width 4 and length 3, cell
                    // x=1, y=2, z=2 is (2*3+2)*4+1 = 33.
                    int idx = (y * length + z) * width + x;
                    int blockId = blocks[idx] & 0xFF;
                    // AddBlocks packs two 4-bit high id parts per byte, low nibble for even
                    // indices and high nibble for odd ones, so ids reach 4095.
                    if (addBlocks != null && (idx >> 1) < addBlocks.length) {
                        int add = addBlocks[idx >> 1] & 0xFF;
                        int addNibble = (idx & 1) == 0 ? (add & 0x0F) : ((add >> 4) & 0x0F);
                        blockId |= (addNibble << 8);
                    }
                    // Id 0 is empty space and is neither placed nor counted in skippedUnknown.
                    if (blockId == 0) {
                        continue;
                    }
                    @SuppressWarnings("deprecation")
                    Block block = Block.func_149729_e(blockId);
                    if (block == null || block == Blocks.field_150350_a) {
                        skippedUnknown++;
                        continue;
                    }
                    // Only the low four bits of Data are used, and if converting them to a state
                    // throws, func_176223_P is used instead.
                    int meta = data[idx] & 0x0F;
                    IBlockState state;
                    try {
                        state = block.func_176203_a(meta);
                    } catch (RuntimeException ex) {
                        state = block.func_176223_P();
                    }
                    // Coordinates are taken relative to the anchor so that rotation pivots around
                    // it before being offset to anchorPos.
                    BlockPos relative = new BlockPos(x - anchorRelX, y - anchorRelY, z - anchorRelZ);
                    relative = rotate(relative, rotSteps);
                    targets.add(new TargetPlacement(anchorPos.func_177971_a(relative), state));
                }
            }
        }

        return new SchematicBuildPlan(structure.id, stage.id, stage.label, width, height, length, targets, skippedUnknown);
    }

    /**
     * Rotates about the vertical axis and keeps y; with one step, (2,0,1) becomes (-1,0,2), and
     * any step outside 1..3 returns pos unchanged.
     */
    private static BlockPos rotate(BlockPos pos, int steps) {
        int x = pos.func_177958_n();
        int y = pos.func_177956_o();
        int z = pos.func_177952_p();
        switch (steps) {
            case 1:
                return new BlockPos(-z, y, x);
            case 2:
                return new BlockPos(-x, y, -z);
            case 3:
                return new BlockPos(z, y, -x);
            default:
                return pos;
        }
    }

    private static int clamp(int value, int min, int max) {
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    public static class SchematicBuildPlan {
        public final String structureId;
        public final String stageId;
        public final String stageLabel;
        public final int width;
        public final int height;
        public final int length;
        /**
         * The placements are in scan order; the queue built by load is stored as is.
         */
        public final Queue<TargetPlacement> targets;
        public final int skippedUnknown;

        public SchematicBuildPlan(String structureId, String stageId, String stageLabel, int width, int height,
                                  int length, Queue<TargetPlacement> targets, int skippedUnknown) {
            this.structureId = structureId;
            this.stageId = stageId;
            this.stageLabel = stageLabel;
            this.width = width;
            this.height = height;
            this.length = length;
            this.targets = targets;
            this.skippedUnknown = skippedUnknown;
        }

        /**
         * For example, ids "tower" and "s1" give "structure:tower:s1".
         */
        public String buildName() {
            return "structure:" + structureId + ":" + stageId;
        }
    }
}
