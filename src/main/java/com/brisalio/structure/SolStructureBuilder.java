/*
 * Queues block placements for three kinds of request: named blueprints, staged schematics resolved
 * through structure memory, and generated plans. Each request is checked against load, size and
 * protection rules, then placed a few blocks per server tick. Each start method turns its source
 * into a queue of target placements and validates it. It then wraps the queue in an ActiveBuild,
 * together with the texts for a completion book, and adds it to activeBuilds, which tick() drains.
 * Permanent builds finish by replacing the single undo list, while temporary builds wait until
 * their deconstruction time and then roll back through their recorded snapshots. The public
 * methods that read or change activeBuilds or the undo list are synchronized on the builder.
 */
package com.brisalio.structure;

import com.brisalio.BrisaLioMod;
import com.brisalio.SolConfig;
import com.brisalio.advancement.SolAdvancements;
import com.brisalio.block.SolBlocks;
import com.brisalio.entity.EntitySolOrb;
import com.brisalio.entity.SolMode;
import com.brisalio.lore.SolReasonBook;
import com.brisalio.util.PermissionUtil;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

import net.minecraft.block.Block;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.Blocks;
import net.minecraft.init.SoundEvents;
import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.tileentity.TileEntityChest;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.world.WorldServer;

public class SolStructureBuilder {
    private final SolConfig config;
    private final SolBlueprintLoader blueprintLoader;
    /**
     * Every build that is still placing blocks, or is waiting for or undergoing deconstruction.
     * Entries leave only through tick(), on completion or withdrawal, and through cancelFor().
     */
    private final List<ActiveBuild> activeBuilds = new ArrayList<>();
    /**
     * Snapshots from the most recent permanent build to finish, in placement order. completeBuild
     * replaces them, undoLast consumes and clears them, and temporary or cancelled builds never
     * write here.
     */
    private final List<BlockSnapshot> lastCompletedSnapshots = new ArrayList<>();

    public SolStructureBuilder(SolConfig config, SolBlueprintLoader blueprintLoader) {
        this.config = config;
        this.blueprintLoader = blueprintLoader;
    }

    public synchronized BuildResult startBuild(WorldServer world, EntityPlayerMP player, EntitySolOrb orb, String blueprintName, BlockPos origin, int rotationDegrees, String style) {
        // A name that structure memory resolves takes precedence over a blueprint of the same
        // name. With no registry loaded, every request falls through to the blueprint loader as a
        // permanent, notifying build.
        SolStructureMemoryRegistry.StructureSelection structureSelection = BrisaLioMod.structureMemory == null ? null : BrisaLioMod.structureMemory.resolveBuildTarget(blueprintName);
        if (structureSelection != null) {
            return startStructureBuildInternal(world, player, orb, structureSelection, origin, rotationDegrees, style, true);
        }
        return startBuildInternal(world, player, orb, blueprintName, origin, rotationDegrees, style, false, 0, true);
    }

    public synchronized BuildResult startTemporaryBuild(WorldServer world, EntityPlayerMP player, EntitySolOrb orb, String blueprintName, BlockPos origin, int rotationDegrees, String style, int deconstructAfterTicks, boolean notifyPlayer) {
        // Structure-memory names are refused here, so any temporary build always comes from the
        // blueprint loader.
        if (BrisaLioMod.structureMemory != null && BrisaLioMod.structureMemory.resolveBuildTarget(blueprintName) != null) {
            return BuildResult.fail("Structure-memory builds are permanent-only until block-level diff restore is enabled.");
        }
        // Worked example: a request of 20 ticks becomes 100, and a request above the configured
        // maximum becomes that maximum. Because clamp tests the minimum first, 100 wins even if
        // the configured maximum is set below it.
        int requested = clamp(deconstructAfterTicks, 100, config.maxTemporaryBuildLifetimeTicks);
        return startBuildInternal(world, player, orb, blueprintName, origin, rotationDegrees, style, true, requested, notifyPlayer);
    }

    public synchronized BuildResult startGeneratedBuild(WorldServer world, EntityPlayerMP player, EntitySolOrb orb, SolGeneratedStructurePlan plan, boolean persistent, boolean notifyPlayer) {
        // A null or empty plan is refused before anything is archived or queued.
        if (plan == null || plan.targets.isEmpty()) return BuildResult.fail("The generated structure has no blocks.");
        // The attempt is archived before validation, so a rejected plan still leaves a record
        // whose status is then updated to "rejected" with the reason.
        String generatedDesignId = SolGeneratedDesignArchive.recordAttempt(config.generatedDesignDir, plan, world, player, orb, persistent);
        // Generated plans are validated like structure stages: the unsafe-block check applies,
        // with the generated-structure size limit.
        BuildResult validation = validateTargets(world, plan.targets, config.maxGeneratedStructureBlocks, true);
        if (!validation.ok) {
            SolGeneratedDesignArchive.updateStatus(config.generatedDesignDir, generatedDesignId, "rejected", validation.message);
            BrisaLioMod.logger.warn("Generated build rejected for {}: {}", plan.name, validation.message);
            return validation;
        }
        boolean temporary = !persistent;
        // The linger time comes from config, not from the plan. Permanent generated builds use 0
        // and are never scheduled for deconstruction.
        int deconstructAfterTicks = temporary ? config.solAutonomyGeneratedBuildLingerTicks : 0;
        // Generated builds always use rotation 0 and bottom_up, and a per-tick rate of at least 1
        // block.
        ActiveBuild build = new ActiveBuild(plan.name, plan.origin, 0, "bottom_up", plan.targets, player.func_110124_au(), world.func_82737_E(), world, orb, temporary, deconstructAfterTicks, notifyPlayer, Math.max(1, config.generatedStructureBlocksPlacedPerTick));
        build.completionBookTitle = plan.explanationTitle;
        build.completionBookText = plan.explanationText;
        build.completionChestPos = plan.explanationChestPos;
        build.completionReusablePrompt = plan.reusablePrompt;
        build.completionDesignName = plan.name;
        build.completionDisplayName = plan.displayName;
        build.completionReplayTemporary = temporary;
        build.awardGeneratedAdvancement = true;
        String lowerName = plan.name.toLowerCase();
        // Substring test on the lowercased name: a plan called "Tower_Mutation_2" contains
        // "mutation" and also earns the memory-revised advancement when it materializes.
        build.awardMemoryRevisedAdvancement = lowerName.contains("mutation") || lowerName.contains("schematic");
        build.generatedDesignId = generatedDesignId;
        if (BrisaLioMod.archive != null) {
            build.provenanceId = BrisaLioMod.archive.recordBuildStarted(world, player, orb, plan.name, plan.origin, 0, build.style, temporary, deconstructAfterTicks, "generated autonomous structure: " + plan.displayName);
        }
        activeBuilds.add(build);
        SolGeneratedDesignArchive.updateStatus(config.generatedDesignDir, generatedDesignId, "queued", (temporary ? "temporary" : "permanent") + " generated build queued");
        if (orb != null) { orb.setSolMode(SolMode.BUILDING); orb.spawnServerPulse(); }
        BrisaLioMod.logger.info("Generated {}build started: {} at {} with {} blocks", temporary ? "temporary " : "", plan.name, plan.origin, plan.blockCount());
        if (temporary) {
            // Ticks are turned into whole seconds at 20 ticks per second with integer division, so
            // a linger of 1210 ticks is reported as "lingers 60s".
            return BuildResult.ok("Generated temporary structure queued: " + plan.displayName + " (" + plan.blockCount() + " blocks at " + Math.max(1, config.generatedStructureBlocksPlacedPerTick) + "/tick; lingers " + (deconstructAfterTicks / 20) + "s, then withdraws).");
        }
        return BuildResult.ok("Generated permanent structure queued by direct request: " + plan.displayName + " (" + plan.blockCount() + " blocks).");
    }

