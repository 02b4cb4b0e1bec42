/*
 * Parses the arguments of the "/sol" archive subcommands (books, lore chest, memory, builds,
 * redstone journal, narration) and passes each action to the shared BrisaLioMod.archive, echoing
 * the returned lines to the player as chat messages. Judging by the usage strings, args[0] is the
 * group word, args[1] the action and args[2] onward its operands. The private helpers check those
 * positions and throw WrongUsageException carrying the usage text. A few actions also send an
 * event through BrisaLioMod.daemonClient, but only when it is non-null.
 */
package com.brisalio.archive;

import com.brisalio.BrisaLioMod;
import com.brisalio.entity.EntitySolOrb;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.text.TextComponentString;

/** Player-facing command implementations for Sol's durable archive. */
public final class SolArchiveCommands {
    /**
     * Private so the class cannot be instantiated; every entry point is static.
     */
    private SolArchiveCommands() {
    }

    public static void handleBooks(EntityPlayerMP player, @Nullable EntitySolOrb orb, String[] args)
            throws CommandException {
        // The length test short-circuits before args[1] is read, so a bare "/sol books" falls
        // through to a list of up to 10 entries.
        if (args.length < 2 || "list".equalsIgnoreCase(args[1])) {
            sendLines(player, "Sol books", BrisaLioMod.archive.listEntries("books", argInt(args, 2, 10)));
            return;
        }
        if ("show".equalsIgnoreCase(args[1])) {
            requireArg(args, 2, "/sol books show <id>");
            sendLines(player, "Sol book", BrisaLioMod.archive.showEntry("books", args[2]));
            return;
        }
        if ("reingest".equalsIgnoreCase(args[1])) {
            requireArg(args, 2, "/sol books reingest <id>");
            // The chat reply is sent before the daemon check, so the player sees it even when
            // daemonClient is null and no event goes out.
            player.func_145747_a(new TextComponentString(
                    "[Sol archive] Reingest queued as daemon metadata request for " + args[2] + "."));
            if (BrisaLioMod.daemonClient != null) {
                BrisaLioMod.daemonClient.sendEvent(player, orb, "book_reingest", args[2]);
            }
            return;
        }
        if ("forget".equalsIgnoreCase(args[1])) {
            requireArg(args, 2, "/sol books forget <id> confirm");
            // The id is checked first, then the literal "confirm" must sit at args[3]; "/sol books
            // forget abc" alone throws the usage error.
            requireConfirm(args, 3, "/sol books forget <id> confirm");
            boolean removed = BrisaLioMod.archive.forgetEntry("books", args[2]);
            player.func_145747_a(new TextComponentString("[Sol archive] Book forget "
                    + (removed ? "complete." : "found no matching id.")));
            return;
        }
        if ("verify".equalsIgnoreCase(args[1])) {
            sendLines(player, "Sol books verify", BrisaLioMod.archive.verifyBooks());
            return;
        }
        throw new WrongUsageException("/sol books list|show|reingest|forget|verify");
    }

    /**
     * Unlike the other handlers, this one has no default action, so a missing action word is a
     * usage error.
     */
    public static void handleLoreChest(EntityPlayerMP player, @Nullable EntitySolOrb orb, String[] args)
            throws CommandException {
        if (args.length < 2) {
            throw new WrongUsageException("/sol lorechest create|scan|ingest|verify");
        }
        if ("create".equalsIgnoreCase(args[1])) {
            SolArchive.LoreChestResult result = BrisaLioMod.archive.createLoreChest(player, orb);
            player.func_145747_a(new TextComponentString("[Sol archive] " + result.message));
            return;
        }
        if ("scan".equalsIgnoreCase(args[1])) {
            SolArchive.LoreChestScan scan = BrisaLioMod.archive.scanLoreChest(player);
            // A null chest means the scan found nothing; the message is sent and no lines are
            // listed.
            if (scan.chest == null) {
                player.func_145747_a(new TextComponentString(
                        "[Sol archive] No Sol Lore Chest found nearby or at the remembered default."));
                return;
            }
            // An empty result is replaced with a one-line placeholder, so the player sees "No
            // written books found." rather than the generic "No entries." from sendLines.
            sendLines(player, "Sol lore chest", scan.lines.isEmpty()
                    ? singleton("No written books found.")
                    : scan.lines);
            return;
        }
        if ("ingest".equalsIgnoreCase(args[1])) {
            sendLines(player, "Sol lore chest ingest", BrisaLioMod.archive.ingestLoreChest(player, orb));
            return;
        }
        if ("verify".equalsIgnoreCase(args[1])) {
            sendLines(player, "Sol lore chest verify", BrisaLioMod.archive.verifyLoreChest(player));
            return;
        }
        throw new WrongUsageException("/sol lorechest create|scan|ingest|verify");
    }

