/*
 * Holds a block position with the state it had before a placement and the state placed there, in
 * final public fields.
 */
package com.brisalio.structure;

import net.minecraft.block.state.IBlockState;
import net.minecraft.util.math.BlockPos;

public class BlockSnapshot {
    public final BlockPos pos;
    public final IBlockState previousState;
    public final IBlockState placedState;

    public BlockSnapshot(BlockPos pos, IBlockState previousState, IBlockState placedState) {
        this.pos = pos;
        this.previousState = previousState;
        this.placedState = placedState;
    }
}
