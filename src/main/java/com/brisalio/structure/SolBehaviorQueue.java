/*
 * Drives orb behaviour from the server tick: structure builds advance on every END-phase tick, and
 * on every 20th such tick the queue scans each loaded world for orbs and tries autonomy triggers,
 * ambient temporary builds and idle observations, in that order. Each of these three features
 * keeps per-owner maps of the world time when it is next due. A scheduler fills them with a base
 * interval plus random jitter. An owner's first visit only schedules, and a later visit acts once
 * worldTime reaches the stored value. armFreeRoam, resumeFreeRoam and disarmFreeRoam set, restart
 * and clear the autonomy maps. recordAutonomyDecision and recordAutonomyFailure clear the
 * in-flight flag that is set when a trigger is sent to the daemon client.
 */
package com.brisalio.structure;

import com.google.common.base.Predicate;
import com.brisalio.BrisaLioMod;
import com.brisalio.entity.EntitySolOrb;
import com.brisalio.entity.SolMode;
import com.brisalio.util.PermissionUtil;
import com.brisalio.util.WorldContextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

/** Server-tick scheduler for structure builds and free-roam autonomy triggers. */
public class SolBehaviorQueue {
    /**
     * Ticked on every END phase and consulted for cancellation, status and active-build count;
     * ambient builds are skipped while it reports any active build.
     */
    private final SolStructureBuilder structureBuilder;
    /**
     * World time at or after which the owner's next ambient build may be tried; no entry means the
     * next scan only schedules one.
     */
    private final Map<UUID, Long> nextAmbientAttempt = new HashMap<>();
    /**
     * World time at or after which the owner's next idle observation is due; no entry means the
     * next scan only schedules one.
     */
    private final Map<UUID, Long> nextIdleObservation = new HashMap<>();
    /**
     * Last environment fingerprint seen for the owner; a differing fingerprint on a later scan
     * marks a pending context change.
     */
    private final Map<UUID, String> lastAutonomyFingerprint = new HashMap<>();
    /**
     * World time of the owner's next quiet-interval decision; a missing entry, like a missing
     * fingerprint, makes the next trigger scan re-arm instead of sending.
     */
    private final Map<UUID, Long> nextAutonomyTrigger = new HashMap<>();
    /**
     * World time of the last sent trigger or of arming; the context-change cooldown is measured
     * from here.
     */
    private final Map<UUID, Long> lastAutonomyTrigger = new HashMap<>();
    /**
     * TRUE from sending a trigger until a decision or failure is recorded; while TRUE no further
     * trigger is sent for that owner.
     */
    private final Map<UUID, Boolean> autonomyRequestInFlight = new HashMap<>();
    /**
     * Set when the fingerprint changes and cleared only when a context-driven trigger fires, so a
     * change seen during the cooldown is kept until it can fire.
     */
    private final Map<UUID, Boolean> pendingAutonomyContextChange = new HashMap<>();
    /**
     * Reason and decision text kept for autonomyStatusFor; disarming overwrites the reason but
     * leaves the decision in place.
     */
    private final Map<UUID, String> lastAutonomyReason = new HashMap<>();
    private final Map<UUID, String> lastAutonomyDecision = new HashMap<>();
    private final Random random = new Random();
    /**
     * Counts END-phase ticks; resetting at 20 runs the three scans once per 20 ticks.
     */
    private int ambientTickCounter;

    public SolBehaviorQueue(SolStructureBuilder structureBuilder) {
        this.structureBuilder = structureBuilder;
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase counts, so each server tick is handled once.
        if (event.phase != TickEvent.Phase.END) return;
        structureBuilder.tick();
        ambientTickCounter++;
        if (ambientTickCounter >= 20) {
            ambientTickCounter = 0;
            tryAutonomyTriggers();
            tryAmbientTemporaryBuilds();
            tryIdleObservations();
        }
    }

    public int cancelFor(UUID ownerUuid) {
        return structureBuilder.cancelFor(ownerUuid);
    }

