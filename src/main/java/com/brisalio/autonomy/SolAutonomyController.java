/*
 * Keeps at most one autonomy goal per key and drives the orb toward it through repeated tick calls
 * on the server. The command methods (moveTo, wander, inspectStructure, designAt, mutateAt)
 * replace the key's goal and set the orb's mode. Tick then moves the orb until it is within
 * arrival distance and observes once on arrival. After that it either lingers (wander), starts a
 * generated build (design and mutate goals), or drops the goal. The observation text, built from
 * nearby blocks, entities and remembered structure ids, feeds chat, the daemon client and the
 * procedural designer. All public methods except the constructor and requestGuidance are
 * synchronized, so the goal map and each goal's progress fields are changed under one lock.
 */
package com.brisalio.autonomy;

import com.brisalio.BrisaLioMod;
import com.brisalio.SolConfig;
import com.brisalio.entity.EntitySolOrb;
import com.brisalio.entity.SolMode;
import com.brisalio.structure.SolGeneratedStructurePlan;
import com.brisalio.structure.SolProceduralDesigner;
import com.brisalio.structure.SolStructureBuilder;
import com.brisalio.structure.SolStructureMemoryRegistry;
import com.brisalio.util.PermissionUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.block.Block;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityList;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.Blocks;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.world.WorldServer;

public class SolAutonomyController {
    /**
     * Holds one goal per key from key(orb). An entry's presence means the orb has an active goal,
     * which isIdle reports and tick acts on.
     */
    private final Map<UUID, SolAutonomyGoal> goals = new HashMap<>();
    private final Random random = new Random();
    /**
     * Volatile so that requestGuidance, which takes no lock, sees a config swapped in by reload.
     */
    private volatile SolConfig config;

    public SolAutonomyController(SolConfig config) {
        this.config = config;
    }

    public synchronized void reload(SolConfig config) {
        this.config = config;
    }

    /**
     * Three outcomes: the active goal's describe() text, "armed for contextual decisions" when
     * there is no goal but the orb is in AUTONOMOUS mode, or "idle".
     */
    public synchronized String status(EntitySolOrb orb) {
        SolAutonomyGoal goal = goals.get(key(orb));
        if (goal == null) {
            return orb != null && orb.getSolMode() == SolMode.AUTONOMOUS
                    ? "armed for contextual decisions"
                    : "idle";
        }
        return goal.describe();
    }

    public synchronized boolean isIdle(EntitySolOrb orb) {
        return !goals.containsKey(key(orb));
    }

    /**
     * The goal is removed before the early return, so a flagged orb still loses its goal.
     * Otherwise free roam is disarmed for the owner and the orb goes back to following the player.
     */
    public synchronized void cancel(EntitySolOrb orb) {
        goals.remove(key(orb));
        if (orb == null || orb.field_70128_L) {
            return;
        }
        if (BrisaLioMod.behaviorQueue != null && orb.getOwnerUuid() != null) {
            BrisaLioMod.behaviorQueue.disarmFreeRoam(orb.getOwnerUuid());
        }
        orb.setSolMode(SolMode.FOLLOWING_PLAYER);
    }

    public synchronized void armFreeRoam(EntitySolOrb orb, EntityPlayerMP player) {
        // Clearing the goal first keeps tick from steering the orb, which leaves movement to the
        // behavior queue's free-roam handling.
        goals.remove(key(orb));
        orb.stopAutonomyMotion();
        orb.setSolMode(SolMode.AUTONOMOUS);
        if (BrisaLioMod.behaviorQueue != null) {
            BrisaLioMod.behaviorQueue.armFreeRoam(player, orb);
        }
        player.func_145747_a(new TextComponentString("[Sol] Free roam armed; waiting for a contextual decision."));
    }

    public synchronized void moveTo(EntitySolOrb orb, EntityPlayerMP player, BlockPos target, String purpose) {
        // A plain movement goal with no structure, theme or mutation and a radius of 0. Tick drops
        // it right after the arrival observation.
        goals.put(key(orb), new SolAutonomyGoal(SolAutonomyGoal.Type.MOVE_TO, target, purpose, "", "", "", 0));
        orb.setSolMode(SolMode.MOVING_TO_GOAL);
        player.func_145747_a(new TextComponentString("[Sol] Movement goal accepted: " + format(target) + "."));
    }

