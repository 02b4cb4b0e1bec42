/*
 * Pairs a world position with the block state that SolSchematicLoader queues for placement there.
 */
package com.brisalio.structure;

import net.minecraft.block.state.IBlockState;
import net.minecraft.util.math.BlockPos;

public class TargetPlacement {
    public final BlockPos pos;
    public final IBlockState state;

    public TargetPlacement(BlockPos pos, IBlockState state) {
        this.pos = pos;
        this.state = state;
    }
}