    public String statusFor(UUID ownerUuid) {
        return structureBuilder.statusFor(ownerUuid);
    }

    public int activeCount() {
        return structureBuilder.activeCount();
    }

    /**
     * Resets all autonomy state for the owner. Storing the current fingerprint gives a baseline,
     * so the arming scan sees no change. Setting the last trigger to now starts the context-change
     * cooldown. The first quiet decision is delayed by solFreeRoamInitialDecisionDelayTicks: with
     * worldTime 1000 and a delay of 200 it is due at 1200.
     */
    public synchronized void armFreeRoam(EntityPlayerMP owner, EntitySolOrb primary) {
        UUID ownerUuid = owner.func_110124_au();
        long worldTime = owner.field_70170_p.func_82737_E();
        lastAutonomyFingerprint.put(ownerUuid, WorldContextUtil.autonomyEnvironmentFingerprint(owner, primary));
        lastAutonomyTrigger.put(ownerUuid, worldTime);
        nextAutonomyTrigger.put(ownerUuid, worldTime + BrisaLioMod.config.solFreeRoamInitialDecisionDelayTicks);
        autonomyRequestInFlight.put(ownerUuid, Boolean.FALSE);
        pendingAutonomyContextChange.put(ownerUuid, Boolean.FALSE);
        lastAutonomyReason.put(ownerUuid, "free roam armed");
        lastAutonomyDecision.put(ownerUuid, "waiting for first LLM decision");
        BrisaLioMod.logger.info("Free roam armed for {}; first LLM decision in {} ticks", owner.func_70005_c_(), BrisaLioMod.config.solFreeRoamInitialDecisionDelayTicks);
    }

    /**
     * Called once a behaviour ends. It clears the in-flight and pending flags, and it refreshes
     * the fingerprint only if the owner is online. A future next trigger is kept. A missing or
     * already passed one is pushed to worldTime plus the initial delay: next 900 at worldTime 1000
     * with delay 200 becomes 1200, while next 1500 stays 1500. The last trigger time is left
     * alone, so the cooldown still counts from the last real trigger.
     */
    public synchronized void resumeFreeRoam(EntitySolOrb primary, long worldTime) {
        UUID ownerUuid = primary.getOwnerUuid();
        // Without an owner there is no key to update.
        if (ownerUuid == null) return;
        EntityPlayerMP owner = primary.getOwnerPlayer();
        if (owner != null) lastAutonomyFingerprint.put(ownerUuid, WorldContextUtil.autonomyEnvironmentFingerprint(owner, primary));
        autonomyRequestInFlight.put(ownerUuid, Boolean.FALSE);
        pendingAutonomyContextChange.put(ownerUuid, Boolean.FALSE);
        Long next = nextAutonomyTrigger.get(ownerUuid);
        if (next == null || next <= worldTime) {
            nextAutonomyTrigger.put(ownerUuid, worldTime + BrisaLioMod.config.solFreeRoamInitialDecisionDelayTicks);
        }
        lastAutonomyReason.put(ownerUuid, "previous behavior completed");
    }

    /**
     * Drops the owner's fingerprint and timers. If the orb is still AUTONOMOUS and idle, the next
     * trigger scan finds the fingerprint missing and calls armFreeRoam again. The reason is set,
     * not removed, so the status line can show the pause.
     */
    public synchronized void disarmFreeRoam(UUID ownerUuid) {
        nextAutonomyTrigger.remove(ownerUuid);
        lastAutonomyFingerprint.remove(ownerUuid);
        lastAutonomyTrigger.remove(ownerUuid);
        autonomyRequestInFlight.remove(ownerUuid);
        pendingAutonomyContextChange.remove(ownerUuid);
        lastAutonomyReason.put(ownerUuid, "free roam paused");
    }