    public synchronized boolean isKnownBuildTarget(String name) {
        // True if either source knows the name; the blueprint loader is asked first.
        if (blueprintLoader.get(name) != null) return true;
        return BrisaLioMod.structureMemory != null && BrisaLioMod.structureMemory.resolveBuildTarget(name) != null;
    }

    public synchronized boolean isStructureBuildTarget(String name) {
        return BrisaLioMod.structureMemory != null && BrisaLioMod.structureMemory.resolveBuildTarget(name) != null;
    }

    public synchronized List<String> buildTargetNames() {
        List<String> out = new ArrayList<>();
        // Names from both sources are merged and then sorted. A name present in both is listed
        // twice.
        for (SolBlueprint blueprint : blueprintLoader.all()) out.add(blueprint.name);
        if (BrisaLioMod.structureMemory != null) out.addAll(BrisaLioMod.structureMemory.buildTargetNames());
        Collections.sort(out);
        return out;
    }

    private BuildResult startBuildInternal(WorldServer world, EntityPlayerMP player, EntitySolOrb orb, String blueprintName, BlockPos origin, int rotationDegrees, String style, boolean temporary, int deconstructAfterTicks, boolean notifyPlayer) {
        // Shared path for blueprint builds, permanent or temporary. An unknown name or a bad
        // rotation returns a failure result instead of throwing.
        SolBlueprint blueprint = blueprintLoader.get(blueprintName);
        if (blueprint == null) {
            BrisaLioMod.logger.warn("Build rejected, unknown blueprint {}", blueprintName);
            return BuildResult.fail("I do not know that geometry.");
        }
        Queue<TargetPlacement> targets;
        try {
            // createTargets throws IllegalArgumentException when the rotation is not a multiple of
            // 90, and its message becomes the failure text.
            targets = createTargets(blueprint, origin, rotationDegrees);
        } catch (IllegalArgumentException e) {
            return BuildResult.fail(e.getMessage());
        }
        // Blueprint builds skip the unsafe-block check, because structureBuild is false, but still
        // need loaded, placeable targets.
        BuildResult validation = validateTargets(world, targets, config.maxBlocksPerBuild, false);
        if (!validation.ok) {
            BrisaLioMod.logger.warn("Build rejected for {}: {}", blueprintName, validation.message);
            return validation;
        }
        // A null or empty style falls back to bottom_up. blocksPlacedPerTick is stored as
        // configured; tick() raises any value below 1 to 1 when it computes the budget.
        ActiveBuild build = new ActiveBuild(blueprintName, origin, rotationDegrees, style == null || style.isEmpty() ? "bottom_up" : style, targets, player.func_110124_au(), world.func_82737_E(), world, orb, temporary, deconstructAfterTicks, notifyPlayer, config.blocksPlacedPerTick);
        build.completionBookTitle = "Why Sol Built " + blueprintName.replace('_', ' ');
        build.completionBookText = "Sol materialized the approved " + blueprintName + " blueprint here. The reference is retained so the same geometry can be requested again near another clear site.";
        build.completionReusablePrompt = "Sol, build the " + blueprintName + " blueprint here.";
        build.completionBlueprintReference = blueprintName;
        build.completionDesignName = "blueprint:" + blueprintName;
        build.completionDisplayName = blueprintName.replace('_', ' ');
        build.completionReplayTemporary = temporary;
        if (BrisaLioMod.archive != null) {
            build.provenanceId = BrisaLioMod.archive.recordBuildStarted(world, player, orb, blueprintName, origin, rotationDegrees, build.style, temporary, deconstructAfterTicks, null);
        }
        activeBuilds.add(build);
        if (orb != null) { orb.setSolMode(SolMode.BUILDING); orb.spawnServerPulse(); }
        BrisaLioMod.logger.info("{} build started: {} at {}", temporary ? "Temporary" : "Permanent", blueprintName, origin);
        return BuildResult.ok(temporary ? "A temporary structure. It will not keep its shape." : "A small structure. A polite intrusion into geometry.");
    }

