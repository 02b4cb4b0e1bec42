/*
 * Checks whether a requested Sol action may run for a given player and orb, and returns an accept
 * flag with a rejection reason. The public validate method switches on the action type and hands
 * off to a private checker for that family of actions. Each checker returns on the first check
 * that fails, so the reason reported is always the earliest failing rule. The checks read the orb,
 * the player's permissions through PermissionUtil, and global state on BrisaLioMod such as config,
 * structureBuilder and structureMemory. Generated-structure checks first run the full autonomy
 * checks, then add their own block-level rules.
 */
package com.brisalio.action;

import com.brisalio.BrisaLioMod;
import com.brisalio.entity.EntitySolOrb;
import com.brisalio.structure.SolStructureMemoryRegistry;
import com.brisalio.tower.ClockTowerDisplayController;
import com.brisalio.util.PermissionUtil;

import net.minecraft.command.CommandException;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.fml.common.registry.ForgeRegistries;

/**
 * Holds no fields, so each result depends only on the arguments and the global BrisaLioMod state
 * read during the call.
 */
public class SolActionValidator {

    /**
     * A null action or a null type is rejected before the switch. Types that share a case label
     * share one checker, which may branch on action.type again for rules specific to one type.
     */
    public ValidationResult validate(SolAction action, EntityPlayerMP player, EntitySolOrb orb) {
        if (action == null || action.type == null) {
            return ValidationResult.reject("unknown action type");
        }
        switch (action.type) {
            case SAY:
            case WHISPER:
                return validateText(action.text);
            case SET_MODE:
                return action.mode == null ? ValidationResult.reject("invalid Sol mode") : ValidationResult.ok();
            case BUILD_BLUEPRINT:
            case TEMPORARY_BUILD_BLUEPRINT:
            case PREVIEW_BLUEPRINT:
                return validateBlueprintAction(action, player, orb);
            case SPAWN_PARTICLE:
                return validateParticle(action);
            case PLAY_SOUND:
                return validateSound(action);
            case CANCEL_BEHAVIOR:
                // Cancelling needs only control permission; none of the action's other fields are
                // read.
                return PermissionUtil.canControlOrb(player, orb) ? ValidationResult.ok() : ValidationResult.reject("no control permission");
            case ACTIVATE_NEAREST_REDSTONE:
            case ACTIVATE_REMEMBERED_REDSTONE:
                return validateRedstoneAction(action, player, orb);
            case DISPLAY_CLOCK_FACE:
                return validateClockFaceAction(action, player, orb);
            case CONTROL_SYZYGY_GPIO:
            case PLAY_SYZYGY_NOTE:
                return validateSyzygyControlAction(action, player, orb);
            case MOVE_TO:
            case WANDER:
            case INSPECT_STRUCTURE:
                return validateAutonomyAction(action, player, orb, false);
            case DESIGN_STRUCTURE:
            case MUTATE_STRUCTURE:
                return validateAutonomyAction(action, player, orb, true);
            case GENERATE_STRUCTURE:
                return validateGeneratedStructureAction(action, player, orb);
            default:
                return ValidationResult.reject("unsupported action");
        }
    }

    /**
     * The 256 limit is applied to the untrimmed string, so surrounding spaces count toward it. A
     * string of only whitespace is rejected as empty.
     */
    private ValidationResult validateText(String text) {
        if (text == null || text.trim().isEmpty()) {
            return ValidationResult.reject("empty text");
        }
        if (text.length() > 256) {
            return ValidationResult.reject("text too long");
        }
        return ValidationResult.ok();
    }