    public synchronized void recordAutonomyDecision(UUID ownerUuid, String decision) {
        // The containsKey guard resets the flag only for owners that still have an entry, so a
        // reply arriving after disarm adds no new one.
        if (autonomyRequestInFlight.containsKey(ownerUuid)) autonomyRequestInFlight.put(ownerUuid, Boolean.FALSE);
        // A null or empty decision is stored as "no action".
        lastAutonomyDecision.put(ownerUuid, decision == null || decision.isEmpty() ? "no action" : decision);
        BrisaLioMod.logger.info("Free roam LLM decision for {}: {}", ownerUuid, lastAutonomyDecision.get(ownerUuid));
    }

    public synchronized void recordAutonomyFailure(UUID ownerUuid, String reason) {
        // Also reached when the daemon queue refuses a trigger; a null reason is shown as
        // "unknown".
        if (autonomyRequestInFlight.containsKey(ownerUuid)) autonomyRequestInFlight.put(ownerUuid, Boolean.FALSE);
        lastAutonomyDecision.put(ownerUuid, "daemon failure: " + (reason == null ? "unknown" : reason));
        BrisaLioMod.logger.warn("Free roam LLM request failed for {}: {}", ownerUuid, reason);
    }

    public synchronized String autonomyStatusFor(UUID ownerUuid, long worldTime) {
        String phase = Boolean.TRUE.equals(autonomyRequestInFlight.get(ownerUuid)) ? "LLM decision in flight" : "waiting";
        Long next = nextAutonomyTrigger.get(ownerUuid);
        // Remaining ticks become seconds rounded up and clamped at zero: next 1250 at worldTime
        // 1000 gives (250 + 19) / 20 = 13s, and an overdue next gives 0s.
        String nextText = next == null ? "not scheduled" : Math.max(0L, (next - worldTime + 19L) / 20L) + "s";
        String reason = lastAutonomyReason.containsKey(ownerUuid) ? lastAutonomyReason.get(ownerUuid) : "none";
        String decision = lastAutonomyDecision.containsKey(ownerUuid) ? lastAutonomyDecision.get(ownerUuid) : "none";
        String pending = Boolean.TRUE.equals(pendingAutonomyContextChange.get(ownerUuid)) ? "yes" : "no";
        return phase + "; next quiet decision=" + nextText + "; context change pending=" + pending
                + "; last trigger=" + reason + "; last decision=" + decision;
    }

    private void tryAmbientTemporaryBuilds() {
        // The whole scan is skipped when the feature is off or while the builder reports any
        // active build.
        if (!BrisaLioMod.config.ambientTemporaryBuilds || structureBuilder.activeCount() > 0) return;
        MinecraftServer server = FMLCommonHandler.instance().getMinecraftServerInstance();
        if (server == null) return;
        // Scans every world in field_71305_c for orbs whose field_70128_L is false.
        for (WorldServer world : server.field_71305_c) {
            List<EntitySolOrb> orbs = world.func_175644_a(EntitySolOrb.class, new Predicate<EntitySolOrb>() {
                @Override
                public boolean apply(@Nullable EntitySolOrb orb) {
                    return orb != null && !orb.field_70128_L;
                }
            });
            for (EntitySolOrb orb : orbs) tryAmbientTemporaryBuild(server, world, orb);
        }
    }

    private void tryAutonomyTriggers() {
        // Autonomy needs the feature enabled and a daemon client to send requests to.
        if (!BrisaLioMod.config.solAutonomyEnabled || BrisaLioMod.daemonClient == null) return;
        MinecraftServer server = FMLCommonHandler.instance().getMinecraftServerInstance();
        if (server == null) return;
        for (WorldServer world : server.field_71305_c) {
            List<EntitySolOrb> orbs = world.func_175644_a(EntitySolOrb.class, new Predicate<EntitySolOrb>() {
                @Override
                public boolean apply(@Nullable EntitySolOrb orb) {
                    // Only orbs in AUTONOMOUS mode are offered triggers.
                    return orb != null && !orb.field_70128_L && orb.getSolMode() == SolMode.AUTONOMOUS;
                }
            });
            for (EntitySolOrb orb : orbs) tryAutonomyTrigger(server, world, orb);
        }
    }