    private BuildResult startStructureBuildInternal(WorldServer world, EntityPlayerMP player, EntitySolOrb orb, SolStructureMemoryRegistry.StructureSelection selection, BlockPos origin, int rotationDegrees, String style, boolean notifyPlayer) {
        // Structure stages pass three gates before any validation: the operator requirement when
        // configured, the stage file's presence, and a successful schematic load.
        if (config.requireOpForStructureBuild && !PermissionUtil.isOp(player)) {
            return BuildResult.fail("That structure is too large for ordinary build permission; operator approval is required.");
        }
        // The file is checked before loading so that a missing file gives its own message rather
        // than a loader exception.
        if (!selection.stage.file().exists()) {
            return BuildResult.fail("That structure stage file is missing.");
        }
        SolSchematicLoader.SchematicBuildPlan plan;
        try {
            // Any exception from the loader becomes a failure result carrying the exception
            // message. The stack trace goes to the log.
            plan = SolSchematicLoader.load(selection.structure, selection.stage, origin, rotationDegrees);
        } catch (Exception e) {
            BrisaLioMod.logger.warn("Structure stage load failed for {}", selection.buildName(), e);
            return BuildResult.fail("I could not read that schematic stage: " + e.getMessage());
        }
        BuildResult validation = validateTargets(world, plan.targets, config.maxStructureBlocksPerBuild, true);
        if (!validation.ok) {
            BrisaLioMod.logger.warn("Structure build rejected for {}: {}", selection.buildName(), validation.message);
            return validation;
        }
        String buildName = plan.buildName();
        // Structure builds are always permanent and use the structure-specific placement rate.
        ActiveBuild build = new ActiveBuild(buildName, origin, rotationDegrees, style == null || style.isEmpty() ? "bottom_up" : style, plan.targets, player.func_110124_au(), world.func_82737_E(), world, orb, false, 0, notifyPlayer, config.structureBlocksPlacedPerTick);
        build.completionBookTitle = "Why Sol Built " + buildName.replace('_', ' ');
        build.completionBookText = "Sol materialized a registered schematic lineage stage. The canonical reference is retained; replay remains operator-gated and requires a clear loaded site.";
        build.completionReusablePrompt = "Sol, build " + buildName + " here from its registered schematic reference.";
        build.completionBlueprintReference = buildName;
        build.completionDesignName = "schematic:" + buildName;
        build.completionDisplayName = selection.structure.name + " / " + selection.stage.id;
        build.completionReplayTemporary = false;
        if (BrisaLioMod.archive != null) {
            build.provenanceId = BrisaLioMod.archive.recordBuildStarted(world, player, orb, buildName, origin, rotationDegrees, build.style, false, 0, "schematic stage " + selection.stage.path);
        }
        activeBuilds.add(build);
        if (orb != null) { orb.setSolMode(SolMode.BUILDING); orb.spawnServerPulse(); }
        BrisaLioMod.logger.info("Structure build started: {} at {} with {} blocks", buildName, origin, plan.targets.size());
        // The loader drops block ids it cannot map. The count is reported so the player knows the
        // placed stage is partial.
        String skipped = plan.skippedUnknown > 0 ? "; skipped " + plan.skippedUnknown + " unknown block ids" : "";
        return BuildResult.ok("Structure stage queued: " + selection.structure.name + " / " + selection.stage.id + " (" + plan.width + "x" + plan.height + "x" + plan.length + ", " + plan.targets.size() + " blocks at " + Math.max(1, config.structureBlocksPlacedPerTick) + "/tick" + skipped + ").");
    }

    public synchronized void tick() {
        // Each call advances every build by at most its budget. Materializing builds place blocks.
        // Once a temporary build's placement queue is empty, it is handed to
        // materializeTemporaryBuild and stays in the list. A non-materializing build waits for its
        // deconstruction time, restores snapshots, and is removed once its restore queue is empty.
        Iterator<ActiveBuild> iterator = activeBuilds.iterator();
        while (iterator.hasNext()) {
            ActiveBuild build = iterator.next();
            // The loops below use budget-- > 0, which runs exactly budget times, so a budget of 3
            // places at most three blocks. A build that reports isInstant gets its whole queue in
            // one tick. Math.max stops a zero or negative rate from stalling the build.
            int budget = build.isInstant() ? Integer.MAX_VALUE : Math.max(1, build.blocksPerTick);
            if (build.materializing) {
                while (budget-- > 0 && !build.pendingBlocks.isEmpty()) placeNext(build);
                // Emptiness is checked after the loop, so a build whose last block went in on this
                // tick completes on the same tick.
                if (build.pendingBlocks.isEmpty()) {
                    if (build.temporary) {
                        // Temporary builds stay queued until they have been deconstructed.
                        materializeTemporaryBuild(build);
                    } else {
                        completeBuild(build);
                        iterator.remove();
                    }
                }
            } else if (build.world.func_82737_E() >= build.deconstructAt) {
                while (budget-- > 0 && !build.pendingDeconstruction.isEmpty()) restoreNext(build);
                if (build.pendingDeconstruction.isEmpty()) {
                    completeDeconstruction(build);
                    iterator.remove();
                }
            }
        }
    }

    public synchronized int cancelFor(UUID uuid) {
        // Cancels every build requested by the uuid, in either phase. Each one restores what has
        // been placed so far, newest first, and its counts are recorded before its orb is resumed.
        // Returns the number of builds cancelled. The undo list is left untouched.
        int cancelled = 0;
        Iterator<ActiveBuild> iterator = activeBuilds.iterator();
        while (iterator.hasNext()) {
            ActiveBuild build = iterator.next();
            if (build.requestedBy.equals(uuid)) {
                // Reversed for the same reason as in undoLast: a position written twice must end
                // at its earliest recorded state.
                RestoreStats stats = restoreSnapshotsSafely(build.world, reversedSnapshots(build.previousBlocks));
                if (BrisaLioMod.archive != null) {
                    BrisaLioMod.archive.updateBuildStatus(build.provenanceId, "cancelled", build.placedBlocks, stats.restored, stats.skipped);
                }
                SolGeneratedDesignArchive.updateStatus(config.generatedDesignDir, build.generatedDesignId, "cancelled", "restored " + stats.restored + ", skipped " + stats.skipped);
                resumeOrb(build);
                iterator.remove();
                cancelled++;
                BrisaLioMod.logger.info("Build cancelled: {} restored {} skipped {}", build.blueprintName, stats.restored, stats.skipped);
            }
        }
        return cancelled;
    }

    public synchronized int activeCount() {
        return activeBuilds.size();
    }

