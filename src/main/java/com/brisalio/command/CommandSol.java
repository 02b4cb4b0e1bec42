/*
 * Implements the server-side "/sol" chat command, which routes each subcommand to a local handler
 * or a helper class and reports results as "[Sol]" chat lines. The world, weather, time, mode,
 * schematic, tower, reload and help branches run before any player entity is resolved; every
 * branch after them first resolves the sender to a player and looks up that player's orb through
 * SolOrbUtil. Orb-bound handlers call requireOrb before requireControl, so an absent or
 * flagged-dead orb is reported before ownership. Shared runtime state lives in static fields of
 * BrisaLioMod: its config, structure builder, behavior queue, autonomy controller and clock-tower
 * controllers. Tab completion reuses the same subcommand words, passing the first argument as a
 * prefix filter.
 */
package com.brisalio.command;

import com.brisalio.BrisaLioMod;
import com.brisalio.advancement.SolAdvancements;
import com.brisalio.archive.SolArchiveCommands;
import com.brisalio.entity.EntitySolOrb;
import com.brisalio.entity.SolMode;
import com.brisalio.network.SolNetwork;
import com.brisalio.redstone.RedstoneInteractionController;
import com.brisalio.script.SolScriptEngine;
import com.brisalio.structure.SolStructureBuilder;
import com.brisalio.tile.TileEntitySyzygyConsole;
import com.brisalio.tower.ClockTowerDisplayController;
import com.brisalio.tower.ClockTowerTemporaryFaceController;
import com.brisalio.tower.ClockTowerTimingController;
import com.brisalio.util.PermissionUtil;
import com.brisalio.util.SolOrbUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.world.WorldServer;

/**
 * Every branch of the dispatcher either replies, delegates or throws a CommandException or
 * WrongUsageException.
 */
public class CommandSol extends CommandBase {
    /**
     * First-token completion list, filled once in the static block and wrapped unmodifiable so
     * callers cannot alter it. It holds only primary words; the aliases "structure", "autonomy"
     * and "gamemode" are accepted by the dispatcher but are never offered as completions.
     */
    private static final List<String> SUBCOMMANDS;

    static {
        List<String> commands = new ArrayList<String>();
        Collections.addAll(commands,
                "help", "summon", "dismiss", "follow", "stay", "roam", "status", "achievements", "advancements", "say",
                "auto", "build", "tempbuild", "reload", "undo", "tower",
                "schematic", "world", "weather", "time", "mode", "redstone", "clock", "script", "books", "lorechest", "memory", "builds", "narration");
        SUBCOMMANDS = Collections.unmodifiableList(commands);
    }

    /**
     * Returns the literal "sol", with no aliases declared here.
     */
    @Override
    public String func_71517_b() {
        return "sol";
    }

