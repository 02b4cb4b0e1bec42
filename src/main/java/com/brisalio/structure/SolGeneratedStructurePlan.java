/*
 * Describes one generated build: its names, an origin, the queue of block placements, an
 * explanation title and text with a chest position for them, and a reusable prompt. The
 * seven-argument constructor passes a default prompt built from displayName to the eight-argument
 * one, which stores every field. That constructor substitutes the same default for a missing
 * prompt.
 */
package com.brisalio.structure;

import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.util.math.BlockPos;

public class SolGeneratedStructurePlan {
    public final String name;
    public final String displayName;
    public final BlockPos origin;
    public final Queue<TargetPlacement> targets;
    public final String explanationTitle;
    public final String explanationText;
    public final BlockPos explanationChestPos;
    public final String reusablePrompt;

    public SolGeneratedStructurePlan(String name, String displayName, BlockPos origin,
            Queue<TargetPlacement> targets, String explanationTitle, String explanationText,
            BlockPos explanationChestPos) {
        this(name, displayName, origin, targets, explanationTitle, explanationText, explanationChestPos,
                "Sol, build a temporary " + displayName + " from this reason book.");
    }

    public SolGeneratedStructurePlan(String name, String displayName, BlockPos origin,
            Queue<TargetPlacement> targets, String explanationTitle, String explanationText,
            BlockPos explanationChestPos, String reusablePrompt) {
        this.name = name;
        this.displayName = displayName;
        this.origin = origin;
        // Copying into a new ArrayDeque keeps later changes to the caller's queue out of the plan;
        // a null targets argument throws here.
        this.targets = new ArrayDeque<TargetPlacement>(targets);
        this.explanationTitle = explanationTitle;
        this.explanationText = explanationText;
        this.explanationChestPos = explanationChestPos;
        this.reusablePrompt = reusablePrompt == null || reusablePrompt.trim().isEmpty()
                ? "Sol, build a temporary " + displayName + " from this reason book."
                : reusablePrompt.trim();
    }

    /**
     * Counts what is in the public queue right now, so it drops as a consumer polls placements out
     * of it.
     */
    public int blockCount() {
        return targets.size();
    }
}