    /**
     * Build permission is checked before the name, so a player without permission gets that reason
     * even for a malformed name.
     */
    private ValidationResult validateBlueprintAction(SolAction action, EntityPlayerMP player, EntitySolOrb orb) {
        if (!PermissionUtil.canBuild(player, orb)) {
            return ValidationResult.reject("no build permission");
        }
        // The colon is allowed here, unlike the generated-structure name pattern, so namespaced
        // target names can pass.
        if (action.name == null || !action.name.matches("[A-Za-z0-9_:-]+")) {
            return ValidationResult.reject("invalid blueprint name");
        }
        if (!BrisaLioMod.structureBuilder.isKnownBuildTarget(action.name)) {
            return ValidationResult.reject("unknown build target");
        }
        // A Java remainder keeps the sign of the dividend, so -90 and 270 pass, while 45 gives 45
        // and is rejected.
        if (action.rotation % 90 != 0) {
            return ValidationResult.reject("rotation must be a multiple of 90");
        }
        // Structure-memory targets get extra gates. Operator status is required only when the
        // config flag is on. Such targets are refused as temporary builds whether that is asked
        // for by type or by the temporary flag.
        if (BrisaLioMod.structureBuilder.isStructureBuildTarget(action.name)) {
            if (BrisaLioMod.config.requireOpForStructureBuild && !PermissionUtil.isOp(player)) {
                return ValidationResult.reject("structure-memory builds require operator approval");
            }
            if (action.type == SolActionType.TEMPORARY_BUILD_BLUEPRINT || action.temporary) {
                return ValidationResult.reject("structure-memory builds cannot be temporary yet");
            }
        }
        if (action.type == SolActionType.TEMPORARY_BUILD_BLUEPRINT || action.temporary) {
            // A non-positive deconstructAfterTicks falls back to the configured default lifetime,
            // and that default is then range-checked too. For example, 60 is rejected for being
            // under 100, while 0 uses temporaryBuildLifetimeTicks.
            int lifetime = action.deconstructAfterTicks <= 0 ? BrisaLioMod.config.temporaryBuildLifetimeTicks : action.deconstructAfterTicks;
            if (lifetime < 100 || lifetime > BrisaLioMod.config.maxTemporaryBuildLifetimeTicks) {
                return ValidationResult.reject("temporary build lifetime out of range");
            }
        }
        return ValidationResult.ok();
    }

    private ValidationResult validateParticle(SolAction action) {
        // An empty or null particle falls back to name. If both are null, every equalsIgnoreCase
        // call is false and the action is rejected.
        String particle = action.particle == null || action.particle.isEmpty() ? action.name : action.particle;
        if ("portal".equalsIgnoreCase(particle) || "smoke".equalsIgnoreCase(particle) || "redstone".equalsIgnoreCase(particle)) {
            return ValidationResult.ok();
        }
        return ValidationResult.reject("unsupported particle");
    }

    private ValidationResult validateRedstoneAction(SolAction action, EntityPlayerMP player, EntitySolOrb orb) {
        if (!PermissionUtil.canControlOrb(player, orb)) {
            return ValidationResult.reject("no control permission");
        }
        // The bounds are inclusive, so radius 0 and radius 12 both pass.
        if (action.radius < 0 || action.radius > 12) {
            return ValidationResult.reject("redstone search radius out of range");
        }
        return ValidationResult.ok();
    }

    private ValidationResult validateClockFaceAction(SolAction action, EntityPlayerMP player, EntitySolOrb orb) {
        if (!PermissionUtil.canControlOrb(player, orb)) {
            return ValidationResult.reject("no control permission");
        }
        try {
            // maskForValue is called only to see whether it throws, and its return value is
            // discarded. The exception's message becomes the rejection reason shown to the caller.
            ClockTowerDisplayController.maskForValue(clockValue(action));
        } catch (CommandException ex) {
            return ValidationResult.reject(ex.getMessage());
        }
        // A duration of zero or less skips this range check. A positive value must lie between 40
        // and maxTemporaryBuildLifetimeTicks inclusive.
        if (action.displayDurationTicks > 0
                && (action.displayDurationTicks < 40 || action.displayDurationTicks > BrisaLioMod.config.maxTemporaryBuildLifetimeTicks)) {
            return ValidationResult.reject("clock face display duration out of range");
        }
        return ValidationResult.ok();
    }