    /**
     * Example with a configured maximum of 32: radius 50 becomes 32 and radius 2 becomes 4. A
     * configured maximum of 3 still yields 4.
     */
    public synchronized void wander(EntitySolOrb orb, EntityPlayerMP player, int radius) {
        // Non-positive radius falls back to the configured maximum; never below 4 blocks.
        int safeRadius = Math.max(4, Math.min(radius <= 0 ? config.solAutonomyMaxWanderRadius : radius,
                config.solAutonomyMaxWanderRadius));
        // The wander target is picked once here, from the orb's current position, and is not
        // re-rolled while the goal lasts.
        BlockPos target = chooseWanderTarget((WorldServer) player.field_70170_p, orb.func_180425_c(), safeRadius);
        goals.put(key(orb), new SolAutonomyGoal(SolAutonomyGoal.Type.WANDER, target, "wander and observe", "", "", "", safeRadius));
        orb.setSolMode(SolMode.AUTONOMOUS);
        player.func_145747_a(new TextComponentString("[Sol] Bounded wander started within " + safeRadius + " blocks."));
    }

    public synchronized boolean inspectStructure(EntitySolOrb orb, EntityPlayerMP player, String structureId,
                                                 boolean designAfter, String purpose) {
        // A missing registry, an unknown id or a memory stored in another dimension rejects the
        // request with a chat message and false. Any existing goal is left untouched in those
        // cases.
        SolStructureMemoryRegistry.KnownStructure structure = BrisaLioMod.structureMemory == null
                ? null
                : BrisaLioMod.structureMemory.get(structureId);
        if (structure == null) {
            player.func_145747_a(new TextComponentString("[Sol] Unknown structure memory: " + structureId));
            return false;
        }
        if (structure.dimension != player.field_71093_bK) {
            player.func_145747_a(new TextComponentString("[Sol] That structure memory is in dimension "
                    + structure.dimension + "."));
            return false;
        }
        // Both types travel to the structure's anchor. Only OBSERVE_THEN_DESIGN starts a build on
        // arrival; INSPECT_STRUCTURE ends after the observation.
        SolAutonomyGoal.Type type = designAfter
                ? SolAutonomyGoal.Type.OBSERVE_THEN_DESIGN
                : SolAutonomyGoal.Type.INSPECT_STRUCTURE;
        // The "diagnostic" theme is what the designer receives if this goal later reaches a build.
        goals.put(key(orb), new SolAutonomyGoal(type, structure.anchor, purpose, structure.id,
                "diagnostic", "", 0));
        orb.setSolMode(SolMode.MOVING_TO_GOAL);
        player.func_145747_a(new TextComponentString("[Sol] Inspecting "
                + structure.name + " at " + format(structure.anchor) + "."));
        return true;
    }

    public synchronized void designAt(EntitySolOrb orb, EntityPlayerMP player, BlockPos buildOrigin,
                                      String theme, String purpose) {
        // The build origin is also the travel target, and findBuildOrigin later searches upward
        // from it for the actual origin.
        goals.put(key(orb), new SolAutonomyGoal(SolAutonomyGoal.Type.OBSERVE_THEN_DESIGN, buildOrigin,
                purpose, "", theme, "", 0));
        orb.setSolMode(SolMode.MOVING_TO_GOAL);
        player.func_145747_a(new TextComponentString("[Sol] Design goal accepted near " + format(buildOrigin) + "."));
    }

    /**
     * Always targets the "clocktower" memory and discards the success flag, so a missing memory
     * shows up only as the chat message.
     */
    public synchronized void mutateAt(EntitySolOrb orb, EntityPlayerMP player, BlockPos buildOrigin, String mutation,
                                      String purpose) {
        mutateAt(orb, player, buildOrigin, "clocktower", mutation, purpose);
    }