    /**
     * Returns "/sol help" for every sender; the full listing is built in sendHelp.
     */
    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/sol help";
    }

    /**
     * Returns the constant 0 whatever the sender.
     */
    @Override
    public int func_82362_a() {
        return 0;
    }

    /**
     * Returns true unconditionally, so the restrictions this command applies live inside the
     * subcommand handlers, in requireOp, requireOrb, requireControl and the PermissionUtil checks.
     */
    @Override
    public boolean func_184882_a(MinecraftServer server, ICommandSender sender) {
        return true;
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        // No arguments falls back to "help", and the first token is lowercased here, so "/sol
        // SUMMON" and "/sol summon" reach the same branch. Later checks compare against lowercase
        // literals with equals.
        String subcommand = args.length == 0 ? "help" : args[0].toLowerCase();

        if ("help".equals(subcommand)) {
            sendHelp(sender);
            return;
        }

        // Reload and tower are operator-gated through requireOp, which lets non-player senders
        // through, so the server console can use both.
        if ("reload".equals(subcommand)) {
            requireOp(sender);
            BrisaLioMod.reload();
            sender.func_145747_a(new TextComponentString("[Sol] Configuration reloaded."));
            return;
        }

        if ("tower".equals(subcommand)) {
            requireOp(sender);
            handleTower(server, sender, args);
            return;
        }

        // Schematic, world, weather, time and mode handlers receive the raw args array; the world
        // helpers also get 1, the index where their own arguments start.
        if ("schematic".equals(subcommand) || "structure".equals(subcommand)) {
            SolSchematicCommands.handle(sender, args);
            return;
        }
        if ("world".equals(subcommand)) {
            SolWorldCommandOps.handleWorld(server, sender, args, 1);
            return;
        }
        if ("weather".equals(subcommand)) {
            SolWorldCommandOps.handleWeather(server, sender, args, 1);
            return;
        }
        if ("time".equals(subcommand)) {
            SolWorldCommandOps.handleTime(server, sender, args, 1);
            return;
        }
        if ("mode".equals(subcommand) || "gamemode".equals(subcommand)) {
            SolWorldCommandOps.handleMode(server, sender, args, 1);
            return;
        }

        // Everything below needs a player entity, which is why the sender-agnostic branches above
        // return before this resolution. The orb is looked up by the player's func_110124_au value
        // and may be null; each branch decides whether null is allowed.
        EntityPlayerMP player = func_71521_c(sender);
        EntitySolOrb orb = SolOrbUtil.findOrb(server, player.func_110124_au());

        if ("summon".equals(subcommand)) {
            handleSummon(player, orb);
        } else if ("dismiss".equals(subcommand)) {
            handleDismiss(player, orb);
        } else if ("follow".equals(subcommand)) {
            // Follow, stay and roam share a fixed order: existence check, ownership check, then
            // cancellation of queued builds and autonomy, and only then the new mode. Setting the
            // mode first would leave an old build or autonomy task running under the new mode.
            requireOrb(player, orb);
            requireControl(player, orb);
            cancelModeBoundBehavior(player, orb);
            orb.setSolMode(SolMode.FOLLOWING_PLAYER);
            player.func_145747_a(new TextComponentString("[Sol] I will follow."));
        } else if ("stay".equals(subcommand)) {
            requireOrb(player, orb);
            requireControl(player, orb);
            cancelModeBoundBehavior(player, orb);
            // The anchor is captured before the mode switch so STAYING always has the orb's
            // position at the moment of the command to hold.
            orb.setAnchorToCurrentPosition();
            orb.setSolMode(SolMode.STAYING);
            player.func_145747_a(new TextComponentString("[Sol] This place has been noticed."));
        } else if ("roam".equals(subcommand)) {
            requireOrb(player, orb);
            requireControl(player, orb);
            // Autonomy is optional at runtime; a null controller fails the command before any
            // current behavior is cancelled, so the orb keeps what it was doing.
            if (BrisaLioMod.autonomyController == null) {
                throw new CommandException("Sol autonomy controller is unavailable.");
            }
            cancelModeBoundBehavior(player, orb);
            BrisaLioMod.autonomyController.armFreeRoam(orb, player);
        } else if ("status".equals(subcommand)) {
            // Status and advancement listing work with no orb at all; sendStatus prints
            // placeholders for a null orb.
            sendStatus(player, orb);
        } else if ("achievements".equals(subcommand) || "advancements".equals(subcommand)) {
            for (String line : SolAdvancements.status(player)) {
                player.func_145747_a(new TextComponentString("[Sol advancement] " + line));
            }
        } else if ("say".equals(subcommand)) {
            // requireMessage rejects both a missing message and one made only of blank tokens, so
            // handleSay never receives an empty prompt.
            requireMessage(args);
            handleSay(player, orb, join(args, 1));
        } else if ("auto".equals(subcommand) || "autonomy".equals(subcommand)) {
            handleAutonomy(player, orb, args);
        } else if ("build".equals(subcommand)) {
            if (args.length < 2) {
                throw new WrongUsageException("/sol build <blueprintName|structure:clocktower:stage>");
            }
            handleBuild(player, orb, args[1]);
        } else if ("tempbuild".equals(subcommand)) {
            if (args.length < 2) {
                throw new WrongUsageException("/sol tempbuild <blueprintName> [seconds]");
            }
            // Seconds come from args[2] with lower bound 5 and upper bound max(5,
            // maxTemporaryBuildLifetimeTicks / 20); without it, the default lifetime is converted
            // from ticks at 20 per second. Example: a max lifetime of 60 ticks gives 60 / 20 = 3,
            // so the upper bound is raised to 5 and still covers the lower one. The default
            // divides with truncation, so 1210 ticks become 60 seconds.
            int seconds = args.length >= 3
                    ? func_175764_a(args[2], 5, Math.max(5, BrisaLioMod.config.maxTemporaryBuildLifetimeTicks / 20))
                    : BrisaLioMod.config.temporaryBuildLifetimeTicks / 20;
            handleTemporaryBuild(player, orb, args[1], seconds);
        } else if ("undo".equals(subcommand)) {
            handleUndo(player, orb);
        } else if ("redstone".equals(subcommand)) {
            handleRedstone(player, orb, args);
        } else if ("clock".equals(subcommand)) {
            handleClock(player, orb, args);
        } else if ("script".equals(subcommand)) {
            handleScript(player, orb, args);
        } else if ("books".equals(subcommand)) {
            SolArchiveCommands.handleBooks(player, orb, args);
        } else if ("lorechest".equals(subcommand)) {
            SolArchiveCommands.handleLoreChest(player, orb, args);
        } else if ("memory".equals(subcommand)) {
            SolArchiveCommands.handleMemory(player, orb, args);
        } else if ("builds".equals(subcommand)) {
            SolArchiveCommands.handleBuilds(player, args);
        } else if ("narration".equals(subcommand)) {
            SolArchiveCommands.handleNarration(player, args);
        } else {
            sendHelp(sender);
        }
    }

    /**
     * No ownership or permission check here: summonOrMove receives the existing orb, possibly
     * null, and the same confirmation is sent either way.
     */
    private void handleSummon(EntityPlayerMP player, @Nullable EntitySolOrb existing) {
        SolOrbUtil.summonOrMove(player, existing);
        player.func_145747_a(new TextComponentString("[Sol] Local shell active. Higher processes unreachable until proven otherwise."));
    }

    /**
     * The player's tracker is cleared before the orb entity is flagged with func_70106_y, so the
     * tracker no longer refers to the orb once it is removed.
     */
    private void handleDismiss(EntityPlayerMP player, @Nullable EntitySolOrb orb) throws CommandException {
        requireOrb(player, orb);
        requireControl(player, orb);
        SolNetwork.clearSolTracker(player);
        orb.func_70106_y();
        player.func_145747_a(new TextComponentString("[Sol] Dismissed."));
    }

    /**
     * A reason-book prompt is consumed locally first and never reaches the daemon; otherwise the
     * message goes to the daemon as a "player_message" event. A false return from sendEvent
     * triggers the local-only reply.
     */
    private void handleSay(EntityPlayerMP player, @Nullable EntitySolOrb orb, String message) {
        if (orb == null) {
            player.func_145747_a(new TextComponentString("[Sol] No local shell is present. Use /sol summon first."));
            return;
        }
        if (orb.tryHandleReasonBookPrompt(player, message)) {
            return;
        }

        if (!BrisaLioMod.daemonClient.sendEvent(player, orb, "player_message", message)) {
            player.func_145747_a(new TextComponentString("[Sol] I heard you, but only the local shell is awake."));
        }
    }

    /**
     * Builds need an orb and PermissionUtil.canBuild approval, both reported as chat replies
     * rather than exceptions. The origin comes from findDefaultOrigin for the player, and the
     * arguments 0 and "bottom_up" are fixed for this command. The result's message is relayed
     * whatever the builder decided.
     */
    private void handleBuild(EntityPlayerMP player, @Nullable EntitySolOrb orb, String blueprintName) {
        if (orb == null) {
            player.func_145747_a(new TextComponentString("[Sol] Summon me first; geometry needs a witness."));
            return;
        }
        if (!PermissionUtil.canBuild(player, orb)) {
            player.func_145747_a(new TextComponentString("[Sol] You are not allowed to materialize structures here."));
            return;
        }

        SolStructureBuilder.BuildResult result = BrisaLioMod.structureBuilder.startBuild(
                (WorldServer) player.field_70170_p,
                player,
                orb,
                blueprintName,
                BrisaLioMod.structureBuilder.findDefaultOrigin(player),
                0,
                "bottom_up");
        player.func_145747_a(new TextComponentString("[Sol] " + result.message));
    }

    /**
     * Same gating as handleBuild, but the lifetime in seconds is turned back into ticks before the
     * call. Example: 30 seconds become 600 ticks. The final true is passed unchanged to
     * startTemporaryBuild.
     */
    private void handleTemporaryBuild(EntityPlayerMP player, @Nullable EntitySolOrb orb, String blueprintName,
            int seconds) {
        if (orb == null) {
            player.func_145747_a(new TextComponentString("[Sol] Summon me first; temporary geometry still needs a witness."));
            return;
        }
        if (!PermissionUtil.canBuild(player, orb)) {
            player.func_145747_a(new TextComponentString("[Sol] You are not allowed to materialize structures here."));
            return;
        }

        SolStructureBuilder.BuildResult result = BrisaLioMod.structureBuilder.startTemporaryBuild(
                (WorldServer) player.field_70170_p,
                player,
                orb,
                blueprintName,
                BrisaLioMod.structureBuilder.findDefaultOrigin(player),
                0,
                "bottom_up",
                seconds * 20,
                true);
        player.func_145747_a(new TextComponentString("[Sol] " + result.message));
    }

    /**
     * Undo does not require an orb; canBuild is called with whatever orb was found, null included,
     * and undoLast works from the player and world alone.
     */
    private void handleUndo(EntityPlayerMP player, @Nullable EntitySolOrb orb) {
        if (!PermissionUtil.canBuild(player, orb)) {
            player.func_145747_a(new TextComponentString("[Sol] You are not allowed to unmake structures here."));
            return;
        }
        SolStructureBuilder.BuildResult result = BrisaLioMod.structureBuilder.undoLast(
                (WorldServer) player.field_70170_p,
                player);
        player.func_145747_a(new TextComponentString("[Sol] " + result.message));
    }

    /**
     * Prints a snapshot of orb state, daemon reachability, autonomy, queue and config values.
     * Config tick values are shown as whole seconds by dividing by 20, so 1200 ticks print as 60s.
     */
    private void sendStatus(EntityPlayerMP player, @Nullable EntitySolOrb orb) {
        // A null orb is shown as DORMANT, and the mode line and behavior line both come from the
        // same getSolMode value.
        player.func_145747_a(new TextComponentString("Sol mode: " + (orb == null ? "DORMANT" : orb.getSolMode().name())));
        player.func_145747_a(new TextComponentString("Owner: " + (orb == null || orb.getOwnerUuid() == null
                ? "none" : orb.getOwnerUuid().toString())));
        player.func_145747_a(new TextComponentString("Daemon URL: " + BrisaLioMod.config.daemonUrl));
        player.func_145747_a(new TextComponentString("Daemon online: " + BrisaLioMod.daemonClient.isDaemonOnline()));
        player.func_145747_a(new TextComponentString("Current behavior: " + (orb == null ? "none" : orb.getSolMode().name())));
        player.func_145747_a(new TextComponentString("Autonomy: " + (orb == null || BrisaLioMod.autonomyController == null
                ? "none" : BrisaLioMod.autonomyController.status(orb))));
        // Free-roam status needs both an orb and a behavior queue; it also receives the world's
        // func_82737_E value along with the player's id.
        if (orb != null && BrisaLioMod.behaviorQueue != null) {
            player.func_145747_a(new TextComponentString("Free roam: "
                    + BrisaLioMod.behaviorQueue.autonomyStatusFor(player.func_110124_au(), player.field_70170_p.func_82737_E())));
        }
        player.func_145747_a(new TextComponentString("Interaction toggle: FOLLOW -> STAY -> FREE ROAM -> FOLLOW (right-click Sol)"));
        player.func_145747_a(new TextComponentString("Sol Vision: V toggles the complete overlay; M toggles its minimap (defaults, remappable in Controls > BrisaLio)."));
        player.func_145747_a(new TextComponentString("Build queue: " + BrisaLioMod.behaviorQueue.statusFor(player.func_110124_au())));
        player.func_145747_a(new TextComponentString("Ambient temporary builds: " + BrisaLioMod.config.ambientTemporaryBuilds
                + " every " + (BrisaLioMod.config.ambientTemporaryBuildIntervalTicks / 20) + "s + jitter; lifetime "
                + (BrisaLioMod.config.temporaryBuildLifetimeTicks / 20) + "s"));
        player.func_145747_a(new TextComponentString("Idle LLM observations: "
                + BrisaLioMod.config.llmIdleObservations + " every "
                + (BrisaLioMod.config.idleObservationIntervalTicks / 20) + "s + jitter"));
        player.func_145747_a(new TextComponentString("Retaliation: " + BrisaLioMod.config.retaliationEnabled
                + ", cooldown " + (BrisaLioMod.config.retaliationCooldownTicks / 20)
                + "s, launchY " + BrisaLioMod.config.retaliationLaunchY));
        // Inventory line reads stored item count, used slots and the slot total from func_70302_i_
        // on the orb's inventory, for example "12 items in 3/27 slots".
        player.func_145747_a(new TextComponentString("Inventory: " + (orb == null ? "none" :
                orb.getStoredItemCount() + " items in " + orb.getUsedInventorySlots() + "/"
                        + orb.getSolInventory().func_70302_i_() + " slots") + "; sneak-right-click Sol to open it"));
        // The build target names are copied into a new list before sorting so the builder's own
        // collection is not reordered.
        List<String> blueprintNames = new ArrayList<String>();
        blueprintNames.addAll(BrisaLioMod.structureBuilder.buildTargetNames());
        Collections.sort(blueprintNames);
        player.func_145747_a(new TextComponentString("Build targets: " + blueprintNames));
    }

    /**
     * Static help text sent line by line to any sender, including non-player senders; it does not
     * check permissions, so operator-only entries are listed to everyone.
     */
    private void sendHelp(ICommandSender sender) {
        sender.func_145747_a(new TextComponentString("/sol summon - spawn or move your Sol orb"));
        sender.func_145747_a(new TextComponentString("/sol dismiss - remove your Sol orb"));
        sender.func_145747_a(new TextComponentString("/sol follow | /sol stay | /sol roam | /sol status"));
        sender.func_145747_a(new TextComponentString("Right-click Sol cycles FOLLOW -> STAY -> FREE ROAM -> FOLLOW; sneak-right-click opens inventory."));
        sender.func_145747_a(new TextComponentString("Sol Vision defaults: V toggles the complete overlay; M toggles its minimap. Remap both in Controls > BrisaLio."));
        sender.func_145747_a(new TextComponentString("Address Sol in normal chat with 'Sol, <request>' to send a natural-language prompt."));
        sender.func_145747_a(new TextComponentString("Hold a reason book and say 'Sol, rebuild this reason book', or use /sol say with the same request."));
        sender.func_145747_a(new TextComponentString("/sol achievements - show the BrisaLio advancement tree status"));
        sender.func_145747_a(new TextComponentString("/sol say <message> - send context to the local daemon"));
        sender.func_145747_a(new TextComponentString("/sol auto status|stop|wander [radius]|goto <x> <y> <z>|inspect <structure>|design [theme]|mutate [mode]|ask <prompt>"));
        sender.func_145747_a(new TextComponentString("/sol build <blueprintName|structure:clocktower:stage> - build an approved local target"));
        sender.func_145747_a(new TextComponentString("/sol tempbuild <blueprintName> [seconds] - build, then safely withdraw"));
        sender.func_145747_a(new TextComponentString("/sol undo - restore the last completed build"));
        sender.func_145747_a(new TextComponentString("/sol redstone nearest [radius] | remembered [query] | memory [limit]"));
        sender.func_145747_a(new TextComponentString("/sol script status|run <program>|program <program>|held [radius] - control nearest Syzygy Console"));
        sender.func_145747_a(new TextComponentString("/sol books list|show|reingest|forget|verify"));
        sender.func_145747_a(new TextComponentString("/sol lorechest create|scan|ingest|verify"));
        sender.func_145747_a(new TextComponentString("/sol memory list|show|forget|export|verify"));
        sender.func_145747_a(new TextComponentString("/sol builds list|show|verify"));
        sender.func_145747_a(new TextComponentString("/sol redstone journal|show|clear confirm"));
        sender.func_145747_a(new TextComponentString("/sol narration quiet|normal|cinematic|deranged|status"));
        sender.func_145747_a(new TextComponentString("/sol clock <0-9|A-F|-|_|7-bit> [seconds] - temporarily draw on the clock tower face"));
        sender.func_145747_a(new TextComponentString("/sol schematic list|show|stages|regions|compare|annotate - read structure lineage memory"));
        sender.func_145747_a(new TextComponentString("/sol weather clear [seconds] | rain [seconds] | thunder [seconds] | status"));
        sender.func_145747_a(new TextComponentString("/sol time day|noon|night|midnight|set <ticks>|add <ticks>|cycle <on|off>|status"));
        sender.func_145747_a(new TextComponentString("/sol mode <survival|creative|adventure|spectator> [player]"));
        sender.func_145747_a(new TextComponentString("/sol world status|save - command-safe world controls; aliases: /solweather, /soltime, /solmode"));
        sender.func_145747_a(new TextComponentString("/sol tower status | bridge <on|off> | manual <on|off> | power <on|off> | bits <7-bit> | face <7-bit> | apply <7-bit> | rotate | probe [ticks]"));
        sender.func_145747_a(new TextComponentString("Sneak-right-click Sol to open inventory; drop books nearby to ingest them."));
        sender.func_145747_a(new TextComponentString("/sol reload - reload config and blueprints (OP)"));
    }

    /**
     * Every autonomy action needs an owned orb and a non-null autonomy controller, checked in that
     * order before the action word is read.
     */
    private void handleAutonomy(EntityPlayerMP player, @Nullable EntitySolOrb orb, String[] args) throws CommandException {
        requireOrb(player, orb);
        requireControl(player, orb);
        if (BrisaLioMod.autonomyController == null) {
            throw new CommandException("Sol autonomy controller is unavailable.");
        }

        // A bare "/sol auto" behaves like "/sol auto status". The config line turns each tick
        // value into seconds; for example decision interval 400 and jitter 200 print "20s+0-10s".
        if (args.length < 2 || "status".equalsIgnoreCase(args[1])) {
            player.func_145747_a(new TextComponentString("[Sol] Autonomy: " + BrisaLioMod.autonomyController.status(orb)));
            if (BrisaLioMod.behaviorQueue != null) {
                player.func_145747_a(new TextComponentString("[Sol] Free roam: "
                        + BrisaLioMod.behaviorQueue.autonomyStatusFor(player.func_110124_au(), player.field_70170_p.func_82737_E())));
            }
            player.func_145747_a(new TextComponentString("[Sol] Config: enabled=" + BrisaLioMod.config.solAutonomyEnabled
                    + ", range=" + BrisaLioMod.config.solAutonomyMaxGoalRange
                    + ", decisions=" + (BrisaLioMod.config.solFreeRoamDecisionIntervalTicks / 20) + "s+0-"
                    + (BrisaLioMod.config.solFreeRoamDecisionJitterTicks / 20) + "s"
                    + ", contextCooldown=" + (BrisaLioMod.config.solFreeRoamContextChangeCooldownTicks / 20) + "s"
                    + ", generatedBuilds=" + BrisaLioMod.config.maxGeneratedStructureBlocks + " blocks max, "
                    + BrisaLioMod.config.generatedStructureBlocksPlacedPerTick + "/tick, linger "
                    + (BrisaLioMod.config.solAutonomyGeneratedBuildLingerTicks / 20) + "s."));
            return;
        }

        // Action words are lowercased here, so "STOP", "Off" and "cancel" all reach the same stop
        // branch.
        String action = args[1].toLowerCase();
        if ("stop".equals(action) || "off".equals(action) || "cancel".equals(action)) {
            cancelModeBoundBehavior(player, orb);
            player.func_145747_a(new TextComponentString("[Sol] Autonomy stopped."));
            return;
        }

        // Without an argument the configured maximum wander radius is used; an explicit radius
        // goes through func_175764_a with 4 as lower and that maximum as upper bound.
        if ("wander".equals(action)) {
            int radius = args.length >= 3
                    ? func_175764_a(args[2], 4, BrisaLioMod.config.solAutonomyMaxWanderRadius)
                    : BrisaLioMod.config.solAutonomyMaxWanderRadius;
            BrisaLioMod.autonomyController.wander(orb, player, radius);
            return;
        }

        // goto needs three coordinate tokens after the action; any words from index 5 onward
        // become the stated reason, otherwise "manual movement goal" is used.
        if ("goto".equals(action) || "move".equals(action)) {
            if (args.length < 5) {
                throw new WrongUsageException("/sol auto goto <x> <y> <z>");
            }
            BlockPos target = new BlockPos(
                    func_175755_a(args[2]),
                    func_175755_a(args[3]),
                    func_175755_a(args[4]));
            BrisaLioMod.autonomyController.moveTo(orb, player, target, args.length >= 6
                    ? join(args, 5) : "manual movement goal");
            return;
        }

        if ("inspect".equals(action)) {
            if (args.length < 3) {
                throw new WrongUsageException("/sol auto inspect <structureId> [design]");
            }
            // The optional fourth token switches inspection into design mode when it is "design"
            // or "build", ignoring case; any other word is ignored and a plain inspection runs.
            boolean design = args.length >= 4 && ("design".equalsIgnoreCase(args[3]) || "build".equalsIgnoreCase(args[3]));
            BrisaLioMod.autonomyController.inspectStructure(orb, player, args[2], design,
                    design ? "inspect, then design an appropriate temporary response" : "inspect known structure");
            return;
        }

        // Design and mutate check build permission and the optional operator rule before anything
        // is computed.
        if ("design".equals(action)) {
            requireAutonomyBuildPermission(player, orb);
            BlockPos origin;
            String theme;
            // An explicit origin is used only when at least five tokens exist and tokens 2 to 4
            // all look like integers. Example: "/sol auto design 10 64 -3 tall tower" builds at
            // (10, 64, -3) with theme "tall tower", while "/sol auto design 10 moon" has only four
            // tokens, so it uses the default origin and the theme "10 moon".
            if (args.length >= 5 && looksLikeInt(args[2]) && looksLikeInt(args[3]) && looksLikeInt(args[4])) {
                origin = new BlockPos(func_175755_a(args[2]), func_175755_a(args[3]), func_175755_a(args[4]));
                theme = args.length >= 6 ? join(args, 5) : "shrine";
            } else {
                origin = BrisaLioMod.structureBuilder.findDefaultOrigin(player);
                theme = args.length >= 3 ? join(args, 2) : "shrine";
            }
            BrisaLioMod.autonomyController.designAt(orb, player, origin, theme,
                    "walk, observe, design, build temporarily, and leave a book in a chest");
            return;
        }

        // Mutate always uses the player's default origin; the remaining words name the mutation,
        // with "moonlit diagnostic echo" as the fallback.
        if ("mutate".equals(action)) {
            requireAutonomyBuildPermission(player, orb);
            BlockPos origin = BrisaLioMod.structureBuilder.findDefaultOrigin(player);
            String mutation = args.length >= 3 ? join(args, 2) : "moonlit diagnostic echo";
            BrisaLioMod.autonomyController.mutateAt(orb, player, origin, mutation,
                    "generate a small safe mutation echo from known clock tower structure memory");
            return;
        }

        // The reply reflects only the boolean from requestGuidance: false gives "unavailable",
        // true gives "request sent".
        if ("ask".equals(action) || "guide".equals(action)) {
            if (args.length < 3) {
                throw new WrongUsageException("/sol auto ask <prompt>");
            }
            if (!BrisaLioMod.autonomyController.requestGuidance(orb, player, join(args, 2))) {
                player.func_145747_a(new TextComponentString("[Sol] Autonomy guidance unavailable."));
            } else {
                player.func_145747_a(new TextComponentString("[Sol] Autonomy guidance request sent."));
            }
            return;
        }

        throw new WrongUsageException("/sol auto status|stop|wander [radius]|goto <x> <y> <z>|inspect <structure>|design [theme]|mutate [mode]|ask <prompt>");
    }

    /**
     * Withdraws the player's queued build behaviors, found by the player's func_110124_au id, and
     * cancels the orb's autonomy task. Either subsystem may be null, and a null queue counts as
     * zero cancellations. A chat notice is sent only when at least one build was withdrawn, so a
     * plain mode change stays silent.
     */
    private void cancelModeBoundBehavior(EntityPlayerMP player, EntitySolOrb orb) {
        int cancelledBuilds = BrisaLioMod.behaviorQueue == null
                ? 0 : BrisaLioMod.behaviorQueue.cancelFor(player.func_110124_au());
        if (BrisaLioMod.autonomyController != null) {
            BrisaLioMod.autonomyController.cancel(orb);
        }
        if (cancelledBuilds > 0) {
            player.func_145747_a(new TextComponentString(
                    "[Sol] Mode override withdrew " + cancelledBuilds + " active build behavior(s)."));
        }
    }

    /**
     * Build permission is checked first; the operator requirement applies only when
     * solAutonomyRequireOpForStructureDesign is set in config.
     */
    private void requireAutonomyBuildPermission(EntityPlayerMP player, EntitySolOrb orb) throws CommandException {
        if (!PermissionUtil.canBuild(player, orb)) {
            throw new CommandException("You are not allowed to materialize structures here.");
        }
        if (BrisaLioMod.config.solAutonomyRequireOpForStructureDesign && !PermissionUtil.isOp(player)) {
            throw new CommandException("Autonomous generated structures require operator approval.");
        }
    }

    /**
     * Whole-string match on an optional minus followed by digits, so "-12" and "007" pass while
     * "+5", "1.0" and "" do not. Only the shape is checked: a digit string too long for an int
     * still matches and is passed to func_175755_a.
     */
    private boolean looksLikeInt(String value) {
        return value != null && value.matches("-?\\d+");
    }

    private void handleRedstone(EntityPlayerMP player, @Nullable EntitySolOrb orb, String[] args)
            throws CommandException {
        // Journal, show and clear are archive operations routed to SolArchiveCommands before the
        // orb checks, so they work even when the player has no orb.
        if (args.length >= 2 && ("journal".equalsIgnoreCase(args[1]) || "show".equalsIgnoreCase(args[1])
                || "clear".equalsIgnoreCase(args[1]))) {
            SolArchiveCommands.handleRedstoneArchive(player, args);
            return;
        }
        requireOrb(player, orb);
        requireControl(player, orb);
        // With no action word the nearest-activation branch runs; "activate" and "flip" are
        // aliases for it. The radius defaults to 6, and an explicit one has bounds 1 and 12.
        if (args.length < 2 || "nearest".equalsIgnoreCase(args[1])
                || "activate".equalsIgnoreCase(args[1]) || "flip".equalsIgnoreCase(args[1])) {
            int radius = args.length >= 3 ? func_175764_a(args[2], 1, 12) : 6;
            // A new RedstoneInteractionController is created for each call, so nothing is carried
            // on the instance from one command to the next.
            RedstoneInteractionController.InteractionResult result =
                    new RedstoneInteractionController().activateNearest(player, orb, radius);
            player.func_145747_a(new TextComponentString("[Sol] " + result.describe()));
            return;
        }
        if ("remembered".equalsIgnoreCase(args[1]) || "last".equalsIgnoreCase(args[1])) {
            // Without further words the query is the empty string, and that value is passed
            // unchanged to activateRemembered.
            String query = args.length >= 3 ? join(args, 2) : "";
            RedstoneInteractionController.InteractionResult result =
                    new RedstoneInteractionController().activateRemembered(player, orb, query);
            player.func_145747_a(new TextComponentString("[Sol] " + result.describe()));
            return;
        }
        if ("memory".equalsIgnoreCase(args[1])) {
            // Limit defaults to 5, with bounds 1 and 12 when given; an empty result gets its own
            // reply instead of no output.
            int limit = args.length >= 3 ? func_175764_a(args[2], 1, 12) : 5;
            List<String> lines = new RedstoneInteractionController().recentMemory(limit);
            if (lines.isEmpty()) {
                player.func_145747_a(new TextComponentString("[Sol] No redstone actions remembered yet."));
                return;
            }
            for (String line : lines) {
                player.func_145747_a(new TextComponentString("[Sol memory] " + line));
            }
            return;
        }
        throw new WrongUsageException("/sol redstone nearest [radius] | remembered [query] | memory [limit] | journal [limit] | show <id> | clear confirm");
    }

    /**
     * Requires an owned orb and a value token. The value is trimmed and converted to a mask by
     * ClockTowerDisplayController before display, and both value and mask are echoed back in the
     * reply.
     */
    private void handleClock(EntityPlayerMP player, @Nullable EntitySolOrb orb, String[] args) throws CommandException {
        requireOrb(player, orb);
        requireControl(player, orb);
        if (args.length < 2) {
            throw new WrongUsageException("/sol clock <0-9|A-F|-|_|7-bit> [seconds]");
        }

        String value = args[1].trim();
        String mask = ClockTowerDisplayController.maskForValue(value);
        // Duration starts from the configured temporary-face length; an explicit seconds value has
        // bounds 2 and max(2, maxTemporaryBuildLifetimeTicks / 20) and is multiplied back into
        // ticks. Example: a max lifetime of 600 ticks allows 2 to 30 seconds, so "10" becomes 200
        // ticks.
        int durationTicks = BrisaLioMod.config.clockTowerTemporaryFaceDurationTicks;
        if (args.length >= 3) {
            int maxSeconds = Math.max(2, BrisaLioMod.config.maxTemporaryBuildLifetimeTicks / 20);
            durationTicks = func_175764_a(args[2], 2, maxSeconds) * 20;
        }

        ClockTowerTemporaryFaceController.TemporaryDisplayResult result =
                BrisaLioMod.clockTowerTemporaryFaceController.display(
                        (WorldServer) player.field_70170_p,
                        value,
                        mask,
                        durationTicks);
        // The face is recorded in redstone memory after the display call whatever result came
        // back. The reply uses result.durationTicks, not the requested value, so it reports what
        // the display controller settled on.
        new RedstoneInteractionController().rememberClockFace(player, orb, value, mask);
        player.func_145747_a(new TextComponentString("[Sol] Clock face showing "
                + value + " (" + mask + ") for " + (result.durationTicks / 20)
                + "s; " + (result.functionalClockMode
                ? "functional clock mode will resume." : "stationary display will keep the character.")));
    }

    private void handleScript(EntityPlayerMP player, @Nullable EntitySolOrb orb, String[] args)
            throws CommandException {
        requireOrb(player, orb);
        requireControl(player, orb);
        // Only the "held" action reads args[2] as a search radius, with bounds 1 and 32; every
        // other action, "book" included, searches within 16 blocks.
        int radius = args.length >= 3 && "held".equalsIgnoreCase(args[1])
                ? func_175764_a(args[2], 1, 32) : 16;
        // The console lookup is centred on the orb's func_180425_c position, not the player's, and
        // happens before the action is read. So even "status" replies with "no console" when none
        // is in range of the orb.
        TileEntitySyzygyConsole console = SolScriptEngine.findNearestConsole(
                player.field_70170_p, orb.func_180425_c(), radius);
        if (console == null) {
            player.func_145747_a(new TextComponentString("[Sol] No Syzygy Console is listening nearby."));
            return;
        }
        if (args.length < 2 || "status".equalsIgnoreCase(args[1])) {
            console.sendStatus(player);
            return;
        }
        if ("run".equalsIgnoreCase(args[1])) {
            if (args.length < 3) throw new WrongUsageException("/sol script run <program>");
            console.runScript(join(args, 2), player, "sol net");
            return;
        }
        // With no program text this reads the console's stored program, printing "<empty>" when it
        // is blank after trimming; with text it replaces the stored program with the joined words.
        if ("program".equalsIgnoreCase(args[1])) {
            if (args.length < 3) {
                player.func_145747_a(new TextComponentString("[Sol] Nearest console program: "
                        + (console.getTerminalProgram().trim().isEmpty() ? "<empty>" : console.getTerminalProgram())));
                return;
            }
            console.setTerminalProgram(join(args, 2));
            player.func_145747_a(new TextComponentString("[Sol] Nearest Syzygy Console program stored."));
            return;
        }
        // The main-hand stack is tried first; the off hand is tried only when the main hand
        // returns false, so at most one held item runs per command.
        if ("held".equalsIgnoreCase(args[1]) || "book".equalsIgnoreCase(args[1])) {
            ItemStack main = player.func_184586_b(EnumHand.MAIN_HAND);
            ItemStack off = player.func_184586_b(EnumHand.OFF_HAND);
            if (!console.runScriptFromStack(main, player, "sol held item")
                    && !console.runScriptFromStack(off, player, "sol held item")) {
                player.func_145747_a(new TextComponentString("[Sol] Hold a SolScript book or scripted Dynamic Sol Disc."));
            }
            return;
        }
        throw new WrongUsageException("/sol script status|run <program>|program <program>|held [radius]");
    }

    /**
     * All tower state is read and written on the world returned by server.func_71218_a(0), not the
     * sender's world. The action word is lowercased, so "STATUS" and "status" match.
     */
    private void handleTower(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        if (args.length < 2) {
            throw new WrongUsageException("/sol tower <status|bridge|manual|power|bits|face|apply|rotate|probe>");
        }
        WorldServer world = server.func_71218_a(0);
        String towerCommand = args[1].toLowerCase();
        if ("status".equals(towerCommand)) {
            sender.func_145747_a(new TextComponentString("[Sol] Tower manual control: " + ClockTowerDisplayController.isManualEnabled(world)));
            sender.func_145747_a(new TextComponentString("[Sol] Tower clock power: " + ClockTowerDisplayController.isClockPowerEnabled(world)));
            sender.func_145747_a(new TextComponentString("[Sol] Tower bit pattern: " + ClockTowerDisplayController.currentBitPattern(world)));
            sender.func_145747_a(new TextComponentString("[Sol] Tower face mask: " + ClockTowerDisplayController.currentFaceMask(world)));
            sender.func_145747_a(new TextComponentString("[Sol] Tower bridge assist: " + BrisaLioMod.config.clockTowerBridgeAssistEnabled));
            sender.func_145747_a(new TextComponentString("[Sol] Tower timing tap: " + BrisaLioMod.config.clockTowerTimingTapEnabled));
            // The day tick and decimal digit both come from the same func_72820_D reading, so the
            // two values in the reply are consistent with each other.
            long dayTick = ClockTowerTimingController.dayTick(world.func_72820_D());
            int digit = ClockTowerTimingController.decimalDigitForWorldTime(world.func_72820_D());
            sender.func_145747_a(new TextComponentString("[Sol] Tower world-time sync: "
                    + BrisaLioMod.config.clockTowerWorldTimeSyncEnabled
                    + " intervalTicks=" + BrisaLioMod.config.clockTowerWorldTimeSyncIntervalTicks));
            sender.func_145747_a(new TextComponentString("[Sol] Tower decimal digit: " + digit
                    + " dayTick=" + dayTick + " rollover=6000,18000"));
            return;
        }
        if ("bridge".equals(towerCommand)) {
            if (args.length < 3) {
                throw new WrongUsageException("/sol tower bridge <on|off>");
            }
            // Parsing happens before the config write, so a bad on/off token leaves config
            // untouched. The timing controller is reloaded only after the value has been written;
            // if writing throws IOException, the command fails and the reload never runs.
            boolean enabled = parseOnOff(args[2]);
            try {
                BrisaLioMod.config.setClockTowerBridgeAssistEnabled(enabled);
            } catch (IOException e) {
                throw new CommandException("Could not persist tower bridge assist config: " + e.getMessage());
            }
            BrisaLioMod.clockTowerTimingController.reload();
            sender.func_145747_a(new TextComponentString("[Sol] Tower bridge assist updated to " + enabled + "."));
            return;
        }
        if ("manual".equals(towerCommand)) {
            if (args.length < 3) {
                throw new WrongUsageException("/sol tower manual <on|off>");
            }
            ClockTowerDisplayController.setManualEnabled(world, parseOnOff(args[2]));
            sender.func_145747_a(new TextComponentString("[Sol] Tower manual control updated."));
            return;
        }
        if ("power".equals(towerCommand)) {
            if (args.length < 3) {
                throw new WrongUsageException("/sol tower power <on|off>");
            }
            ClockTowerDisplayController.setClockPowerEnabled(world, parseOnOff(args[2]));
            sender.func_145747_a(new TextComponentString("[Sol] Tower clock power updated."));
            return;
        }
        if ("bits".equals(towerCommand)) {
            if (args.length < 3) {
                throw new WrongUsageException("/sol tower bits <7-bit>");
            }
            ClockTowerDisplayController.setBits(world, args[2].trim());
            sender.func_145747_a(new TextComponentString("[Sol] Tower bit pattern set to " + args[2].trim() + "."));
            return;
        }
        if ("face".equals(towerCommand)) {
            if (args.length < 3) {
                throw new WrongUsageException("/sol tower face <7-bit>");
            }
            String faceMask = args[2].trim();
            ClockTowerDisplayController.setFaceMask(world, faceMask);
            sender.func_145747_a(new TextComponentString("[Sol] Tower face mask set to " + faceMask + "."));
            return;
        }
        // Apply arms the tower in one step: power on, then manual on, then the bit pattern, so the
        // pattern is set while manual control is already enabled.
        if ("apply".equals(towerCommand)) {
            if (args.length < 3) {
                throw new WrongUsageException("/sol tower apply <7-bit>");
            }
            String bitPattern = args[2].trim();
            ClockTowerDisplayController.setClockPowerEnabled(world, true);
            ClockTowerDisplayController.setManualEnabled(world, true);
            ClockTowerDisplayController.setBits(world, bitPattern);
            sender.func_145747_a(new TextComponentString("[Sol] Tower manual mode armed with bit pattern " + bitPattern + "."));
            return;
        }
        // Rotation pulses the manual button either way; with bridge assist enabled, the face is
        // also advanced and the resulting mask is echoed.
        if ("rotate".equals(towerCommand)) {
            if (BrisaLioMod.config.clockTowerBridgeAssistEnabled) {
                String faceMask = ClockTowerDisplayController.pulseManualRotationAndAdvanceFace(world);
                sender.func_145747_a(new TextComponentString("[Sol] Tower manual rotation button pulsed; BrisaLio advanced face to " + faceMask + "."));
            } else {
                ClockTowerDisplayController.pulseManualRotation(world);
                sender.func_145747_a(new TextComponentString("[Sol] Tower manual rotation button pulsed; bridge assist disabled."));
            }
            return;
        }
        if ("probe".equals(towerCommand)) {
            // Probe length defaults to 60 ticks, with bounds 1 and 200 when given.
            int ticks = args.length >= 3 ? func_175764_a(args[2], 1, 200) : 60;
            BrisaLioMod.clockTowerPulseProbe.start(world, ticks);
            sender.func_145747_a(new TextComponentString("[Sol] Tower pulse probe started for " + ticks + " tick(s)."));
            return;
        }
        throw new WrongUsageException("/sol tower <status|bridge|manual|power|bits|face|apply|rotate|probe>");
    }

    /**
     * Accepts on, true and 1, or off, false and 0, after trimming and lowercasing, so " ON "
     * works. A null input is treated as the empty string, matches neither set and throws like any
     * other unknown word.
     */
    private boolean parseOnOff(String raw) throws CommandException {
        String normalized = raw == null ? "" : raw.trim().toLowerCase();
        if ("on".equals(normalized) || "true".equals(normalized) || "1".equals(normalized)) {
            return true;
        }
        if ("off".equals(normalized) || "false".equals(normalized) || "0".equals(normalized)) {
            return false;
        }
        throw new CommandException("Expected on or off.");
    }

    /**
     * An orb whose field_70128_L flag is set counts as absent, so a stale reference left over from
     * a dismissal is rejected here. The player argument is not read.
     */
    private void requireOrb(EntityPlayerMP player, @Nullable EntitySolOrb orb) throws CommandException {
        if (orb == null || orb.field_70128_L) {
            throw new CommandException("No Sol orb found. Use /sol summon first.");
        }
    }

    /**
     * Ownership or permission is decided entirely by PermissionUtil.canControlOrb; callers run
     * requireOrb first, so orb is non-null here.
     */
    private void requireControl(EntityPlayerMP player, EntitySolOrb orb) throws CommandException {
        if (!PermissionUtil.canControlOrb(player, orb)) {
            throw new CommandException("You do not control this Sol orb.");
        }
    }

    /**
     * Any sender that is not an EntityPlayerMP passes without a check, so the server console can
     * reload and control the tower; only players must be operators.
     */
    private void requireOp(ICommandSender sender) throws CommandException {
        if (!(sender instanceof EntityPlayerMP)) {
            return;
        }
        if (!PermissionUtil.isOp((EntityPlayerMP) sender)) {
            throw new CommandException("Only server operators can reload BrisaLio.");
        }
    }

    /**
     * Joining and trimming catches input such as "/sol say" followed only by spaces, where the
     * tokens exist but carry no text.
     */
    private void requireMessage(String[] args) throws CommandException {
        if (args.length < 2 || join(args, 1).trim().isEmpty()) {
            throw new WrongUsageException("/sol say <message>");
        }
    }

    /**
     * Joins args from start onward with single spaces; a start at or past the end gives "".
     * Example: ["say", "hello", "there"] with start 1 gives "hello there". A leading empty token
     * adds no separator because the builder is still empty, so ["", "a"] gives "a".
     */
    private String join(String[] args, int start) {
        StringBuilder builder = new StringBuilder();
        for (int i = start; i < args.length; i++) {
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(args[i]);
        }
        return builder.toString();
    }

    /**
     * Completes against the tokens typed so far, with the prefix filtering done by func_175762_a
     * or func_71530_a. Cases that are not matched return an empty list, never null.
     */
    @Override
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args,
                                      @Nullable BlockPos targetPos) {
        if (args.length == 1) {
            return func_175762_a(args, SUBCOMMANDS);
        }
        // The second token of build and tempbuild completes from the live build target names, so
        // newly loaded targets appear without restarting.
        if (args.length == 2 && ("build".equalsIgnoreCase(args[0]) || "tempbuild".equalsIgnoreCase(args[0]))) {
            return func_175762_a(args, BrisaLioMod.structureBuilder.buildTargetNames());
        }
        if (args.length == 2 && ("auto".equalsIgnoreCase(args[0]) || "autonomy".equalsIgnoreCase(args[0]))) {
            return func_71530_a(args, new String[]{"status", "stop", "wander", "goto", "inspect", "design", "mutate", "ask"});
        }
        // Structure ids are offered only when structure memory is available; otherwise this falls
        // through and returns an empty list.
        if (args.length == 3 && ("auto".equalsIgnoreCase(args[0]) || "autonomy".equalsIgnoreCase(args[0]))
                && "inspect".equalsIgnoreCase(args[1]) && BrisaLioMod.structureMemory != null) {
            return func_175762_a(args, BrisaLioMod.structureMemory.ids());
        }
        if (args.length >= 2 && ("schematic".equalsIgnoreCase(args[0])
                || "structure".equalsIgnoreCase(args[0]))) {
            return SolSchematicCommands.completions(args);
        }
        if (args.length >= 2 && ("world".equalsIgnoreCase(args[0])
                || "weather".equalsIgnoreCase(args[0])
                || "time".equalsIgnoreCase(args[0])
                || "mode".equalsIgnoreCase(args[0])
                || "gamemode".equalsIgnoreCase(args[0]))) {
            // The world helper expects arguments without the leading subcommand, so a shifted copy
            // is made. Example: ["world", "sa"] becomes ["sa"].
            String[] shifted = new String[args.length - 1];
            System.arraycopy(args, 1, shifted, 0, shifted.length);
            if ("world".equalsIgnoreCase(args[0])) {
                List<String> completions = SolWorldCommandOps.completeWorld(shifted);
                return completions == null ? Collections.<String>emptyList() : completions;
            }
            // Weather, time and mode complete only their second token from the lists in
            // SolWorldCommandOps; deeper tokens get no completions.
            if ("weather".equalsIgnoreCase(args[0]) && args.length == 2) {
                return func_175762_a(args, SolWorldCommandOps.WEATHER_COMMANDS);
            }
            if ("time".equalsIgnoreCase(args[0]) && args.length == 2) {
                return func_175762_a(args, SolWorldCommandOps.TIME_COMMANDS);
            }
            if (("mode".equalsIgnoreCase(args[0]) || "gamemode".equalsIgnoreCase(args[0]))
                    && args.length == 2) {
                return func_175762_a(args, SolWorldCommandOps.MODE_COMMANDS);
            }
        }
        return Collections.emptyList();
    }
}