    private ValidationResult validateSyzygyControlAction(SolAction action, EntityPlayerMP player, EntitySolOrb orb) {
        if (!PermissionUtil.canControlOrb(player, orb)) {
            return ValidationResult.reject("no control permission");
        }
        // A radius of zero or less becomes 16 before the range check. If syzygyMaxRedstoneRange is
        // below 16, even an omitted radius is rejected.
        int radius = action.radius <= 0 ? 16 : action.radius;
        if (radius < 0 || radius > BrisaLioMod.config.syzygyMaxRedstoneRange) {
            return ValidationResult.reject("Syzygy control radius out of range");
        }
        // The side falls back to name and then to "all", so an action that gives neither passes
        // this check.
        if (!isValidSide(sideValue(action))) {
            return ValidationResult.reject("invalid Syzygy side");
        }
        // Power and pulse length are checked only for GPIO actions, and note only for note
        // actions. The other type's fields are ignored.
        if (action.type == SolActionType.CONTROL_SYZYGY_GPIO) {
            if (action.power < 0 || action.power > 15) {
                return ValidationResult.reject("GPIO power must be 0-15");
            }
            if (action.ticks < 0 || action.ticks > 200) {
                return ValidationResult.reject("GPIO pulse ticks out of range");
            }
        }
        if (action.type == SolActionType.PLAY_SYZYGY_NOTE) {
            if (action.note < -1 || action.note > 24) {
                return ValidationResult.reject("note must be 0-24");
            }
        }
        return ValidationResult.ok();
    }

    /**
     * The first non-blank field wins, in the order bits, value, text. The name is returned as is,
     * even when null or blank.
     */
    private String clockValue(SolAction action) {
        if (action.bits != null && !action.bits.trim().isEmpty()) {
            return action.bits;
        }
        if (action.value != null && !action.value.trim().isEmpty()) {
            return action.value;
        }
        if (action.text != null && !action.text.trim().isEmpty()) {
            return action.text;
        }
        return action.name;
    }

    private String sideValue(SolAction action) {
        if (action.side != null && !action.side.trim().isEmpty()) {
            return action.side;
        }
        if (action.name != null && !action.name.trim().isEmpty()) {
            return action.name;
        }
        return "all";
    }

    private boolean isValidSide(String raw) {
        if (raw == null) {
            return false;
        }
        // Only case is normalised, not whitespace, so " north" with a leading space fails.
        String value = raw.toLowerCase(java.util.Locale.ROOT);
        return "all".equals(value) || "*".equals(value)
                || "north".equals(value) || "n".equals(value)
                || "south".equals(value) || "s".equals(value)
                || "east".equals(value) || "e".equals(value)
                || "west".equals(value) || "w".equals(value)
                || "up".equals(value) || "top".equals(value) || "u".equals(value)
                || "down".equals(value) || "bottom".equals(value) || "d".equals(value);
    }

    private ValidationResult validateSound(SolAction action) {
        String sound = action.sound == null || action.sound.isEmpty() ? action.name : action.sound;
        if (sound == null || sound.isEmpty()) {
            return ValidationResult.reject("empty sound");
        }
        // A name without a colon resolves in the "minecraft" namespace, so
        // "entity.generic.explode" and "minecraft:entity.generic.explode" are looked up as the
        // same key.
        if (!ForgeRegistries.SOUND_EVENTS.containsKey(new ResourceLocation(sound))) {
            return ValidationResult.reject("unknown sound");
        }
        return ValidationResult.ok();
    }