    public synchronized boolean mutateAt(EntitySolOrb orb, EntityPlayerMP player, BlockPos buildOrigin,
                                         String structureId, String mutation, String purpose) {
        SolStructureMemoryRegistry.KnownStructure structure = BrisaLioMod.structureMemory == null
                ? null
                : BrisaLioMod.structureMemory.get(structureId);
        if (structure == null) {
            player.func_145747_a(new TextComponentString("[Sol] Unknown structure memory: " + structureId));
            return false;
        }
        if (structure.dimension != player.field_71093_bK) {
            player.func_145747_a(new TextComponentString("[Sol] That structure memory is in dimension "
                    + structure.dimension + "."));
            return false;
        }
        // Unlike inspectStructure, the travel target is the caller's build origin, not the
        // remembered anchor. The memory is only checked here and is fetched again by id when the
        // build starts.
        goals.put(key(orb), new SolAutonomyGoal(
                SolAutonomyGoal.Type.MUTATE_STRUCTURE,
                buildOrigin,
                purpose,
                structure.id,
                "",
                mutation,
                0
        ));
        orb.setSolMode(SolMode.MOVING_TO_GOAL);
        player.func_145747_a(new TextComponentString("[Sol] Temporary " + structure.name
                + " mutation preview accepted near " + format(buildOrigin) + "."));
        return true;
    }

    /**
     * Takes no lock and sends the current observation straight to the daemon client. False means
     * guidance is disabled, no client exists, or sendAutonomyEvent itself returned false.
     */
    public boolean requestGuidance(EntitySolOrb orb, EntityPlayerMP player, String prompt) {
        if (!config.solAutonomyAllowLlmGuidance || BrisaLioMod.daemonClient == null) {
            return false;
        }
        String observation = observe((WorldServer) player.field_70170_p, orb, "guidance request");
        return BrisaLioMod.daemonClient.sendAutonomyEvent(player, orb, prompt, observation);
    }