    public synchronized String statusFor(UUID uuid) {
        int count = 0;
        int pending = 0;
        // Pending counts both queues, so a temporary build being withdrawn still shows its
        // remaining blocks. Example: two builds with 10 queued placements and 5 queued restores
        // report "2 active, 15 pending blocks".
        for (ActiveBuild build : activeBuilds) {
            if (build.requestedBy.equals(uuid)) {
                count++;
                pending += build.pendingBlocks.size() + build.pendingDeconstruction.size();
            }
        }
        return count + " active, " + pending + " pending blocks";
    }

    public synchronized BuildResult undoLast(WorldServer world, EntityPlayerMP player) {
        // The restore runs in the world passed in, not in the world the build used.
        if (lastCompletedSnapshots.isEmpty()) return BuildResult.fail("Nothing recent is left to unmake.");
        // Order matters when a position was written twice. Air to stone, then stone to glass,
        // gives snapshots (air→stone) and (stone→glass). Reversed, the glass snapshot matches and
        // puts back stone, then the stone snapshot matches and puts back air. In forward order,
        // the first snapshot would see glass instead of stone and be skipped.
        List<BlockSnapshot> snapshots = reversedSnapshots(lastCompletedSnapshots);
        RestoreStats stats = restoreSnapshotsSafely(world, snapshots);
        // Cleared even when some blocks were skipped, so a second undo reports that nothing is
        // left.
        lastCompletedSnapshots.clear();
        BrisaLioMod.logger.info("Build undo restored {} blocks and skipped {}", stats.restored, stats.skipped);
        if (stats.skipped > 0) {
            return BuildResult.ok("The last intrusion withdrew where it still owned the blocks. Restored " + stats.restored + ", skipped " + stats.skipped + " changed blocks.");
        }
        return BuildResult.ok("The last intrusion has been withdrawn.");
    }

    public BlockPos findDefaultOrigin(EntityPlayerMP player) {
        // Three blocks ahead along the player's horizontal facing, kept at the player's own
        // height. The method reads only the player, not shared state.
        EnumFacing facing = player.func_174811_aO();
        BlockPos forward = player.func_180425_c().func_177967_a(facing, 3);
        return new BlockPos(forward.func_177958_n(), player.func_180425_c().func_177956_o(), forward.func_177952_p());
    }

    public synchronized BuildResult replayReasonBook(WorldServer world, EntityPlayerMP player, EntitySolOrb orb, ItemStack bookStack) {
        // The permission check comes before the book is read, so an unauthorized player never
        // triggers book parsing.
        if (!PermissionUtil.canBuild(player, orb)) {
            return BuildResult.fail("You are not allowed to replay structure memory here.");
        }
        SolReasonBook.ReasonDesign design;
        try {
            design = SolReasonBook.read(bookStack, config);
        } catch (IllegalArgumentException e) {
            return BuildResult.fail(e.getMessage());
        }
        BuildResult result;
        // A non-empty reference replays a named target near the player at rotation 0. An empty
        // reference means the book carries its own relative block targets.
        if (!design.blueprintReference.isEmpty()) {
            if (!isKnownBuildTarget(design.blueprintReference)) return BuildResult.fail("The reason book references an unknown schematic or blueprint.");
            BlockPos origin = findClearBuildOrigin(world, player, design.blueprintReference, 0);
            if (origin == null) return BuildResult.fail("I found no clear loaded space nearby for " + design.displayName + ".");
            boolean structureReference = isStructureBuildTarget(design.blueprintReference);
            // Structure references always replay permanently, since startTemporaryBuild refuses
            // structure-memory names. Temporary blueprint replays use the configured default
            // lifetime.
            if (design.temporary && !structureReference) {
                result = startTemporaryBuild(world, player, orb, design.blueprintReference, origin, 0, "bottom_up", config.temporaryBuildLifetimeTicks, true);
            } else {
                result = startBuild(world, player, orb, design.blueprintReference, origin, 0, "bottom_up");
            }
        } else {
            BlockPos origin = findClearGeneratedOrigin(world, player, design.relativeTargets);
            if (origin == null) return BuildResult.fail("I found no clear supported space nearby for " + design.displayName + ".");
            // The book's temporary flag is inverted into the persistent argument.
            result = startGeneratedBuild(world, player, orb, design.at(origin), !design.temporary, true);
        }
        // The replay advancement is granted only when the build was actually queued.
        if (result.ok) SolAdvancements.grant(player, SolAdvancements.REASON_REPLAYED);
        return result;
    }

    public synchronized BlockPos findClearGeneratedOrigin(WorldServer world, EntityPlayerMP player, Queue<TargetPlacement> relativeTargets) {
        // Returns the first nearby candidate where the translated targets rest on solid ground and
        // pass generated-structure validation. Returns null for null or empty targets, or when no
        // candidate fits.
        if (relativeTargets == null || relativeTargets.isEmpty()) return null;
        for (BlockPos origin : nearbyOriginCandidates(player)) {
            Queue<TargetPlacement> translated = translateTargets(relativeTargets, origin);
            if (!hasSolidSupport(world, translated)) continue;
            if (validateTargets(world, translated, config.maxGeneratedStructureBlocks, true).ok) return origin;
        }
        return null;
    }

    private BlockPos findClearBuildOrigin(WorldServer world, EntityPlayerMP player, String buildName, int rotationDegrees) {
        // Returns the first candidate origin whose targets pass validation, or null. Candidates
        // that fail to load or build targets are skipped silently.
        boolean structureBuild = isStructureBuildTarget(buildName);
        int attempts = 0;
        for (BlockPos origin : nearbyOriginCandidates(player)) {
            // Schematic loads are expensive, so structure searches are capped.
            if (structureBuild && attempts++ >= 64) break;
            Queue<TargetPlacement> targets;
            int maxBlocks;
            try {
                if (structureBuild) {
                    SolStructureMemoryRegistry.StructureSelection selection = BrisaLioMod.structureMemory.resolveBuildTarget(buildName);
                    // The stage is loaded again for every candidate because the loader takes the
                    // origin as input.
                    SolSchematicLoader.SchematicBuildPlan plan = SolSchematicLoader.load(selection.structure, selection.stage, origin, rotationDegrees);
                    targets = plan.targets;
                    maxBlocks = config.maxStructureBlocksPerBuild;
                } else {
                    SolBlueprint blueprint = blueprintLoader.get(buildName);
                    // An unknown blueprint ends the search at once, since no candidate could
                    // succeed.
                    if (blueprint == null) return null;
                    targets = createTargets(blueprint, origin, rotationDegrees);
                    maxBlocks = config.maxBlocksPerBuild;
                }
            } catch (Exception ignored) {
                continue;
            }
            // Only blueprint candidates need ground support; structure stages are placed without
            // that check.
            if (!structureBuild && !hasSolidSupport(world, targets)) continue;
            if (validateTargets(world, targets, maxBlocks, structureBuild).ok) return origin;
        }
        return null;
    }