    /**
     * Sends at most one daemon request per owner per call. A trigger fires on a pending context
     * change once the cooldown since the last trigger has passed, or when the quiet interval has
     * elapsed. When both hold, the context reason wins. With a cooldown of 200 and a last trigger
     * at 1000, a change seen at 1100 stays pending and fires on the first scan at or after 1200.
     */
    private synchronized void tryAutonomyTrigger(MinecraftServer server, WorldServer world, EntitySolOrb orb) {
        EntityPlayerMP owner = orb.getOwnerPlayer();
        // The owner must be online in this world's dimension, and the autonomy controller must
        // report the orb idle.
        if (owner == null || owner.field_71093_bK != world.field_73011_w.getDimension() || !BrisaLioMod.autonomyController.isIdle(orb)) return;
        // No new request while the previous one is awaiting a decision or failure.
        if (Boolean.TRUE.equals(autonomyRequestInFlight.get(owner.func_110124_au()))) return;
        UUID ownerUuid = owner.func_110124_au();
        long worldTime = world.func_82737_E();
        String fingerprint = WorldContextUtil.autonomyEnvironmentFingerprint(owner, orb);
        String previous = lastAutonomyFingerprint.get(ownerUuid);
        Long next = nextAutonomyTrigger.get(ownerUuid);
        // A first visit, or a visit after disarm, only arms, and nothing is sent on that scan.
        if (previous == null || next == null) {
            armFreeRoam(owner, orb);
            return;
        }
        boolean changed = !previous.equals(fingerprint);
        // The change is recorded even when it cannot fire yet, so it stays pending across scans.
        if (changed) {
            lastAutonomyFingerprint.put(ownerUuid, fingerprint);
            pendingAutonomyContextChange.put(ownerUuid, Boolean.TRUE);
        }
        Long last = lastAutonomyTrigger.get(ownerUuid);
        // The cooldown only gates context triggers; a pending change with no recorded last trigger
        // is ready at once.
        boolean contextReady = Boolean.TRUE.equals(pendingAutonomyContextChange.get(ownerUuid))
                && (last == null || worldTime - last >= BrisaLioMod.config.solFreeRoamContextChangeCooldownTicks);
        boolean quietReady = worldTime >= next;
        if (!contextReady && !quietReady) return;
        String reason = contextReady ? "the nearby environment changed" : "a quiet interval opened";
        // If a quiet trigger fires while a change is still cooling down, the pending flag
        // survives, and the reset last-trigger time restarts its cooldown.
        lastAutonomyTrigger.put(ownerUuid, worldTime);
        lastAutonomyReason.put(ownerUuid, reason);
        if (contextReady) pendingAutonomyContextChange.put(ownerUuid, Boolean.FALSE);
        // The quiet timer restarts from this trigger whichever reason fired.
        scheduleNextAutonomyTrigger(ownerUuid, worldTime);
        // Marked in flight before sending, so the flag is already set when the daemon reply is
        // recorded.
        autonomyRequestInFlight.put(ownerUuid, Boolean.TRUE);
        String previousDecision = lastAutonomyDecision.containsKey(ownerUuid) ? lastAutonomyDecision.get(ownerUuid) : "none";
        boolean submitted = BrisaLioMod.daemonClient.sendAutonomyTrigger(owner, orb, reason,
                "Free roam is armed. Prefer one safe temporary structure or registered schematic mutation preview when the scene supports it; it will be deconstructed natively after observation. Choose wander or speech only when they reveal more useful context, or deliberately choose no action. Never build permanently or request raw deconstruction. Previous decision: " + previousDecision + ".");
        // On rejection the failure record clears the in-flight flag, but the quiet timer has
        // already moved forward, so no retry comes before it.
        if (!submitted) recordAutonomyFailure(ownerUuid, "daemon queue rejected request");
        else BrisaLioMod.logger.info("Free roam LLM trigger for {}: {}; next quiet window in {} ticks", owner.func_70005_c_(), reason, nextAutonomyTrigger.get(ownerUuid) - worldTime);
    }