    /**
     * The build flag is true for design, mutate and generate. It adds the design config switch,
     * build permission and the optional operator requirement on top of the orb, control and
     * autonomy checks.
     */
    private ValidationResult validateAutonomyAction(SolAction action, EntityPlayerMP player, EntitySolOrb orb, boolean build) {
        if (orb == null || orb.field_70128_L) {
            return ValidationResult.reject("no Sol orb");
        }
        if (!PermissionUtil.canControlOrb(player, orb)) {
            return ValidationResult.reject("no control permission");
        }
        if (!BrisaLioMod.config.solAutonomyEnabled) {
            return ValidationResult.reject("Sol autonomy is disabled");
        }
        if (build) {
            if (!BrisaLioMod.config.solAutonomyAllowStructureDesign) {
                return ValidationResult.reject("autonomous structure design disabled");
            }
            if (!PermissionUtil.canBuild(player, orb)) {
                return ValidationResult.reject("no build permission");
            }
            if (BrisaLioMod.config.solAutonomyRequireOpForStructureDesign && !PermissionUtil.isOp(player)) {
                return ValidationResult.reject("autonomous structure design requires operator approval");
            }
        }
        // An explicit target takes priority, and origin is used only when target is null.
        BlockPos target = action.target == null ? action.origin : action.target;
        boolean relativeOk = "near_player".equalsIgnoreCase(action.originMode);
        // Because && binds tighter than ||, DESIGN_STRUCTURE needs a target only when its
        // structure field is blank. MOVE_TO and MUTATE_STRUCTURE always need one unless originMode
        // is "near_player".
        if ((action.type == SolActionType.MOVE_TO || action.type == SolActionType.DESIGN_STRUCTURE && action.structure.trim().isEmpty() || action.type == SolActionType.MUTATE_STRUCTURE)
                && target == null && !relativeOk) {
            return ValidationResult.reject("missing target");
        }
        // The value from func_177951_i is compared with the square of solAutonomyMaxGoalRange,
        // computed in double to avoid int overflow. For example, a range of 32 gives a limit of
        // 1024.
        if (target != null && orb.func_180425_c().func_177951_i(target) > (double) BrisaLioMod.config.solAutonomyMaxGoalRange * BrisaLioMod.config.solAutonomyMaxGoalRange) {
            return ValidationResult.reject("autonomy target out of range");
        }
        if (action.type == SolActionType.WANDER && action.radius > BrisaLioMod.config.solAutonomyMaxWanderRadius) {
            return ValidationResult.reject("wander radius out of range");
        }
        // Inspection needs a non-empty structure name that resolves in structureMemory. A blank
        // name and an unknown name give the same reason.
        if (action.type == SolActionType.INSPECT_STRUCTURE) {
            String structure = structureName(action);
            if (!structure.isEmpty() && (BrisaLioMod.structureMemory == null || BrisaLioMod.structureMemory.get(structure) == null)) {
                return ValidationResult.reject("unknown structure memory");
            }
            if (structure.isEmpty()) {
                return ValidationResult.reject("unknown structure memory");
            }
        }
        if (action.type == SolActionType.MUTATE_STRUCTURE) {
            String structure = structureName(action);
            SolStructureMemoryRegistry.KnownStructure memory = BrisaLioMod.structureMemory == null ? null : BrisaLioMod.structureMemory.get(structure);
            if (memory == null) {
                return ValidationResult.reject("unknown structure memory");
            }
            // The remembered structure's dimension must equal the player's field_71093_bK value.
            if (memory.dimension != player.field_71093_bK) {
                return ValidationResult.reject("structure memory is in another dimension");
            }
            // Both the requested mutation and each allowed entry are normalised before comparing.
            // A null mutation becomes "" and matches only an entry that also normalises to "".
            String mutation = normalizeMutation(action.mutation);
            boolean allowed = false;
            for (String candidate : memory.allowedMutations) {
                if (normalizeMutation(candidate).equals(mutation)) {
                    allowed = true;
                    break;
                }
            }
            if (!allowed) {
                return ValidationResult.reject("mutation is not allowed for this structure");
            }
        }
        return ValidationResult.ok();
    }