    /**
     * Returns true while the goal is being handled this tick: waiting out the interval, moving,
     * lingering, or just finished. Returns false when autonomy is off, there is no goal, the owner
     * is absent or in another dimension, or the goal was cancelled.
     */
    public synchronized boolean tick(EntitySolOrb orb) {
        if (!config.solAutonomyEnabled || orb == null || orb.field_70170_p.field_72995_K
                || !(orb.field_70170_p instanceof WorldServer)) {
            return false;
        }
        SolAutonomyGoal goal = goals.get(key(orb));
        if (goal == null) {
            return false;
        }
        EntityPlayerMP owner = orb.getOwnerPlayer();
        // The goal is kept in this case, so steering resumes once the owner is back in the orb's
        // dimension.
        if (owner == null || owner.field_71093_bK != orb.field_71093_bK) {
            return false;
        }
        WorldServer world = (WorldServer) orb.field_70170_p;
        long now = world.func_82737_E();
        // Throttle example with an interval of 10 and lastTick 100: time 105 returns early and
        // time 110 proceeds. lastTick starts at 0, so the first call acts once world time reaches
        // the interval, and an interval of 0 or less acts as 1.
        if (now - goal.lastTick < Math.max(1, config.solAutonomyTickIntervalTicks)) {
            return true;
        }
        goal.lastTick = now;
        // The range check uses the raw goal target measured from the orb's current position,
        // before any hover adjustment.
        if (!withinRange(orb.func_180425_c(), goal.target, config.solAutonomyMaxGoalRange)) {
            owner.func_145747_a(new TextComponentString("[Sol] Autonomy goal cancelled; target is outside configured range."));
            goals.remove(key(orb));
            resumeAfterGoalFailure(owner, orb, world, goal);
            return false;
        }

        // Movement aims at the adjusted hover spot, and an unloaded chunk there cancels the goal
        // the same way the range check does.
        BlockPos target = safeHoverTarget(world, goal.target);
        if (!world.func_175667_e(target)) {
            owner.func_145747_a(new TextComponentString("[Sol] Autonomy goal cancelled; target chunk is not loaded."));
            goals.remove(key(orb));
            resumeAfterGoalFailure(owner, orb, world, goal);
            return false;
        }
        // Aims at the block centre horizontally and 1.6 above the hover block.
        double tx = target.func_177958_n() + 0.5D;
        double ty = target.func_177956_o() + 1.6D;
        double tz = target.func_177952_p() + 0.5D;
        double distanceSq = orb.func_70092_e(tx, ty, tz);
        double arrival = config.solAutonomyArrivalDistance;
        // Comparing squared distances avoids a square root: an arrival distance of 2.0 compares
        // against 4.0.
        if (distanceSq > arrival * arrival) {
            orb.setSolMode(SolMode.MOVING_TO_GOAL);
            orb.moveTowardAutonomyTarget(tx, ty, tz, config.solAutonomyMoveSpeed);
            orb.lookToward(target);
            return true;
        }

        // The arrived flag makes the stop, the anchor and the observation happen only on the first
        // tick inside arrival distance; that observation also stamps lastObservationTick.
        if (!goal.arrived) {
            goal.arrived = true;
            orb.stopAutonomyMotion();
            orb.setAnchorPos(target);
            observeArrived(owner, orb, world, goal, now);
        }

        // Wander goals linger at the observation point before handing control back to free roam.
        if (goal.type == SolAutonomyGoal.Type.WANDER) {
            // With an observation interval of 200 and arrival at time 1000, the orb stays put
            // until time 1200. The goal then ends and free roam resumes from that time.
            if (now - goal.lastObservationTick >= config.solAutonomyObservationIntervalTicks) {
                goals.remove(key(orb));
                orb.stopAutonomyMotion();
                orb.setSolMode(SolMode.AUTONOMOUS);
                orb.spawnServerPulse();
                if (BrisaLioMod.behaviorQueue != null && orb.getOwnerUuid() != null) {
                    BrisaLioMod.behaviorQueue.resumeFreeRoam(orb, now);
                }
                BrisaLioMod.logger.info("Bounded wander completed for {}; free roam re-armed", owner.func_70005_c_());
            }
            return true;
        }

        if (goal.type == SolAutonomyGoal.Type.OBSERVE_THEN_DESIGN
                || goal.type == SolAutonomyGoal.Type.MUTATE_STRUCTURE) {
            // designStarted guards against a second build start for the same goal, which is then
            // removed in this same tick.
            if (!goal.designStarted) {
                goal.designStarted = true;
                String observation = observe(world, orb, goal.describe());
                startAutonomousBuild(owner, orb, world, goal, observation);
            }
            goals.remove(key(orb));
            return true;
        }

        // MOVE_TO and INSPECT_STRUCTURE goals end here, on the tick of their arrival observation.
        goals.remove(key(orb));
        return true;
    }

    /**
     * Wander goals hand back to free roam at the current world time; every other type returns the
     * orb to following the player.
     */
    private void resumeAfterGoalFailure(EntityPlayerMP owner, EntitySolOrb orb, WorldServer world,
                                        SolAutonomyGoal goal) {
        if (goal.type == SolAutonomyGoal.Type.WANDER) {
            orb.setSolMode(SolMode.AUTONOMOUS);
            if (BrisaLioMod.behaviorQueue != null && orb.getOwnerUuid() != null) {
                BrisaLioMod.behaviorQueue.resumeFreeRoam(orb, world.func_82737_E());
            }
        } else {
            orb.setSolMode(SolMode.FOLLOWING_PLAYER);
        }
    }

    /**
     * Wander goals never send the daemon event. Other types send it when guidance is enabled and a
     * client exists.
     */
    private void observeArrived(EntityPlayerMP owner, EntitySolOrb orb, WorldServer world,
                                SolAutonomyGoal goal, long now) {
        orb.setSolMode(SolMode.OBSERVING);
        orb.spawnServerPulse();
        String observation = observe(world, orb, goal.describe());
        goal.lastObservationTick = now;
        owner.func_145747_a(new TextComponentString("[Sol] Observation point reached: "
                + brief(observation)));
        if (goal.type != SolAutonomyGoal.Type.WANDER
                && config.solAutonomyAllowLlmGuidance && BrisaLioMod.daemonClient != null) {
            BrisaLioMod.daemonClient.sendAutonomyEvent(owner, orb, goal.describe(), observation);
        }
    }