    /**
     * Next trigger is worldTime + interval + a random value in 0..jitter: interval 600 and jitter
     * 100 at worldTime 1000 give 1600 to 1700. Unlike the ambient and idle schedulers, this one
     * applies no floor to the config values.
     */
    private void scheduleNextAutonomyTrigger(UUID ownerUuid, long worldTime) {
        int interval = BrisaLioMod.config.solFreeRoamDecisionIntervalTicks;
        int jitter = BrisaLioMod.config.solFreeRoamDecisionJitterTicks;
        nextAutonomyTrigger.put(ownerUuid, worldTime + interval + (jitter == 0 ? 0 : random.nextInt(jitter + 1)));
    }

    private void tryIdleObservations() {
        // Idle observations need their config flag and a daemon client.
        if (!BrisaLioMod.config.llmIdleObservations || BrisaLioMod.daemonClient == null) return;
        MinecraftServer server = FMLCommonHandler.instance().getMinecraftServerInstance();
        if (server == null) return;
        for (WorldServer world : server.field_71305_c) {
            List<EntitySolOrb> orbs = world.func_175644_a(EntitySolOrb.class, new Predicate<EntitySolOrb>() {
                @Override
                public boolean apply(@Nullable EntitySolOrb orb) {
                    return orb != null && !orb.field_70128_L;
                }
            });
            for (EntitySolOrb orb : orbs) tryIdleObservation(server, world, orb);
        }
    }

    /**
     * Works only for owners that are online in this world and whose orb is in an ambient mode. The
     * first visit only schedules. When the time is due, the next observation is scheduled before
     * the send, so the following one comes a full interval later whatever the send does.
     */
    private void tryIdleObservation(MinecraftServer server, WorldServer world, EntitySolOrb orb) {
        UUID ownerUuid = orb.getOwnerUuid();
        if (ownerUuid == null || !isAmbientMode(orb.getSolMode())) return;
        EntityPlayerMP owner = server.func_184103_al().func_177451_a(ownerUuid);
        if (owner == null || owner.field_71093_bK != world.field_73011_w.getDimension()) return;
        long worldTime = world.func_82737_E();
        Long next = nextIdleObservation.get(ownerUuid);
        if (next == null) {
            scheduleNextIdleObservation(ownerUuid, worldTime);
            return;
        }
        if (worldTime < next) return;
        scheduleNextIdleObservation(ownerUuid, worldTime);
        // A per-owner prompt from the archive is used when one exists, otherwise a fixed prompt.
        String prompt = BrisaLioMod.archive == null
                ? "Describe the immediate scene ominously using nearby entities and nearby blocks."
                : BrisaLioMod.archive.idleObservationPrompt(ownerUuid);
        BrisaLioMod.daemonClient.sendEvent(owner, orb, "idle_observation", prompt);
    }

