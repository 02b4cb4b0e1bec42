package com.brisalio.structure;

import net.minecraft.block.state.IBlockState;
import net.minecraft.util.math.BlockPos;

/**
 * A single block in a build instruction list.
 */
public class BlockPlacement {
    public final BlockPos       relativePos;
    public final IBlockState    state;

    public BlockPlacement(BlockPos relativePos, IBlockState state) {
        this.relativePos = relativePos;
        this.state       = state;
    }
}