    private void startAutonomousBuild(EntityPlayerMP owner, EntitySolOrb orb, WorldServer world,
                                      SolAutonomyGoal goal, String observation) {
        // Three gates run in order, and each stops with its own chat message: the config switch,
        // the build permission check, then operator status when the config requires it.
        if (!config.solAutonomyAllowStructureDesign) {
            owner.func_145747_a(new TextComponentString("[Sol] Structure design is disabled by config."));
            return;
        }
        if (!PermissionUtil.canBuild(owner, orb)) {
            owner.func_145747_a(new TextComponentString("[Sol] Autonomous build cancelled; build permission denied."));
            return;
        }
        if (config.solAutonomyRequireOpForStructureDesign && !PermissionUtil.isOp(owner)) {
            owner.func_145747_a(new TextComponentString("[Sol] Autonomous structure design requires operator approval."));
            return;
        }
        orb.setSolMode(SolMode.DESIGNING);
        BlockPos origin = findBuildOrigin(world, goal.target);
        // Only mutation goals read a source memory, looked up again by the stored id; design goals
        // pass no source.
        SolStructureMemoryRegistry.KnownStructure source = goal.type == SolAutonomyGoal.Type.MUTATE_STRUCTURE
                && BrisaLioMod.structureMemory != null
                ? BrisaLioMod.structureMemory.get(goal.structureId)
                : null;
        SolGeneratedStructurePlan plan = goal.type == SolAutonomyGoal.Type.MUTATE_STRUCTURE
                ? SolProceduralDesigner.mutateStructureEcho(world, origin, source,
                goal.mutation, goal.purpose, observation)
                : SolProceduralDesigner.design(world, origin, goal.theme, goal.purpose, observation);
        // The builder's result message is relayed to the owner whatever the outcome.
        SolStructureBuilder.BuildResult result = BrisaLioMod.structureBuilder.startGeneratedBuild(
                world,
                owner,
                orb,
                plan,
                false,
                true
        );
        owner.func_145747_a(new TextComponentString("[Sol] " + result.message));
    }

    // Lowest spot within six blocks above the target that has two free blocks overhead.
    private BlockPos findBuildOrigin(WorldServer world, BlockPos near) {
        // The base height is clamped to at least 1. If none of the seven candidates has the space,
        // the clamped base itself is returned.
        BlockPos base = new BlockPos(near.func_177958_n(), Math.max(1, near.func_177956_o()), near.func_177952_p());
        for (int dy = 0; dy <= 6; dy++) {
            BlockPos candidate = base.func_177981_b(dy);
            if (world.func_175623_d(candidate.func_177984_a()) && world.func_175623_d(candidate.func_177981_b(2))) {
                return candidate;
            }
        }
        return base;
    }

    // Climbs up to find two air blocks above a non-hazardous block; otherwise hovers two blocks above the target.
    private BlockPos safeHoverTarget(WorldServer world, BlockPos target) {
        BlockPos pos = target;
        // Checks the target and the seven positions above it. Each needs the position and the one
        // above it to pass the free check, plus a floor block that isHazard rejects. Example: if
        // the first passing spot is three blocks up, target plus three is returned.
        for (int i = 0; i < 8; i++) {
            if (world.func_175623_d(pos) && world.func_175623_d(pos.func_177984_a())
                    && !isHazard(world.func_180495_p(pos.func_177977_b()).func_177230_c())) {
                return pos;
            }
            pos = pos.func_177984_a();
        }
        return target.func_177981_b(2);
    }

    private BlockPos chooseWanderTarget(WorldServer world, BlockPos center, int radius) {
        for (int attempt = 0; attempt < 24; attempt++) {
            // Offsets span minus radius to plus radius inclusive, so radius 4 gives 9 values per
            // axis. Height varies by up to 4 either way.
            int x = center.func_177958_n() + random.nextInt(radius * 2 + 1) - radius;
            int z = center.func_177952_p() + random.nextInt(radius * 2 + 1) - radius;
            int y = center.func_177956_o() + random.nextInt(9) - 4;
            BlockPos candidate = safeHoverTarget(world, new BlockPos(x, y, z));
            // The hover adjustment can lift a candidate by up to seven blocks, so a point near the
            // edge may fail the range check. After 24 failed attempts the orb's own position is
            // used.
            if (world.func_175667_e(candidate) && withinRange(center, candidate, radius)) {
                return candidate;
            }
        }
        return center;
    }