    /**
     * Uses the same gating and scheduling pattern as idle observations, plus a build-permission
     * check. The schedule advances before a blueprint is picked, so an empty blueprint list or a
     * refused build still waits a full interval.
     */
    private void tryAmbientTemporaryBuild(MinecraftServer server, WorldServer world, EntitySolOrb orb) {
        UUID ownerUuid = orb.getOwnerUuid();
        if (ownerUuid == null || !isAmbientMode(orb.getSolMode())) return;
        EntityPlayerMP owner = server.func_184103_al().func_177451_a(ownerUuid);
        if (owner == null || owner.field_71093_bK != world.field_73011_w.getDimension()) return;
        if (!PermissionUtil.canBuild(owner, orb)) return;
        long worldTime = world.func_82737_E();
        Long next = nextAmbientAttempt.get(ownerUuid);
        if (next == null) {
            scheduleNextAmbientAttempt(ownerUuid, worldTime);
            return;
        }
        if (worldTime < next) return;
        scheduleNextAmbientAttempt(ownerUuid, worldTime);
        String blueprintName = chooseAmbientBlueprint();
        if (blueprintName == null) return;
        BlockPos origin = ambientOrigin(owner);
        // One of four quarter-turn rotations: 0, 90, 180 or 270.
        int rotation = random.nextInt(4) * 90;
        SolStructureBuilder.BuildResult result = structureBuilder.startTemporaryBuild(world, owner, orb, blueprintName, origin, rotation,
                "bottom_up", BrisaLioMod.config.temporaryBuildLifetimeTicks, BrisaLioMod.config.ambientTemporaryBuildNotify);
        // A refused build is logged only when debug logging is on.
        if (result.ok) BrisaLioMod.logger.info("Ambient temporary build accepted: {} for {}", blueprintName, owner.func_70005_c_());
        else if (BrisaLioMod.config.debugLogging) BrisaLioMod.logger.info("Ambient temporary build skipped for {}: {}", owner.func_70005_c_(), result.message);
    }

    /**
     * Orbs in any other mode get neither ambient builds nor idle observations.
     */
    private boolean isAmbientMode(SolMode mode) {
        return mode == SolMode.FOLLOWING_PLAYER || mode == SolMode.STAYING || mode == SolMode.AUTONOMOUS;
    }

    private void scheduleNextAmbientAttempt(UUID ownerUuid, long worldTime) {
        // The interval is floored at 1200 ticks and the jitter at 0: a configured 600 with jitter
        // 200 yields 1200 to 1400 ticks ahead.
        int interval = Math.max(1200, BrisaLioMod.config.ambientTemporaryBuildIntervalTicks);
        int jitter = Math.max(0, BrisaLioMod.config.ambientTemporaryBuildJitterTicks);
        nextAmbientAttempt.put(ownerUuid, worldTime + interval + (jitter == 0 ? 0 : random.nextInt(jitter + 1)));
    }

    private void scheduleNextIdleObservation(UUID ownerUuid, long worldTime) {
        // The archive can supply a per-owner interval, given the config value as its default; the
        // result is floored at 120 ticks.
        int configured = BrisaLioMod.archive == null ? BrisaLioMod.config.idleObservationIntervalTicks
                : BrisaLioMod.archive.idleObservationIntervalTicks(ownerUuid, BrisaLioMod.config.idleObservationIntervalTicks);
        int interval = Math.max(120, configured);
        int jitter = Math.max(0, BrisaLioMod.config.idleObservationJitterTicks);
        nextIdleObservation.put(ownerUuid, worldTime + interval + (jitter == 0 ? 0 : random.nextInt(jitter + 1)));
    }

    /**
     * Picks uniformly among the configured names the loader currently holds. It returns null when
     * none are loaded, which the caller treats as a skip.
     */
    private String chooseAmbientBlueprint() {
        List<String> names = new ArrayList<String>();
        for (String name : BrisaLioMod.config.ambientTemporaryBlueprints) {
            if (BrisaLioMod.blueprintLoader.get(name) != null) names.add(name);
        }
        if (names.isEmpty()) return null;
        return names.get(random.nextInt(names.size()));
    }

    /**
     * The origin lies four blocks along the owner's facing, then is shifted -2 to 2 blocks along
     * the side direction, giving five possible columns. Y is taken from the owner's own position,
     * so the origin stays at the owner's level.
     */
    private BlockPos ambientOrigin(EntityPlayerMP owner) {
        EnumFacing facing = owner.func_174811_aO();
        EnumFacing side = facing.func_176746_e();
        BlockPos base = owner.func_180425_c().func_177967_a(facing, 4);
        int lateral = random.nextInt(5) - 2;
        return new BlockPos(base.func_177958_n(), owner.func_180425_c().func_177956_o(), base.func_177952_p()).func_177967_a(side, lateral);
    }
}