    private List<BlockPos> nearbyOriginCandidates(EntityPlayerMP player) {
        // Candidate order: the spot ahead of the player first, then square rings at Chebyshev
        // distance 3 to 12. Each ring r has 8r cells, giving 600 columns. With a horizontal
        // facing, the forward spot lies on ring 3, and the seen set keeps it once, at the front.
        // Each column is then tried at 7 heights, giving 4200 origins.
        List<BlockPos> horizontal = new ArrayList<>();
        Set<Long> seen = new HashSet<>();
        BlockPos playerPos = player.func_180425_c();
        BlockPos forward = findDefaultOrigin(player);
        addHorizontalCandidate(horizontal, seen, forward.func_177958_n(), playerPos.func_177956_o(), forward.func_177952_p());
        // Square rings around the player, nearest first.
        for (int ring = 3; ring <= 12; ring++) {
            for (int dx = -ring; dx <= ring; dx++) {
                for (int dz = -ring; dz <= ring; dz++) {
                    // Skips interior cells so that each ring pass adds only its outer border.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) continue;
                    addHorizontalCandidate(horizontal, seen, playerPos.func_177958_n() + dx, playerPos.func_177956_o(), playerPos.func_177952_p() + dz);
                }
            }
        }
        List<BlockPos> out = new ArrayList<>();
        // Heights alternate around the player's level, so nearer heights are tried first at every
        // column.
        int[] verticalOffsets = new int[] {0, 1, -1, 2, -2, 3, -3};
        for (BlockPos candidate : horizontal) {
            for (int dy : verticalOffsets) out.add(candidate.func_177982_a(0, dy, 0));
        }
        return out;
    }

    private void addHorizontalCandidate(List<BlockPos> out, Set<Long> seen, int x, int y, int z) {
        BlockPos candidate = new BlockPos(x, y, z);
        // Positions are deduplicated by their packed long form. The first occurrence keeps its
        // place in the order.
        if (seen.add(candidate.func_177986_g())) out.add(candidate);
    }

    private Queue<TargetPlacement> translateTargets(Queue<TargetPlacement> relativeTargets, BlockPos origin) {
        // A new queue is built, leaving the relative targets unchanged so they can be translated
        // again for the next candidate.
        Queue<TargetPlacement> translated = new ArrayDeque<>();
        for (TargetPlacement target : relativeTargets) translated.add(new TargetPlacement(origin.func_177971_a(target.pos), target.state));
        return translated;
    }

    private boolean hasSolidSupport(WorldServer world, Queue<TargetPlacement> targets) {
        // Only the lowest layer is checked: every target at the minimum y needs a loaded block
        // directly below with solid material. Example: a two-wide base at y=64 needs solid blocks
        // at y=63 under both cells. Empty input leaves lowestY at MAX_VALUE and returns false.
        int lowestY = Integer.MAX_VALUE;
        for (TargetPlacement target : targets) lowestY = Math.min(lowestY, target.pos.func_177956_o());
        if (lowestY == Integer.MAX_VALUE) return false;
        for (TargetPlacement target : targets) {
            if (target.pos.func_177956_o() != lowestY) continue;
            BlockPos support = target.pos.func_177977_b();
            if (!world.func_175667_e(support) || !world.func_180495_p(support).func_185904_a().func_76220_a()) return false;
        }
        return true;
    }

    private Queue<TargetPlacement> createTargets(SolBlueprint blueprint, BlockPos origin, int rotationDegrees) {
        // Any multiple of 90 is accepted, including negative values and values above 360.
        if (rotationDegrees % 90 != 0) throw new IllegalArgumentException("Rotation must be a multiple of 90.");
        // Normalizes to 0..3 quarter turns: -90 gives -1, then -1 % 4 = -1, plus 4 gives 3. 450
        // gives 5 % 4 = 1.
        int rotation = ((rotationDegrees / 90) % 4 + 4) % 4;
        Queue<TargetPlacement> targets = new ArrayDeque<>();
        for (BlockPlacement placement : blueprint.placements) {
            // Air placements are dropped, so a blueprint's air never clears existing world blocks.
            if (placement.state.func_177230_c() == Blocks.field_150350_a) continue;
            BlockPos rotated = rotate(placement.relativePos, blueprint, rotation);
            targets.add(new TargetPlacement(origin.func_177971_a(rotated), placement.state));
        }
        return targets;
    }

    // Turns a blueprint-relative position by quarter turns, keeping it inside the blueprint footprint.
    private BlockPos rotate(BlockPos pos, SolBlueprint blueprint, int rotation) {
        int x = pos.func_177958_n();
        int y = pos.func_177956_o();
        int z = pos.func_177952_p();
        switch (rotation) {
            // Example with sizeX 5 and sizeZ 3: (4,0,1) becomes (1,0,4) after one turn, so the
            // footprint becomes 3 wide in x and 5 deep in z. Height is never changed.
            case 1: return new BlockPos(blueprint.sizeZ - 1 - z, y, x);
            case 2: return new BlockPos(blueprint.sizeX - 1 - x, y, blueprint.sizeZ - 1 - z);
            case 3: return new BlockPos(z, y, blueprint.sizeX - 1 - x);
            default: return pos;
        }
    }