    /**
     * Builds one semicolon-separated line. known_structures is appended only when the registry
     * exists and holds ids.
     */
    private String observe(WorldServer world, EntitySolOrb orb, String context) {
        StringBuilder builder = new StringBuilder();
        builder.append(context == null ? "observation" : context);
        builder.append("; pos=").append(format(orb.func_180425_c()));
        builder.append("; blocks=").append(blockSummary(world, orb.func_180425_c()));
        builder.append("; entities=").append(entitySummary(world, orb));
        if (BrisaLioMod.structureMemory != null && !BrisaLioMod.structureMemory.ids().isEmpty()) {
            builder.append("; known_structures=").append(BrisaLioMod.structureMemory.ids());
        }
        return builder.toString();
    }

    private String blockSummary(WorldServer world, BlockPos center) {
        Map<String, Integer> counts = new HashMap<>();
        // Scans a 9 by 9 footprint over 5 layers (405 positions), skipping unloaded positions and
        // air, and counts each block id. Because the counts are in a HashMap, the printed order is
        // not stable.
        for (int y = -1; y <= 3; y++) {
            for (int x = -4; x <= 4; x++) {
                for (int z = -4; z <= 4; z++) {
                    BlockPos pos = center.func_177982_a(x, y, z);
                    if (!world.func_175667_e(pos)) {
                        continue;
                    }
                    ResourceLocation key = world.func_180495_p(pos).func_177230_c().getRegistryName();
                    if (key == null || "minecraft:air".equals(key.toString())) {
                        continue;
                    }
                    String name = key.toString();
                    counts.put(name, counts.containsKey(name) ? counts.get(name) + 1 : 1);
                }
            }
        }
        return counts.toString();
    }

    private String entitySummary(WorldServer world, EntitySolOrb orb) {
        StringBuilder builder = new StringBuilder();
        int emitted = 0;
        // The query box is the orb's block grown by 10 on every side. At most 12 names are listed,
        // skipping the orb itself and flagged entities, and a missing registry id falls back to
        // the class name.
        for (Entity entity : world.func_72872_a(Entity.class, new AxisAlignedBB(orb.func_180425_c()).func_186662_g(10.0D))) {
            if (entity == orb || entity.field_70128_L) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(',');
            }
            ResourceLocation key = EntityList.func_191301_a(entity);
            builder.append(key == null ? entity.getClass().getSimpleName() : key.toString());
            if (++emitted >= 12) {
                break;
            }
        }
        return builder.length() == 0 ? "none" : builder.toString();
    }

    /**
     * Compares the squared distance to the squared range, computed in double. Example: range 32
     * allows a squared distance up to 1024.
     */
    private boolean withinRange(BlockPos a, BlockPos b, int range) {
        return a.func_177951_i(b) <= (double) range * range;
    }

    /**
     * Compares by identity against four fixed block instances; any other block passes as floor.
     */
    private boolean isHazard(Block block) {
        return block == Blocks.field_150353_l
                || block == Blocks.field_150356_k
                || block == Blocks.field_150480_ab
                || block == Blocks.field_150434_aF;
    }

    // Goals are keyed by owner so one player has at most one active goal; ownerless orbs use their own id.
    private UUID key(EntitySolOrb orb) {
        return orb.getOwnerUuid() == null ? orb.getPersistentID() : orb.getOwnerUuid();
    }

    private String format(BlockPos pos) {
        return pos.func_177958_n() + " " + pos.func_177956_o() + " " + pos.func_177952_p();
    }

    /**
     * Example: a 200-character observation becomes its first 160 characters followed by "...".
     */
    private String brief(String value) {
        if (value == null) {
            return "";
        }
        return value.length() <= 160 ? value : value.substring(0, 160) + "...";
    }
}