    public static void handleMemory(EntityPlayerMP player, @Nullable EntitySolOrb orb, String[] args)
            throws CommandException {
        if (args.length < 2 || "list".equalsIgnoreCase(args[1])) {
            sendLines(player, "Sol memory", BrisaLioMod.archive.listEntries("memory", argInt(args, 2, 10)));
            return;
        }
        if ("show".equalsIgnoreCase(args[1])) {
            requireArg(args, 2, "/sol memory show <id>");
            sendLines(player, "Sol memory", BrisaLioMod.archive.showEntry("memory", args[2]));
            return;
        }
        if ("forget".equalsIgnoreCase(args[1])) {
            requireArg(args, 2, "/sol memory forget <id> confirm");
            requireConfirm(args, 3, "/sol memory forget <id> confirm");
            boolean removed = BrisaLioMod.archive.forgetEntry("memory", args[2]);
            // The daemon event is sent whether or not the local forget removed anything, so an id
            // known only to the daemon can still be forgotten there.
            if (BrisaLioMod.daemonClient != null) {
                BrisaLioMod.daemonClient.sendEvent(player, orb, "memory_forget", args[2]);
            }
            player.func_145747_a(new TextComponentString("[Sol archive] Memory forget "
                    + (removed ? "complete." : "found no matching local id.")
                    + " Daemon forget requested if online."));
            return;
        }
        if ("export".equalsIgnoreCase(args[1])) {
            // The returned File is reported by its absolute path so the player can find the export
            // on the server.
            File file = BrisaLioMod.archive.exportMemory();
            player.func_145747_a(new TextComponentString("[Sol archive] Memory metadata exported to "
                    + file.getAbsolutePath()));
            return;
        }
        if ("verify".equalsIgnoreCase(args[1])) {
            sendLines(player, "Sol memory verify", BrisaLioMod.archive.verifyGeneric("memory"));
            return;
        }
        throw new WrongUsageException("/sol memory list|show|forget|export|verify");
    }

    /**
     * Builds take no orb argument and offer no forget or export action.
     */
    public static void handleBuilds(EntityPlayerMP player, String[] args) throws CommandException {
        if (args.length < 2 || "list".equalsIgnoreCase(args[1])) {
            sendLines(player, "Sol builds", BrisaLioMod.archive.listEntries("builds", argInt(args, 2, 10)));
            return;
        }
        if ("show".equalsIgnoreCase(args[1])) {
            requireArg(args, 2, "/sol builds show <id>");
            sendLines(player, "Sol build", BrisaLioMod.archive.showEntry("builds", args[2]));
            return;
        }
        if ("verify".equalsIgnoreCase(args[1])) {
            sendLines(player, "Sol builds verify", BrisaLioMod.archive.verifyGeneric("builds"));
            return;
        }
        throw new WrongUsageException("/sol builds list|show|verify");
    }