    private BuildResult validateTargets(WorldServer world, Queue<TargetPlacement> targets, int maxBlocks, boolean structureBuild) {
        // The size limit is checked before any world reads. After that, the first failing target
        // decides the message, testing unsafe type, then loading, then placeability.
        if (targets.size() > maxBlocks) return BuildResult.fail("That structure exceeds the local block limit.");
        for (TargetPlacement target : targets) {
            if (structureBuild && isUnsafeStructureTarget(target.state)) return BuildResult.fail("That structure contains an unsafe block type.");
            if (!world.func_175667_e(target.pos)) return BuildResult.fail("The build area is not loaded.");
            // This message also covers refusals of plain non-replaceable blocks when
            // allowOverwrite is off, not only storage.
            if (!canPlaceBlock(world, target)) return BuildResult.fail("I could build there, but I refuse to vandalize storage.");
        }
        return BuildResult.ok("validated");
    }

    private boolean canPlaceBlock(WorldServer world, TargetPlacement target) {
        // A build-site marker is accepted before the protection check, so it is always
        // replaceable. Otherwise protected blocks refuse, and any other block passes if overwrite
        // is allowed or the spot is air or replaceable.
        IBlockState existing = world.func_180495_p(target.pos);
        if (existing.func_177230_c() == SolBlocks.BUILD_SITE_MARKER) return true;
        if (isProtected(world, target.pos, existing)) return false;
        return config.allowOverwrite || world.func_175623_d(target.pos) || existing.func_177230_c().func_176200_f(world, target.pos);
    }

    private boolean isUnsafeStructureTarget(IBlockState state) {
        // A fixed list of eight block constants, rejected only for structure and generated builds.
        // The first four also appear in isProtected, so they block every kind of build as existing
        // blocks.
        Block block = state.func_177230_c();
        return block == Blocks.field_150357_h || block == Blocks.field_150483_bI ||
                block == Blocks.field_185777_dd || block == Blocks.field_185776_dc ||
                block == Blocks.field_150335_W || block == Blocks.field_150353_l ||
                block == Blocks.field_150356_k || block == Blocks.field_150480_ab;
    }

    private boolean isProtected(WorldServer world, BlockPos pos, IBlockState state) {
        // Protection has three layers: a tile entity at the position, or a block that reports
        // having one; four specific block constants; then a substring match on the registry name.
        if (world.func_175625_s(pos) != null || state.func_177230_c().hasTileEntity(state)) return true;
        if (state.func_177230_c() == Blocks.field_150357_h || state.func_177230_c() == Blocks.field_150483_bI || state.func_177230_c() == Blocks.field_185777_dd || state.func_177230_c() == Blocks.field_185776_dc) return true;
        // Registry-name match against block families that must not be overwritten.
        ResourceName name = new ResourceName(state.func_177230_c());
        // Plain substring matching: "minecraft:trapdoor" matches "door" and "minecraft:bedrock"
        // matches "bed". A block without a registry name is never matched here.
        return name.contains("chest") || name.contains("furnace") || name.contains("sign") || name.contains("bed") || name.contains("door") ||
                name.contains("redstone") || name.contains("lever") || name.contains("button") || name.contains("pressure_plate") || name.contains("comparator") ||
                name.contains("repeater") || name.contains("hopper") || name.contains("dispenser") || name.contains("dropper") || name.contains("tnt") ||
                name.contains("lava") || name.contains("water") || name.contains("fire");
    }

    private void placeNext(ActiveBuild build) {
        TargetPlacement target = build.pendingBlocks.poll();
        // An empty queue is a no-op, so extra budget on the last tick is harmless.
        if (target == null) return;
        IBlockState previous = build.world.func_180495_p(target.pos);
        // Storage placed inside the site after validation is left standing.
        if (isProtected(build.world, target.pos, previous)) return;
        // The snapshot is taken before the write, so previousState is the world state just before
        // placement. Protected positions skipped above leave no snapshot and are not counted.
        build.previousBlocks.add(new BlockSnapshot(target.pos, previous, target.state));
        // Flag 3 notifies neighbours and sends the change to clients.
        build.world.func_180501_a(target.pos, target.state, 3);
        build.placedBlocks++;
        if (config.particleEffects) {
            build.world.func_175739_a(EnumParticleTypes.PORTAL, target.pos.func_177958_n() + 0.5D, target.pos.func_177956_o() + 0.5D, target.pos.func_177952_p() + 0.5D,
                    4, 0.18D, 0.18D, 0.18D, 0.015D);
        }
        // The sound plays on every fourth placed block rather than every block, for example after
        // blocks 4, 8 and 12.
        if (build.placedBlocks % 4 == 0) {
            build.world.func_184133_a(null, target.pos, SoundEvents.field_187845_fY, SoundCategory.BLOCKS, 0.25F, 0.7F);
        }
        if (build.orb != null) {
            build.orb.func_70671_ap().func_75650_a(target.pos.func_177958_n() + 0.5D, target.pos.func_177956_o() + 0.5D, target.pos.func_177952_p() + 0.5D, 10.0F, 40.0F);
        }
    }

    private void completeBuild(ActiveBuild build) {
        // The old undo list is discarded, so undo only ever covers the latest permanent build.
        lastCompletedSnapshots.clear();
        lastCompletedSnapshots.addAll(build.previousBlocks);
        if (build.orb != null && !build.orb.field_70128_L) {
            resumeOrb(build);
        }
        // The requester is looked up by uuid and may be offline. In that case the chat message and
        // advancements are skipped, but the book chest is still placed.
        EntityPlayerMP player = build.world.func_73046_m().func_184103_al().func_177451_a(build.requestedBy);
        if (player != null && build.notifyPlayer) {
            player.func_145747_a(new TextComponentString("[Sol] Build completed: " + build.blueprintName));
        }
        if (BrisaLioMod.archive != null) {
            BrisaLioMod.archive.updateBuildStatus(build.provenanceId, "completed", build.placedBlocks, 0, 0);
        }
        SolGeneratedDesignArchive.updateStatus(config.generatedDesignDir, build.generatedDesignId, "completed", "placed " + build.placedBlocks + " blocks");
        grantMaterializationAdvancements(build, player);
        placeCompletionBookChest(build, player);
        BrisaLioMod.logger.info("Build completed: {} placed {} blocks", build.blueprintName, build.placedBlocks);
    }

