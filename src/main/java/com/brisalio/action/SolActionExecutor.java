/*
 * Carries out the actions in a response for one player and an optional orb: each action is
 * validated first, and only accepted ones are dispatched by type to a private handler. Handlers
 * read the action's optional fields through small fallback helpers that prefer one field and drop
 * to the next when it is null or blank. Building, movement and structure work are handed to the
 * shared builder and autonomy controller on BrisaLioMod; redstone, clock-face and console work
 * stay local. Most handlers end by passing a "[Sol]"-prefixed text component to the player,
 * including the message of a caught CommandException.
 */
package com.brisalio.action;

import com.brisalio.BrisaLioMod;
import com.brisalio.daemon.SolEventResponse;
import com.brisalio.entity.EntitySolOrb;
import com.brisalio.entity.SolMode;
import com.brisalio.redstone.RedstoneInteractionController;
import com.brisalio.structure.SolBlueprint;
import com.brisalio.structure.SolGeneratedStructurePlan;
import com.brisalio.structure.SolStructureBuilder;
import com.brisalio.structure.TargetPlacement;
import com.brisalio.tile.TileEntitySyzygyConsole;
import com.brisalio.tower.ClockTowerDisplayController;
import com.brisalio.tower.ClockTowerTemporaryFaceController;

import java.util.ArrayDeque;
import java.util.Locale;
import java.util.Queue;

import net.minecraft.block.Block;
import net.minecraft.block.state.IBlockState;
import net.minecraft.command.CommandException;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.SoundEvents;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.common.registry.ForgeRegistries;

public class SolActionExecutor
{
    /**
     * Kept per executor, so every action in every response goes through the same validator
     * instance.
     */
    private final SolActionValidator validator = new SolActionValidator();
    /**
     * One controller serves nearest activation, remembered activation and clock-face remembering,
     * so any state it keeps is shared by those three handlers for this executor's lifetime.
     */
    private final RedstoneInteractionController redstoneController = new RedstoneInteractionController();

    /**
     * The player is required by every path; the orb may be null, and handlers that touch the orb
     * check for that themselves. Actions run in list order.
     */
    public void execute(EntityPlayerMP player, EntitySolOrb orb, SolEventResponse response, String eventType, String sourcePrompt)
    {
        // A null or empty response sends a fallback line, except for the four background event
        // types, which stay silent so that unprompted events do not produce chatter.
        if (response == null || response.actions.isEmpty())
        {
            if (!isBackgroundEvent(eventType))
            {
                player.func_145747_a(new TextComponentString("[Sol] I am awake enough to hear you."));
            }
            return;
        }

        // Each action is validated on its own: a rejected one is logged, reported with its reason
        // and skipped, while later actions in the same response still run.
        for (SolAction action : response.actions)
        {
            SolActionValidator.ValidationResult validation = validator.validate(action, player, orb);
            if (!validation.accepted)
            {
                BrisaLioMod.logger.warn("Invalid action rejected: {}", validation.reason);
                player.func_145747_a(new TextComponentString("[Sol] Action rejected: " + validation.reason));
                continue;
            }
            executeAction(player, orb, action, sourcePrompt, eventType);
        }
    }

    /**
     * Exact, case-sensitive matches only; any other value, including null, counts as a foreground
     * event.
     */
    private boolean isBackgroundEvent(String eventType)
    {
        return "autonomy_trigger".equals(eventType)
            || "autonomy_observation".equals(eventType)
            || "idle_observation".equals(eventType)
            || "owner_attacked".equals(eventType);
    }