    public static void handleRedstoneArchive(EntityPlayerMP player, String[] args) throws CommandException {
        // args[1] is read with no length check, unlike the other handlers.
        if ("journal".equalsIgnoreCase(args[1])) {
            sendLines(player, "Sol redstone journal",
                    BrisaLioMod.archive.listEntries("redstone_journal", argInt(args, 2, 10)));
            return;
        }
        if ("show".equalsIgnoreCase(args[1])) {
            requireArg(args, 2, "/sol redstone show <id>");
            sendLines(player, "Sol redstone event", BrisaLioMod.archive.showEntry("redstone_journal", args[2]));
            return;
        }
        if ("clear".equalsIgnoreCase(args[1])) {
            // Here "confirm" is expected directly at args[2], because clear takes no id.
            requireConfirm(args, 2, "/sol redstone clear confirm");
            int removed = 0;
            // Asks for up to 500 entries directly, without the 1–50 clamp that argInt applies to
            // user-supplied limits.
            for (String line : BrisaLioMod.archive.listEntries("redstone_journal", 500)) {
                // The id is the text before the first space of each listed line, e.g. "ev42 lever
                // on" gives "ev42".
                String id = line.split(" ", 2)[0];
                if (BrisaLioMod.archive.forgetEntry("redstone_journal", id)) {
                    // Only entries that forgetEntry reports as removed are counted, so the total
                    // can be lower than the number of lines listed.
                    removed++;
                }
            }
            player.func_145747_a(new TextComponentString(
                    "[Sol archive] Redstone journal cleared: " + removed + " event(s)."));
            return;
        }
        throw new WrongUsageException("/sol redstone journal|show|clear confirm");
    }

    public static void handleNarration(EntityPlayerMP player, String[] args) throws CommandException {
        // With no argument, or with "status", the current profile stored under the player's
        // func_110124_au() value is shown.
        if (args.length < 2 || "status".equalsIgnoreCase(args[1])) {
            player.func_145747_a(new TextComponentString("[Sol archive] Narration profile: "
                    + BrisaLioMod.archive.narrationProfile(player.func_110124_au())));
            return;
        }
        // The word is lowercased before it is checked, so "Cinematic" is accepted and stored as
        // "cinematic".
        String profile = args[1].toLowerCase();
        if (!"quiet".equals(profile) && !"normal".equals(profile)
                && !"cinematic".equals(profile) && !"deranged".equals(profile)) {
            throw new WrongUsageException("/sol narration quiet|normal|cinematic|deranged|status");
        }
        BrisaLioMod.archive.setNarrationProfile(player.func_110124_au(), profile);
        player.func_145747_a(new TextComponentString(
                "[Sol archive] Narration profile set to " + profile + "."));
    }

    /**
     * Every line gets the bracketed label as a prefix; an empty list produces the single line
     * "[label] No entries." so the player always gets a reply.
     */
    private static void sendLines(ICommandSender sender, String label, List<String> lines) {
        if (lines.isEmpty()) {
            sender.func_145747_a(new TextComponentString("[" + label + "] No entries."));
            return;
        }
        for (String line : lines) {
            sender.func_145747_a(new TextComponentString("[" + label + "] " + line));
        }
    }

    /**
     * Returns a mutable one-element ArrayList, usable wherever sendLines expects a List.
     */
    private static List<String> singleton(String line) {
        ArrayList<String> lines = new ArrayList<>();
        lines.add(line);
        return lines;
    }

    /**
     * Reads an optional count at args[index], clamped to 1..50: "200" gives 50, "0" or "-3" give
     * 1, while a missing or non-numeric value such as "abc" returns the fallback unchanged.
     */
    private static int argInt(String[] args, int index, int fallback) {
        if (args.length <= index) {
            return fallback;
        }
        try {
            return Math.max(1, Math.min(Integer.parseInt(args[index]), 50));
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    /**
     * Rejects a missing operand and also one made only of whitespace.
     */
    private static void requireArg(String[] args, int index, String usage) throws CommandException {
        if (args.length <= index || args[index].trim().isEmpty()) {
            throw new WrongUsageException(usage);
        }
    }

    /**
     * The match ignores case, so "CONFIRM" is accepted; any other word, or nothing at all, throws
     * the given usage.
     */
    private static void requireConfirm(String[] args, int index, String usage) throws CommandException {
        if (args.length <= index || !"confirm".equalsIgnoreCase(args[index])) {
            throw new WrongUsageException(usage);
        }
    }
}
