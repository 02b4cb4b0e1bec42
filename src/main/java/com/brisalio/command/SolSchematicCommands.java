/*
 * Runs the "/sol schematic" subcommands and their tab completions against the structure memories
 * held in BrisaLioMod.structureMemory. handle takes the subcommand from args[1] and, for every
 * subcommand except list, looks up the structure named in args[2] through requireStructure. It
 * then passes that structure to a printer method, which sends each fact as its own chat line to
 * the sender. completions offers subcommand names at position 2, structure ids at position 3, and,
 * for compare only, that structure's stage ids at positions 4 and 5. No state is kept between
 * calls, so each call reads the registry again.
 */
package com.brisalio.command;

import com.brisalio.BrisaLioMod;
import com.brisalio.structure.SolStructureMemoryRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentString;

public final class SolSchematicCommands {
    /**
     * Candidates for the subcommand word in completions. It includes help, which handle checks on
     * its own before dispatching.
     */
    private static final List<String> COMMANDS = Collections.unmodifiableList(Arrays.asList(
            "help", "list", "show", "stages", "regions", "compare", "annotate"
    ));

    private SolSchematicCommands() {
    }

    /**
     * args[0] is the parent word, so the subcommand is args[1]. With fewer than two arguments, or
     * "help" in any letter case, the help text is printed. Any unrecognised name throws
     * WrongUsageException with the list of subcommands.
     */
    public static void handle(ICommandSender sender, String[] args) throws CommandException {
        if (args.length < 2 || "help".equalsIgnoreCase(args[1])) {
            sendHelp(sender);
            return;
        }

        // Lower-casing lets "LIST" or "Show" match the lowercase literals below.
        String command = args[1].toLowerCase();
        if ("list".equals(command)) {
            handleList(sender);
        } else if ("show".equals(command)) {
            SolStructureMemoryRegistry.KnownStructure structure = requireStructure(args, 2);
            handleShow(sender, structure);
        } else if ("stages".equals(command)) {
            SolStructureMemoryRegistry.KnownStructure structure = requireStructure(args, 2);
            handleStages(sender, structure);
        } else if ("regions".equals(command)) {
            SolStructureMemoryRegistry.KnownStructure structure = requireStructure(args, 2);
            handleRegions(sender, structure);
        } else if ("compare".equals(command)) {
            // The length is checked before the structure lookup, so a missing stage argument gets
            // compare's own usage message. For example, {"schematic","compare","gate","a"} has
            // length 4 and is rejected here.
            if (args.length < 5) {
                throw new WrongUsageException("/sol schematic compare <structure> <stageA> <stageB>");
            }
            SolStructureMemoryRegistry.KnownStructure structure = requireStructure(args, 2);
            // The whole comparison text comes from the registry, and the stage ids are passed
            // exactly as typed.
            sender.func_145747_a(new TextComponentString("[Sol schematic] "
                    + SolStructureMemoryRegistry.compare(structure, args[3], args[4])));
        } else if ("annotate".equals(command)) {
            SolStructureMemoryRegistry.KnownStructure structure = requireStructure(args, 2);
            handleAnnotate(sender, structure);
        } else {
            throw new WrongUsageException("/sol schematic list|show|stages|regions|compare|annotate");
        }
    }

    /**
     * args.length counts the word currently being typed, so length 2 means the subcommand is being
     * completed.
     */
    public static List<String> completions(String[] args) {
        if (args.length == 2) {
            return CommandBase.func_175762_a(args, COMMANDS);
        }
        if (args.length == 3 && needsStructure(args[1])) {
            return CommandBase.func_175762_a(args, BrisaLioMod.structureMemory.ids());
        }
        // args.length >= 4 guarantees that args[2] exists. The stage list is fetched for any
        // longer input but only returned at lengths 4 and 5; anything longer falls through to the
        // empty list.
        if ("compare".equalsIgnoreCase(args[1]) && args.length >= 4) {
            List<String> stages = BrisaLioMod.structureMemory.stageIds(args[2]);
            if (args.length == 4 || args.length == 5) {
                return CommandBase.func_175762_a(args, stages);
            }
        }
        return Collections.emptyList();
    }

    /**
     * These must match the branches in handle that call requireStructure at index 2, or completion
     * will offer ids where none are read.
     */
    private static boolean needsStructure(String command) {
        return "show".equalsIgnoreCase(command)
                || "stages".equalsIgnoreCase(command)
                || "regions".equalsIgnoreCase(command)
                || "compare".equalsIgnoreCase(command)
                || "annotate".equalsIgnoreCase(command);
    }

    private static void handleList(ICommandSender sender) {
        // An empty registry produces a single explanatory line instead of no output at all.
        if (BrisaLioMod.structureMemory.all().isEmpty()) {
            sender.func_145747_a(new TextComponentString("[Sol schematic] No known structures loaded."));
            return;
        }

        for (SolStructureMemoryRegistry.KnownStructure structure : BrisaLioMod.structureMemory.all()) {
            // The region count here is importantRegions, not protectedRegions.
            sender.func_145747_a(new TextComponentString("[Sol schematic] " + structure.id + " - " + structure.name
                    + " (" + structure.stages.size() + " stage(s), " + structure.importantRegions.size() + " region(s))"));
        }
    }