    /**
     * The switch covers every constant of SolActionType; the default branch ignores anything else
     * without a message.
     */
    private void executeAction(final EntityPlayerMP player, final EntitySolOrb orb, SolAction action, String sourcePrompt, String eventType)
    {
        switch (action.type)
        {
            // SAY and WHISPER differ in prefix and in receiver: SAY hands its component to an
            // object reached from the player, while WHISPER hands it to the player itself.
            case SAY:
                player.func_184102_h().func_184103_al().func_148539_a(new TextComponentString("[Sol] " + action.text));
                break;
            case WHISPER:
                player.func_145747_a(new TextComponentString("[Sol whispers] " + action.text));
                break;
            // With no orb, this case does nothing at all, not even the confirmation message.
            case SET_MODE:
                if (orb != null)
                {
                    orb.setSolMode(action.mode);
                    // Entering STAYING also anchors the orb where it is now, so it holds that spot
                    // rather than an older anchor.
                    if (action.mode == SolMode.STAYING)
                    {
                        orb.setAnchorToCurrentPosition();
                    }
                    player.func_145747_a(new TextComponentString("[Sol] Mode set to " + action.mode.name()));
                }
                break;
            case SPAWN_PARTICLE:
                spawnParticle(player, orb, action);
                break;
            case PLAY_SOUND:
                playSound(player, orb, action);
                break;
            case BUILD_BLUEPRINT:
                startBuild(player, orb, action);
                break;
            case TEMPORARY_BUILD_BLUEPRINT:
                startTemporaryBuild(player, orb, action);
                break;
            case PREVIEW_BLUEPRINT:
                previewBlueprint(player, action);
                break;
            // The behavior queue is cancelled for the player's id even without an orb; autonomy
            // cancellation and the return to following happen only when an orb exists.
            case CANCEL_BEHAVIOR:
                BrisaLioMod.behaviorQueue.cancelFor(player.func_110124_au());
                player.func_145747_a(new TextComponentString("[Sol] Current behavior cancelled."));
                if (orb != null)
                {
                    BrisaLioMod.autonomyController.cancel(orb);
                    orb.setSolMode(SolMode.FOLLOWING_PLAYER);
                }
                break;
            case ACTIVATE_NEAREST_REDSTONE:
                activateNearestRedstone(player, orb, action);
                break;
            case ACTIVATE_REMEMBERED_REDSTONE:
                activateRememberedRedstone(player, orb, action);
                break;
            case DISPLAY_CLOCK_FACE:
                displayClockFace(player, orb, action);
                break;
            case CONTROL_SYZYGY_GPIO:
                controlSyzygyGpio(player, orb, action);
                break;
            case PLAY_SYZYGY_NOTE:
                playSyzygyNote(player, orb, action);
                break;
            case MOVE_TO:
                moveTo(player, orb, action);
                break;
            case WANDER:
                wander(player, orb, action);
                break;
            case INSPECT_STRUCTURE:
                inspectStructure(player, orb, action, false);
                break;
            case DESIGN_STRUCTURE:
                designStructure(player, orb, action);
                break;
            case GENERATE_STRUCTURE:
                generateStructure(player, orb, action, sourcePrompt, eventType);
                break;
            case MUTATE_STRUCTURE:
                mutateStructure(player, orb, action);
                break;
            default:
                break;
        }
    }

    /**
     * Target falls back to origin, then to the builder's default origin near the player, so the
     * autonomy controller always receives a position.
     */
    private void moveTo(EntityPlayerMP player, EntitySolOrb orb, SolAction action)
    {
        BlockPos target = action.target == null ? action.origin : action.target;
        if (target == null)
        {
            target = BrisaLioMod.structureBuilder.findDefaultOrigin(player);
        }
        BrisaLioMod.autonomyController.moveTo(orb, player, target, actionPurpose(action));
    }

    private void wander(EntityPlayerMP player, EntitySolOrb orb, SolAction action)
    {
        BrisaLioMod.autonomyController.wander(orb, player, action.radius);
    }

    private void inspectStructure(EntityPlayerMP player, EntitySolOrb orb, SolAction action, boolean designAfter)
    {
        BrisaLioMod.autonomyController.inspectStructure(orb, player, structureName(action), designAfter, actionPurpose(action));
    }