    private ValidationResult validateGeneratedStructureAction(SolAction action, EntityPlayerMP player, EntitySolOrb orb) {
        // Reusing the autonomy checks with build=true means generated structures pass every design
        // gate before any block is inspected. The earlier result object is returned unchanged, so
        // its reason is kept.
        ValidationResult auth = validateAutonomyAction(action, player, orb, true);
        if (!auth.accepted) {
            return auth;
        }
        // The pattern has no colon and caps length at 48, so "tower_01" passes and "mod:tower"
        // fails.
        if (action.name == null || !action.name.matches("[A-Za-z0-9_-]{1,48}")) {
            return ValidationResult.reject("invalid generated structure name");
        }
        // The block count must be between 1 and maxGeneratedStructureBlocks inclusive.
        if (action.blocks.isEmpty() || action.blocks.size() > BrisaLioMod.config.maxGeneratedStructureBlocks) {
            return ValidationResult.reject("generated structure block count out of range");
        }
        if (action.memory != null && action.memory.length() > 1200) {
            return ValidationResult.reject("generated structure memory is too long");
        }
        // Each position becomes a string key such as "1:0:-2". Set.add returns false on a repeat,
        // which rejects the second block placed at the same spot.
        java.util.Set<String> positions = new java.util.HashSet<String>();
        for (SolAction.GeneratedBlock block : action.blocks) {
            // The horizontal offsets are limited to a 9 by 9 footprint from -4 to 4. The y offset
            // runs from 0 up to maxBlueprintHeight minus one.
            if (block.x < -4 || block.x > 4 || block.z < -4 || block.z > 4 || block.y < 0 || block.y >= BrisaLioMod.config.maxBlueprintHeight) {
                return ValidationResult.reject("generated structure coordinate out of range");
            }
            String key = block.x + ":" + block.y + ":" + block.z;
            if (!positions.add(key)) {
                return ValidationResult.reject("generated structure contains duplicate coordinates");
            }
            ResourceLocation id;
            try {
                // A block id that the ResourceLocation constructor refuses with a runtime
                // exception is turned into a rejection instead of escaping from validate.
                id = new ResourceLocation(block.blockId);
            } catch (RuntimeException ex) {
                return ValidationResult.reject("invalid generated block id");
            }
            // A block must be both on the configured allow list and present in the Forge block
            // registry.
            if (!BrisaLioMod.config.isAllowedBlock(id) || !ForgeRegistries.BLOCKS.containsKey(id)) {
                return ValidationResult.reject("generated structure contains a disallowed block");
            }
        }
        return ValidationResult.ok();
    }

    private String normalizeMutation(String value) {
        // Trims the value, lowercases it, collapses each run of non-alphanumeric characters into
        // one underscore, then strips leading and trailing underscores. For example, "
        // Raise-Roof! " becomes "raise_roof".
        return value == null ? "" : value.trim().toLowerCase().replaceAll("[^a-z0-9]+", "_").replaceAll("^_+|_+$", "");
    }

    private String structureName(SolAction action) {
        // Prefers the trimmed structure field over the trimmed name, and returns "" when both are
        // null or blank.
        if (action.structure != null && !action.structure.trim().isEmpty()) {
            return action.structure.trim();
        }
        return action.name == null ? "" : action.name.trim();
    }

    /**
     * An immutable outcome built only through ok and reject, because the constructor is private.
     * An accepted result always carries an empty reason, and a rejection carries the given text.
     */
    public static class ValidationResult {
        public final boolean accepted;
        public final String reason;

        private ValidationResult(boolean accepted, String reason) {
            this.accepted = accepted;
            this.reason = reason;
        }

        public static ValidationResult ok() {
            return new ValidationResult(true, "");
        }

        public static ValidationResult reject(String reason) {
            return new ValidationResult(false, reason);
        }
    }
}