    private static void handleShow(ICommandSender sender, SolStructureMemoryRegistry.KnownStructure structure) {
        BlockPos anchor = structure.anchor;
        sender.func_145747_a(new TextComponentString("[Sol schematic] " + structure.name + " [" + structure.id + "]"));
        sender.func_145747_a(new TextComponentString("[Sol schematic] Role: " + structure.role));
        // The anchor is printed as three comma-separated coordinates, followed by the bounds' own
        // description.
        sender.func_145747_a(new TextComponentString("[Sol schematic] Dimension " + structure.dimension
                + " anchor " + anchor.func_177958_n() + "," + anchor.func_177956_o() + "," + anchor.func_177952_p()
                + " bounds " + structure.bounds.describe()));
        sender.func_145747_a(new TextComponentString("[Sol schematic] Stages: " + structure.stages.size()
                + "; protected regions: " + join(structure.protectedRegions)));
        sender.func_145747_a(new TextComponentString("[Sol schematic] Source: " + structure.sourceFile.getPath()));
    }

    private static void handleStages(ICommandSender sender, SolStructureMemoryRegistry.KnownStructure structure) {
        // With no stages, one message is sent instead of silence.
        if (structure.stages.isEmpty()) {
            sender.func_145747_a(new TextComponentString("[Sol schematic] " + structure.id + " has no registered stages."));
            return;
        }

        for (SolStructureMemoryRegistry.StructureStage stage : structure.stages) {
            // Empty notes drop the " - " separator. For example, id "a", label "Base" and notes ""
            // produce "[Sol stage] a :: Base :: " followed by the file status.
            String suffix = stage.notes.isEmpty() ? "" : " - " + stage.notes;
            sender.func_145747_a(new TextComponentString("[Sol stage] " + stage.id + " :: " + stage.label
                    + " :: " + SolStructureMemoryRegistry.fileStatus(stage) + suffix));
        }
    }

    /**
     * Unlike stages, an empty region list sends nothing here, but the protected line below is
     * always sent.
     */
    private static void handleRegions(ICommandSender sender, SolStructureMemoryRegistry.KnownStructure structure) {
        for (SolStructureMemoryRegistry.StructureRegion region : structure.importantRegions) {
            String suffix = region.notes.isEmpty() ? "" : " - " + region.notes;
            sender.func_145747_a(new TextComponentString("[Sol region] " + region.id + " :: " + region.label + suffix));
        }
        sender.func_145747_a(new TextComponentString("[Sol schematic] Protected: "
                + join(structure.protectedRegions)));
    }

    private static void handleAnnotate(ICommandSender sender, SolStructureMemoryRegistry.KnownStructure structure) {
        sender.func_145747_a(new TextComponentString("[Sol schematic] " + structure.name + " is " + structure.role + "."));
        // Each lore note gets its own line, in list order.
        for (String note : structure.loreNotes) {
            sender.func_145747_a(new TextComponentString("[Sol note] " + note));
        }
        sender.func_145747_a(new TextComponentString("[Sol schematic] Allowed mutations: "
                + join(structure.allowedMutations)));
        sender.func_145747_a(new TextComponentString("[Sol schematic] Protected regions: "
                + join(structure.protectedRegions)));
    }

    /**
     * index is the position where the structure id is expected. When args.length <= index the id
     * is absent and a usage error is thrown. An id the registry returns null for becomes a
     * CommandException that echoes the typed id.
     */
    private static SolStructureMemoryRegistry.KnownStructure requireStructure(String[] args, int index) throws CommandException {
        if (args.length <= index) {
            throw new WrongUsageException("/sol schematic <command> <structure>");
        }
        SolStructureMemoryRegistry.KnownStructure structure = BrisaLioMod.structureMemory.get(args[index]);
        if (structure == null) {
            throw new CommandException("Unknown structure memory: " + args[index]);
        }
        return structure;
    }

    /**
     * Sent when no subcommand is given or the subcommand is help. Each line describes one branch
     * of handle.
     */
    private static void sendHelp(ICommandSender sender) {
        sender.func_145747_a(new TextComponentString("/sol schematic list - list known structure memories"));
        sender.func_145747_a(new TextComponentString("/sol schematic show <structure> - show semantic bounds and role"));
        sender.func_145747_a(new TextComponentString("/sol schematic stages <structure> - list registered schematic stages"));
        sender.func_145747_a(new TextComponentString("/sol schematic regions <structure> - list important and protected regions"));
        sender.func_145747_a(new TextComponentString("/sol schematic compare <structure> <stageA> <stageB> - compare stage hashes and file sizes"));
        sender.func_145747_a(new TextComponentString("/sol schematic annotate <structure> - explain mutation policy and lore notes"));
    }

    /**
     * A null or empty list gives "none". Otherwise the values are joined with a comma and a space,
     * so ["gate","core"] becomes "gate, core".
     */
    private static String join(List<String> values) {
        return values == null || values.isEmpty() ? "none" : String.join(", ", new ArrayList<String>(values));
    }
}