    /**
     * A non-blank structure name takes priority: that structure is inspected with designAfter set,
     * and the position fields and theme are ignored.
     */
    private void designStructure(EntityPlayerMP player, EntitySolOrb orb, SolAction action)
    {
        if (action.structure != null && !action.structure.trim().isEmpty())
        {
            BrisaLioMod.autonomyController.inspectStructure(orb, player, action.structure.trim(), true, actionPurpose(action));
            return;
        }

        // With no structure name, the same target, origin, default chain as moveTo picks the
        // design site.
        BlockPos target = action.target == null ? action.origin : action.target;
        if (target == null)
        {
            target = BrisaLioMod.structureBuilder.findDefaultOrigin(player);
        }
        BrisaLioMod.autonomyController.designAt(orb, player, target, action.theme, actionPurpose(action));
    }

    /**
     * The position comes from the same chain as moveTo; the structure name defaults to
     * "clocktower" when both structure and name are blank or null.
     */
    private void mutateStructure(EntityPlayerMP player, EntitySolOrb orb, SolAction action)
    {
        BlockPos target = action.target == null ? action.origin : action.target;
        if (target == null)
        {
            target = BrisaLioMod.structureBuilder.findDefaultOrigin(player);
        }
        String structure = structureName(action).isEmpty()
            ? "clocktower"
            : structureName(action);
        BrisaLioMod.autonomyController.mutateAt(orb, player, target, structure, action.mutation, actionPurpose(action));
    }

    /**
     * Turns a list of block ids with relative offsets into a generated plan anchored at the
     * resolved origin, then starts it through the builder.
     */
    private void generateStructure(EntityPlayerMP player, EntitySolOrb orb, SolAction action, String sourcePrompt, String eventType)
    {
        BlockPos origin = resolveOrigin(player, action);
        Queue<TargetPlacement> targets = new ArrayDeque<TargetPlacement>();
        // Each offset is added to the origin, so a block at (1, 0, 2) with origin (100, 64, 200)
        // is placed at (101, 64, 202). Queue order follows the list order.
        for (SolAction.GeneratedBlock generated : action.blocks)
        {
            // Assumes the registry returns a usable block for every id; the block's default state
            // is what gets placed.
            Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(generated.blockId));
            IBlockState state = block.func_176223_P();
            targets.add(new TargetPlacement(origin.func_177982_a(generated.x, generated.y, generated.z), state));
        }

        // Underscores become spaces for the displayed name, e.g. "stone_arch" is shown as "stone
        // arch".
        String displayName = action.name.replace('_', ' ');
        // The player's own trimmed prompt is kept as the reusable prompt unless the event is
        // autonomy_trigger or the prompt is null or blank; in those cases a rebuild sentence built
        // from the display name is used.
        String reusablePrompt = (!"autonomy_trigger".equals(eventType) && sourcePrompt != null && !sourcePrompt.trim().isEmpty())
            ? sourcePrompt.trim()
            : "Sol, rebuild a temporary " + displayName + " from this reason book.";
        // Uses the action's trimmed memory text, or a fixed default sentence when it is null or
        // blank.
        String memory = action.memory == null || action.memory.trim().isEmpty()
            ? "Sol generated this structure from a natural-language request and retained the normalized block plan."
            : action.memory.trim();

        // The plan id is "generated:llm_" plus the raw name, with underscores kept; the book title
        // uses the display name, and a position derived from the origin is passed alongside.
        SolGeneratedStructurePlan plan = new SolGeneratedStructurePlan(
            "generated:llm_" + action.name,
            displayName,
            origin,
            targets,
            "Why Sol Built " + displayName,
            memory,
            origin.func_177984_a(),
            reusablePrompt
        );