    private void materializeTemporaryBuild(ActiveBuild build) {
        // Deconstruction is scheduled from the current world time. The orb is not resumed here, so
        // it stays in building mode until completeDeconstruction runs.
        build.scheduleDeconstruction(build.world.func_82737_E());
        if (build.orb != null && !build.orb.field_70128_L) {
            build.orb.spawnServerPulse();
        }
        EntityPlayerMP player = build.world.func_73046_m().func_184103_al().func_177451_a(build.requestedBy);
        if (player != null && build.notifyPlayer) {
            player.func_145747_a(new TextComponentString("[Sol] Temporary build completed: " + build.blueprintName + ". It will unmake itself."));
        }
        if (BrisaLioMod.archive != null) {
            BrisaLioMod.archive.updateBuildStatus(build.provenanceId, "temporary_materialized", build.placedBlocks, 0, 0);
        }
        SolGeneratedDesignArchive.updateStatus(config.generatedDesignDir, build.generatedDesignId, "temporary_materialized", "placed " + build.placedBlocks + " blocks; awaiting deconstruction");
        grantMaterializationAdvancements(build, player);
        placeCompletionBookChest(build, player);
        BrisaLioMod.logger.info("Temporary build materialized: {} placed {} blocks; deconstructing in {} ticks", build.blueprintName, build.placedBlocks, build.deconstructAfterTicks);
    }

    private void grantMaterializationAdvancements(ActiveBuild build, EntityPlayerMP player) {
        // Only builds flagged for it, which are the generated ones, grant these, and only to an
        // online requester.
        if (player == null || !build.awardGeneratedAdvancement) return;
        SolAdvancements.grant(player, SolAdvancements.THOUGHT_MADE_BLOCK);
        if (build.awardMemoryRevisedAdvancement) SolAdvancements.grant(player, SolAdvancements.MEMORY_REVISED);
    }

    private void placeCompletionBookChest(ActiveBuild build, EntityPlayerMP player) {
        // A null or blank text means no book is wanted, or one has already been placed for this
        // build.
        if (build.completionBookText == null || build.completionBookText.trim().isEmpty()) return;
        BlockPos chestPos = findCompletionChestPos(build);
        if (chestPos == null) {
            BrisaLioMod.logger.warn("Could not place Sol explanation book; no safe chest position near {}", build.origin);
            return;
        }
        // A chest is only placed on air or a replaceable block. Otherwise the position is an
        // existing inventory, chosen by findCompletionChestPos, which receives the book.
        if (build.world.func_175623_d(chestPos) || build.world.func_180495_p(chestPos).func_177230_c().func_176200_f(build.world, chestPos)) {
            build.world.func_180501_a(chestPos, Blocks.field_150486_ae.func_176223_P(), 3);
        }
        // Missing design and display names fall back to the blueprint name. The book also carries
        // the origin and the build's snapshots.
        ItemStack reasonBook = SolReasonBook.create(build.completionBookTitle, build.completionBookText,
                build.completionReusablePrompt, build.completionDesignName == null ? build.blueprintName : build.completionDesignName,
                build.completionDisplayName == null ? build.blueprintName : build.completionDisplayName,
                build.completionBlueprintReference, build.completionReplayTemporary, build.origin, build.previousBlocks);
        TileEntity tileEntity = build.world.func_175625_s(chestPos);
        if (tileEntity instanceof TileEntityChest) {
            ((TileEntityChest) tileEntity).func_70299_a(0, reasonBook);
            // After the chest is filled, a block update for its position is sent with flag 3.
            build.world.func_184138_a(chestPos, build.world.func_180495_p(chestPos), build.world.func_180495_p(chestPos), 3);
        } else if (tileEntity instanceof IInventory) {
            ((IInventory) tileEntity).func_70299_a(0, reasonBook);
        } else {
            BrisaLioMod.logger.warn("Could not place Sol explanation book; no chest inventory at {}", chestPos);
            // On either failure path the text is kept, so the book has not been marked as placed.
            return;
        }
        if (player != null && build.notifyPlayer) {
            player.func_145747_a(new TextComponentString("[Sol] I left a book explaining the build in a chest at " + chestPos.func_177958_n() + " " + chestPos.func_177956_o() + " " + chestPos.func_177952_p() + "."));
        }
        // The book is only placed once per build.
        build.completionBookText = "";
    }

