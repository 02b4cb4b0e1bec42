/*
 * Tracks one build in progress: a private copy of the placements still to place, the snapshots
 * gathered in previousBlocks, and counters and completion details read by code elsewhere. While
 * materializing is true the build is placing blocks. scheduleDeconstruction ends that phase, sets
 * the world time at which removal may begin, and queues the snapshots for restoring.
 */
package com.brisalio.structure;

import com.brisalio.entity.EntitySolOrb;
import com.brisalio.entity.SolMode;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

import net.minecraft.util.math.BlockPos;
import net.minecraft.world.WorldServer;

/**
 * A build being placed block by block, and possibly deconstructed afterwards.
 */
public class ActiveBuild {
    public final String blueprintName;
    public final BlockPos origin;
    public final int rotation;
    public final String style;
    public final Queue<TargetPlacement> pendingBlocks;
    public final Queue<BlockSnapshot> pendingDeconstruction = new ArrayDeque<>();
    /**
     * Snapshots taken during placement; scheduleDeconstruction replays them newest first.
     */
    public final List<BlockSnapshot> previousBlocks = new ArrayList<>();
    public final UUID requestedBy;
    public final long startedAt;
    public final WorldServer world;
    public final EntitySolOrb orb;
    public final SolMode resumeMode;
    public final boolean temporary;
    public final int deconstructAfterTicks;
    public final boolean notifyPlayer;
    public final int blocksPerTick;
    public int placedBlocks;
    public int restoredBlocks;
    public int skippedRestoreBlocks;
    /**
     * Starts true; only scheduleDeconstruction clears it, which is all isDeconstructing reads.
     */
    public boolean materializing = true;
    public long deconstructAt;
    public String provenanceId;
    public String generatedDesignId;
    public String completionBookTitle;
    public String completionBookText;
    public BlockPos completionChestPos;
    public String completionReusablePrompt;
    public String completionBlueprintReference;
    public String completionDesignName;
    public String completionDisplayName;
    public boolean completionReplayTemporary;
    public boolean awardGeneratedAdvancement;
    public boolean awardMemoryRevisedAdvancement;

    public ActiveBuild(String blueprintName, BlockPos origin, int rotation, String style, Queue<TargetPlacement> pendingBlocks,
                       UUID requestedBy, long startedAt, WorldServer world, EntitySolOrb orb,
                       boolean temporary, int deconstructAfterTicks, boolean notifyPlayer, int blocksPerTick) {
        this.blueprintName = blueprintName;
        this.origin = origin;
        this.rotation = rotation;
        this.style = style;
        // Copies the given queue, so draining pendingBlocks leaves the caller's queue untouched;
        // ArrayDeque rejects null elements.
        this.pendingBlocks = new ArrayDeque<>(pendingBlocks);
        this.requestedBy = requestedBy;
        this.startedAt = startedAt;
        this.world = world;
        this.orb = orb;
        // With no orb, or an orb in any mode other than the three listed, the build resumes in
        // FOLLOWING_PLAYER afterwards.
        SolMode currentMode = orb == null ? SolMode.FOLLOWING_PLAYER : orb.getSolMode();
        this.resumeMode = currentMode == SolMode.AUTONOMOUS
                || currentMode == SolMode.STAYING
                || currentMode == SolMode.FOLLOWING_PLAYER
                ? currentMode : SolMode.FOLLOWING_PLAYER;
        this.temporary = temporary;
        this.deconstructAfterTicks = deconstructAfterTicks;
        this.notifyPlayer = notifyPlayer;
        // Clamped so at least one block is handled per tick, even for zero or negative input.
        this.blocksPerTick = Math.max(1, blocksPerTick);
    }

    public boolean isInstant() {
        // Case-insensitive, so "Instant" also matches.
        return "instant".equalsIgnoreCase(style);
    }

    public boolean isDeconstructing() {
        return !materializing;
    }

    public void scheduleDeconstruction(long worldTime) {
        materializing = false;
        // A delay of zero or less still waits one tick: at world time 1000 with a delay of 0,
        // deconstructAt becomes 1001.
        deconstructAt = worldTime + Math.max(1, deconstructAfterTicks);
        // Reverse order restores the last recorded snapshot first, so layered changes unwind in
        // the opposite order to how they were made.
        for (int i = previousBlocks.size() - 1; i >= 0; i--) {
            pendingDeconstruction.add(previousBlocks.get(i));
        }
    }
}