        // The first boolean is the inverse of action.temporary, and the second is always true; the
        // builder's result message is relayed to the player.
        SolStructureBuilder.BuildResult result = BrisaLioMod.structureBuilder.startGeneratedBuild((WorldServer) player.field_70170_p, player, orb, plan, !action.temporary, true);
        player.func_145747_a(new TextComponentString("[Sol] " + result.message));
    }

    /**
     * Prefers purpose, then text, then name; the chosen value is returned untrimmed, and a blank
     * check only decides whether to fall through.
     */
    private String actionPurpose(SolAction action)
    {
        if (action.purpose != null && !action.purpose.trim().isEmpty())
        {
            return action.purpose;
        }
        if (action.text != null && !action.text.trim().isEmpty())
        {
            return action.text;
        }
        return action.name;
    }

    /**
     * Unlike actionPurpose, this trims its result and never returns null, giving an empty string
     * when both structure and name are missing.
     */
    private String structureName(SolAction action)
    {
        if (action.structure != null && !action.structure.trim().isEmpty())
        {
            return action.structure.trim();
        }
        return action.name == null ? "" : action.name.trim();
    }

    /**
     * A build flagged temporary is routed to startTemporaryBuild, which resolves its own origin.
     */
    private void startBuild(EntityPlayerMP player, EntitySolOrb orb, SolAction action)
    {
        BlockPos origin = resolveOrigin(player, action);
        if (action.temporary)
        {
            startTemporaryBuild(player, orb, action);
        }
        else
        {
            SolStructureBuilder.BuildResult result = BrisaLioMod.structureBuilder.startBuild((WorldServer) player.field_70170_p, player, orb, action.name, origin, action.rotation, action.style);
            player.func_145747_a(new TextComponentString("[Sol] " + result.message));
        }
    }

    private void startTemporaryBuild(EntityPlayerMP player, EntitySolOrb orb, SolAction action)
    {
        BlockPos origin = resolveOrigin(player, action);
        // A non-positive requested lifetime falls back to the configured default; e.g. 0 uses
        // temporaryBuildLifetimeTicks and 600 is used as given.
        int lifetimeTicks = action.deconstructAfterTicks <= 0 ? BrisaLioMod.config.temporaryBuildLifetimeTicks : action.deconstructAfterTicks;
        SolStructureBuilder.BuildResult result = BrisaLioMod.structureBuilder.startTemporaryBuild((WorldServer) player.field_70170_p, player, orb, action.name, origin, action.rotation, action.style, lifetimeTicks, true);
        player.func_145747_a(new TextComponentString("[Sol] " + result.message));
    }

    /**
     * "near_player", in any letter case, overrides an explicit origin; a missing origin also uses
     * the builder's default.
     */
    private BlockPos resolveOrigin(EntityPlayerMP player, SolAction action)
    {
        if ("near_player".equalsIgnoreCase(action.originMode) || action.origin == null)
        {
            return BrisaLioMod.structureBuilder.findDefaultOrigin(player);
        }
        return action.origin;
    }

    /**
     * Names that are structure build targets get an explanatory message and never reach the
     * blueprint loader.
     */
    private void previewBlueprint(EntityPlayerMP player, SolAction action)
    {
        if (BrisaLioMod.structureBuilder.isStructureBuildTarget(action.name))
        {
            player.func_145747_a(new TextComponentString("[Sol] Structure target " + action.name + " is a schematic lineage stage. It will be anchor-placed and materialized gradually; run a real build only with operator approval."));
            return;
        }

        // Relies on the loader returning a blueprint for the name; the reply lists its three sizes
        // and the non-air block count.
        SolBlueprint blueprint = BrisaLioMod.blueprintLoader.get(action.name);
        player.func_145747_a(new TextComponentString("[Sol] Blueprint " + blueprint.name + ": " + blueprint.sizeX + "x" + blueprint.sizeY + "x" + blueprint.sizeZ + ", " + blueprint.getNonAirBlockCount() + " materialized blocks."));
    }

    /**
     * The particle field, or the name when it is null or empty, picks the type: "smoke" or
     * "redstone" in any case, PORTAL for anything else. Particles are centred on the orb's
     * position, or the player's when there is no orb.
     */
    private void spawnParticle(EntityPlayerMP player, EntitySolOrb orb, SolAction action)
    {
        EnumParticleTypes type = EnumParticleTypes.PORTAL;
        String particle = action.particle == null || action.particle.isEmpty() ? action.name : action.particle;
        if ("smoke".equalsIgnoreCase(particle))
        {
            type = EnumParticleTypes.SMOKE_NORMAL;
        }
        else if ("redstone".equalsIgnoreCase(particle))
        {
            type = EnumParticleTypes.REDSTONE;
        }
        BlockPos pos = orb == null ? player.func_180425_c() : orb.func_180425_c();
        ((WorldServer) player.field_70170_p).func_175739_a(type, pos.func_177958_n() + 0.5D, pos.func_177956_o() + 1.0D, pos.func_177952_p() + 0.5D, 16, 0.35D, 0.35D, 0.35D, 0.02D);
    }

    /**
     * Resolves the sound field, or the name when it is empty, as a registry id, and falls back to
     * a fixed sound event when no such sound is registered.
     */
    private void playSound(EntityPlayerMP player, EntitySolOrb orb, SolAction action)
    {
        String soundName = action.sound == null || action.sound.isEmpty() ? action.name : action.sound;
        SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation(soundName));
        if (sound == null)
        {
            sound = SoundEvents.field_187810_eg;
        }
        BlockPos pos = orb == null ? player.func_180425_c() : orb.func_180425_c();
        player.field_70170_p.func_184133_a(null, pos, sound, SoundCategory.NEUTRAL, 0.45F, 0.8F);
    }

    /**
     * Failures thrown as CommandException become a player message instead of propagating, so the
     * remaining actions in the response still run.
     */
    private void activateNearestRedstone(EntityPlayerMP player, EntitySolOrb orb, SolAction action)
    {
        try
        {
            RedstoneInteractionController.InteractionResult result = redstoneController.activateNearest(player, orb, action.radius);
            player.func_145747_a(new TextComponentString("[Sol] " + result.describe()));
        }
        catch (CommandException e)
        {
            player.func_145747_a(new TextComponentString("[Sol] " + e.getMessage()));
        }
    }

    private void activateRememberedRedstone(EntityPlayerMP player, EntitySolOrb orb, SolAction action)
    {
        try
        {
            RedstoneInteractionController.InteractionResult result = redstoneController.activateRemembered(player, orb, rememberedQuery(action));
            player.func_145747_a(new TextComponentString("[Sol] " + result.describe()));
        }
        catch (CommandException e)
        {
            player.func_145747_a(new TextComponentString("[Sol] " + e.getMessage()));
        }
    }

    /**
     * Displays the value on the clock face for a duration and records it with the redstone
     * controller; a CommandException from any step stops the later steps and is reported.
     */
    private void displayClockFace(EntityPlayerMP player, EntitySolOrb orb, SolAction action)
    {
        try
        {
            String value = clockValue(action);
            // The mask is derived from the raw value and is used both for the display and for the
            // remembered entry, so the two always agree.
            String mask = ClockTowerDisplayController.maskForValue(value);
            ClockTowerTemporaryFaceController.TemporaryDisplayResult result = BrisaLioMod.clockTowerTemporaryFaceController.display((WorldServer) player.field_70170_p, value, mask, clockDisplayDuration(action));
            // Runs only after display returned, so a face that failed to show is not remembered.
            redstoneController.rememberClockFace(player, orb, value, mask);
            // Seconds use integer division by 20 ticks, e.g. 100 ticks gives 5s and 30 ticks gives
            // 1s.
            player.func_145747_a(new TextComponentString("[Sol] Clock face showing " + value + " (" + mask + ") for " + (result.durationTicks / 20) + "s; " + (result.functionalClockMode ? "functional clock mode will resume." : "stationary display will keep the character.")));
        }
        catch (CommandException e)
        {
            player.func_145747_a(new TextComponentString("[Sol] " + e.getMessage()));
        }
    }

    /**
     * Priority is bits, value, text, then name, and the chosen string is returned untrimmed.
     */
    private String clockValue(SolAction action)
    {
        if (action.bits != null && !action.bits.trim().isEmpty())
        {
            return action.bits;
        }
        if (action.value != null && !action.value.trim().isEmpty())
        {
            return action.value;
        }
        if (action.text != null && !action.text.trim().isEmpty())
        {
            return action.text;
        }
        return action.name;
    }

    /**
     * Any non-positive request, e.g. 0 or -5, uses the configured default duration.
     */
    private int clockDisplayDuration(SolAction action)
    {
        if (action.displayDurationTicks <= 0)
        {
            return BrisaLioMod.config.clockTowerTemporaryFaceDurationTicks;
        }
        return action.displayDurationTicks;
    }

    /**
     * Name first, then text, otherwise an empty query is passed to the controller.
     */
    private String rememberedQuery(SolAction action)
    {
        if (action.name != null && !action.name.trim().isEmpty())
        {
            return action.name;
        }
        if (action.text != null && !action.text.trim().isEmpty())
        {
            return action.text;
        }
        return "";
    }

    /**
     * Sets or pulses the console's GPIO output on one side or all six sides; a positive ticks
     * value selects a pulse of that length, otherwise the output level is set and held.
     */
    private void controlSyzygyGpio(EntityPlayerMP player, EntitySolOrb orb, SolAction action)
    {
        final TileEntitySyzygyConsole console = findNearestSyzygyConsole(player, orb, action);
        if (console == null)
        {
            player.func_145747_a(new TextComponentString("[Sol] No Syzygy Console found nearby."));
            return;
        }

        String sideName = syzygySideName(action);
        // A one-element array lets the anonymous operation increment a count that the enclosing
        // method reads afterwards.
        final int[] touched = new int[]{0};
        applySyzygySides(sideName, new SyzygySideOperation()
        {
            @Override
            public void apply(EnumFacing side)
            {
                if (action.ticks > 0)
                {
                    console.pulseGpioOutput(side, action.power, action.ticks);
                }
                else
                {
                    console.setGpioOutput(side, action.power);
                }
                touched[0]++;
            }
        });
        // The count shows what was applied: "all" or "*" gives 6, one parsed side gives 1, and an
        // unrecognised side name gives 0.
        player.func_145747_a(new TextComponentString("[Sol] Syzygy GPIO " + (action.ticks > 0 ? "pulse" : "output") + " applied to " + touched[0] + " side(s)."));
    }

    /**
     * Plays action.note through note blocks next to the chosen sides and sums the per-side counts
     * the console returns.
     */
    private void playSyzygyNote(EntityPlayerMP player, EntitySolOrb orb, SolAction action)
    {
        final TileEntitySyzygyConsole console = findNearestSyzygyConsole(player, orb, action);
        if (console == null)
        {
            player.func_145747_a(new TextComponentString("[Sol] No Syzygy Console found nearby."));
            return;
        }
        final int[] played = new int[]{0};
        applySyzygySides(syzygySideName(action), new SyzygySideOperation()
        {
            @Override
            public void apply(EnumFacing side)
            {
                played[0] += console.playAdjacentNotes(side, action.note);
            }
        });
        player.func_145747_a(new TextComponentString("[Sol] Syzygy note command played " + played[0] + " note block(s)."));
    }

    // Scans the cube around the center and keeps the closest console found.
    private TileEntitySyzygyConsole findNearestSyzygyConsole(EntityPlayerMP player, EntitySolOrb orb, SolAction action)
    {
        // The center is the action's origin if set, otherwise the orb's position, or the player's
        // when there is no orb.
        BlockPos center = action.origin != null ? action.origin : (orb == null ? player.func_180425_c() : orb.func_180425_c());
        // A non-positive radius defaults to 16; a positive one is capped by
        // syzygyMaxRedstoneRange, e.g. 40 becomes 24 when that limit is 24.
        int radius = action.radius <= 0 ? 16 : Math.min(action.radius, BrisaLioMod.config.syzygyMaxRedstoneRange);
        TileEntitySyzygyConsole best = null;
        // Starting at radius squared plus one skips cube corners beyond that value; with radius 16
        // the scan covers 33 × 33 × 33 = 35,937 positions but only looks up tile entities at those
        // within 257.
        double bestDistanceSq = radius * radius + 1.0D;

        for (int x = center.func_177958_n() - radius; x <= center.func_177958_n() + radius; x++)
        {
            for (int y = center.func_177956_o() - radius; y <= center.func_177956_o() + radius; y++)
            {
                for (int z = center.func_177952_p() - radius; z <= center.func_177952_p() + radius; z++)
                {
                    BlockPos pos = new BlockPos(x, y, z);
                    double distanceSq = center.func_177951_i(pos);
                    // Only strictly farther positions are skipped, so a console at an equal
                    // distance found later replaces the earlier one.
                    if (distanceSq > bestDistanceSq)
                    {
                        continue;
                    }
                    TileEntity tile = player.field_70170_p.func_175625_s(pos);
                    if (tile instanceof TileEntitySyzygyConsole)
                    {
                        bestDistanceSq = distanceSq;
                        best = (TileEntitySyzygyConsole) tile;
                    }
                }
            }
        }
        return best;
    }

    /**
     * "all" in any case, or "*", applies the operation once per EnumFacing value; otherwise a
     * single parsed side is used, and an unparsable name applies nothing.
     */
    private void applySyzygySides(String rawSide, SyzygySideOperation operation)
    {
        if ("all".equalsIgnoreCase(rawSide) || "*".equals(rawSide))
        {
            for (EnumFacing side : EnumFacing.values())
            {
                operation.apply(side);
            }
            return;
        }
        EnumFacing side = parseSyzygySide(rawSide);
        if (side != null)
        {
            operation.apply(side);
        }
    }

    private EnumFacing parseSyzygySide(String raw)
    {
        if (raw == null)
        {
            return null;
        }
        // Lowercasing uses Locale.ROOT so matching does not depend on the server's locale; the
        // string is not trimmed, so each alias has to match exactly.
        String value = raw.toLowerCase(Locale.ROOT);
        if ("north".equals(value) || "n".equals(value))
        {
            return EnumFacing.NORTH;
        }
        if ("south".equals(value) || "s".equals(value))
        {
            return EnumFacing.SOUTH;
        }
        if ("east".equals(value) || "e".equals(value))
        {
            return EnumFacing.EAST;
        }
        if ("west".equals(value) || "w".equals(value))
        {
            return EnumFacing.WEST;
        }
        if ("up".equals(value) || "top".equals(value) || "u".equals(value))
        {
            return EnumFacing.UP;
        }
        if ("down".equals(value) || "bottom".equals(value) || "d".equals(value))
        {
            return EnumFacing.DOWN;
        }
        return null;
    }

    /**
     * Falls back to the action name, so a name such as "north" can select a side, and uses "all"
     * when both side and name are blank.
     */
    private String syzygySideName(SolAction action)
    {
        if (action.side != null && !action.side.trim().isEmpty())
        {
            return action.side;
        }
        if (action.name != null && !action.name.trim().isEmpty())
        {
            return action.name;
        }
        return "all";
    }

    /**
     * Callback applied per side by applySyzygySides, letting GPIO and note handlers share the side
     * selection.
     */
    private interface SyzygySideOperation
    {
        void apply(EnumFacing side);
    }
}