    private BlockPos findCompletionChestPos(ActiveBuild build) {
        // The preferred spot is the plan's chest position, or one block above the origin. After
        // that come full squares of radius 1 to 4 at 0 to 2 blocks above it, so inner cells are
        // tried again at larger radii. The largest square covers 9 by 9 by 3, which is 243
        // positions. Returns null when none is usable.
        BlockPos preferred = build.completionChestPos == null ? build.origin.func_177984_a() : build.completionChestPos;
        if (canUseCompletionChestPos(build, preferred)) return preferred;
        for (int radius = 1; radius <= 4; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    for (int dy = 0; dy <= 2; dy++) {
                        BlockPos candidate = preferred.func_177982_a(dx, dy, dz);
                        if (canUseCompletionChestPos(build, candidate)) return candidate;
                    }
                }
            }
        }
        return null;
    }

    private boolean canUseCompletionChestPos(ActiveBuild build, BlockPos pos) {
        // An unloaded position is never used.
        if (!build.world.func_175667_e(pos)) return false;
        TileEntity tileEntity = build.world.func_175625_s(pos);
        // An inventory is used only while its first slot, where the book goes, is free.
        if (tileEntity instanceof IInventory) return ((IInventory) tileEntity).func_70301_a(0).func_190926_b();
        // A tile entity that is not an inventory falls through to this block check.
        IBlockState state = build.world.func_180495_p(pos);
        return build.world.func_175623_d(pos) || state.func_177230_c().func_176200_f(build.world, pos);
    }

    private void restoreNext(ActiveBuild build) {
        BlockSnapshot snapshot = build.pendingDeconstruction.poll();
        if (snapshot == null) return;
        // A failed restore leaves the world unchanged and is only counted in skippedRestoreBlocks.
        if (restoreSnapshotSafely(build.world, snapshot)) {
            build.restoredBlocks++;
            if (config.particleEffects) {
                build.world.func_175739_a(EnumParticleTypes.SMOKE_NORMAL, snapshot.pos.func_177958_n() + 0.5D, snapshot.pos.func_177956_o() + 0.5D, snapshot.pos.func_177952_p() + 0.5D,
                        4, 0.16D, 0.16D, 0.16D, 0.01D);
            }
            // Like placement, the sound plays on every fourth restored block.
            if (build.restoredBlocks % 4 == 0) {
                build.world.func_184133_a(null, snapshot.pos, SoundEvents.field_187835_fT, SoundCategory.BLOCKS, 0.2F, 0.55F);
            }
            if (build.orb != null) {
                build.orb.func_70671_ap().func_75650_a(snapshot.pos.func_177958_n() + 0.5D, snapshot.pos.func_177956_o() + 0.5D, snapshot.pos.func_177952_p() + 0.5D, 10.0F, 40.0F);
            }
        } else {
            build.skippedRestoreBlocks++;
        }
    }

    private void completeDeconstruction(ActiveBuild build) {
        if (build.orb != null && !build.orb.field_70128_L) {
            // The orb returns to its resume mode only after the withdrawal finishes, ending the
            // building mode set at start.
            resumeOrb(build);
        }
        EntityPlayerMP player = build.world.func_73046_m().func_184103_al().func_177451_a(build.requestedBy);
        if (player != null && build.notifyPlayer) {
            player.func_145747_a(new TextComponentString("[Sol] Temporary build withdrawn: " + build.blueprintName + ". Restored " + build.restoredBlocks + ", skipped " + build.skippedRestoreBlocks + "."));
        }
        // The reversible-architect advancement needs every snapshot restored and the requester
        // online.
        if (player != null && build.skippedRestoreBlocks == 0) SolAdvancements.grant(player, SolAdvancements.REVERSIBLE_ARCHITECT);
        if (BrisaLioMod.archive != null) {
            BrisaLioMod.archive.updateBuildStatus(build.provenanceId, "temporary_deconstructed", build.placedBlocks, build.restoredBlocks, build.skippedRestoreBlocks);
        }
        SolGeneratedDesignArchive.updateStatus(config.generatedDesignDir, build.generatedDesignId, "temporary_deconstructed", "restored " + build.restoredBlocks + ", skipped " + build.skippedRestoreBlocks);
        BrisaLioMod.logger.info("Temporary build deconstructed: {} restored {} skipped {}", build.blueprintName, build.restoredBlocks, build.skippedRestoreBlocks);
    }

    private void resumeOrb(ActiveBuild build) {
        // A missing or dead orb is left alone.
        if (build.orb == null || build.orb.field_70128_L) return;
        build.orb.setSolMode(build.resumeMode);
        build.orb.spawnServerPulse();
        // Free roam is re-armed only for an autonomous resume mode, with a behaviour queue present
        // and an orb owner set.
        if (build.resumeMode == SolMode.AUTONOMOUS && BrisaLioMod.behaviorQueue != null && build.orb.getOwnerUuid() != null) {
            BrisaLioMod.behaviorQueue.resumeFreeRoam(build.orb, build.world.func_82737_E());
            BrisaLioMod.logger.info("Build lifecycle completed for {}; free roam re-armed", build.requestedBy);
        }
    }

    private List<BlockSnapshot> reversedSnapshots(List<BlockSnapshot> snapshots) {
        // The list is copied so the source keeps its placement order.
        List<BlockSnapshot> reversed = new ArrayList<>(snapshots);
        Collections.reverse(reversed);
        return reversed;
    }

    private RestoreStats restoreSnapshotsSafely(WorldServer world, List<BlockSnapshot> snapshots) {
        // Walks the given order and counts each snapshot as restored or skipped; it stops for
        // neither.
        RestoreStats stats = new RestoreStats();
        for (BlockSnapshot snapshot : snapshots) {
            if (restoreSnapshotSafely(world, snapshot)) {
                stats.restored++;
            } else {
                stats.skipped++;
            }
        }
        return stats;
    }

    // Only restores a block that still holds exactly the state that was placed there.
    private boolean restoreSnapshotSafely(WorldServer world, BlockSnapshot snapshot) {
        // Skips unloaded positions and any position that now holds a tile entity.
        if (!world.func_175667_e(snapshot.pos) || world.func_175625_s(snapshot.pos) != null) {
            return false;
        }
        IBlockState current = world.func_180495_p(snapshot.pos);
        // Requires exact state equality. A placed stair turned to another facing, or any other
        // change of state at the position, makes the restore skip.
        if (!current.equals(snapshot.placedState)) {
            return false;
        }
        // Writes the pre-placement state back with flag 3, like placement does.
        world.func_180501_a(snapshot.pos, snapshot.previousState, 3);
        return true;
    }

    private int clamp(int value, int min, int max) {
        // Example with bounds 100 and 6000: 50 gives 100, 7000 gives 6000, and 300 stays 300.
        if (value < min) return min;
        if (value > max) return max;
        return value;
    }

    /**
     * Immutable outcome of a request: ok plus the text shown to the player or logged.
     */
    public static class BuildResult {
        public final boolean ok;
        public final String message;

        private BuildResult(boolean ok, String message) {
            this.ok = ok;
            this.message = message;
        }

        public static BuildResult ok(String message) {
            return new BuildResult(true, message);
        }

        public static BuildResult fail(String message) {
            return new BuildResult(false, message);
        }
    }

    /**
     * Mutable counters filled by restoreSnapshotsSafely.
     */
    private static class RestoreStats {
        private int restored;
        private int skipped;
    }

    /**
     * Wraps a block's registry name as a string for the substring checks in isProtected.
     */
    private static class ResourceName {
        private final String value;

        private ResourceName(Block block) {
            // A null registry name becomes the empty string, which contains none of the protection
            // substrings.
            this.value = block.getRegistryName() == null ? "" : block.getRegistryName().toString();
        }

        private boolean contains(String needle) {
            return value.contains(needle);
        }
    }
}
