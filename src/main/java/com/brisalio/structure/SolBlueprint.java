/*
 * Holds a named blueprint's size and its block placements, copied at construction into an
 * unmodifiable list, so later changes to the caller's list do not reach it.
 */
package com.brisalio.structure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.init.Blocks;

/** Immutable blueprint loaded from JSON with explicit air represented as AIR. */
public class SolBlueprint {
    public final String name;
    public final int sizeX;
    public final int sizeY;
    public final int sizeZ;
    public final List<BlockPlacement> placements;

    public SolBlueprint(String name, int sizeX, int sizeY, int sizeZ, List<BlockPlacement> placements) {
        this.name = name;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.sizeZ = sizeZ;
        this.placements = Collections.unmodifiableList(new ArrayList<BlockPlacement>(placements));
    }

    /**
     * Counts placements that are not the block the loader uses for space characters; the loader
     * checks this count against maxBlocksPerBuild.
     */
    public int getNonAirBlockCount() {
        int count = 0;
        for (BlockPlacement placement : placements) {
            if (placement.state.func_177230_c() != Blocks.field_150350_a) count++;
        }
        return count;
    }
}
