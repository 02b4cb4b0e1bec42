/*
 * Implements the /brisalio server command, which dispatches on its first argument to a help
 * listing, a custom disc catalog manager, or a controller for a Syzygy Console tile entity at
 * given coordinates. Disc subcommands read and change the shared static catalog held on the mod
 * class, with an operator check on every disc subcommand except list. Syzygy subcommands look up
 * the tile entity in the sender's world. When the sender is a player they hand the work to the
 * console's own player-facing methods; otherwise they run an equivalent path here that reports
 * results back as chat messages. Tab completion suggests subcommand words and catalog track ids at
 * fixed argument positions.
 */
package com.brisalio.command;

import com.brisalio.BrisaLioMod;
import com.brisalio.audio.CustomDiscEntry;
import com.brisalio.script.SolScriptEngine;
import com.brisalio.tile.TileEntitySyzygyConsole;
import com.brisalio.util.PermissionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentString;

public class CommandBrisaLio extends CommandBase {
    /**
     * Completion word lists: ROOT is offered for args[0], while DISCS and SYZYGY are offered for
     * args[1] after the matching root word, as used by the completion method at the end.
     */
    private static final List<String> ROOT = Arrays.asList("help", "discs", "syzygy");
    private static final List<String> DISCS = Arrays.asList("scan", "list", "give", "enable", "disable", "drops");
    private static final List<String> SYZYGY = Arrays.asList("status", "terminal", "script", "book", "program", "play", "stop", "eject");

    @Override
    public String func_71517_b() {
        return "brisalio";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/brisalio help";
    }

    @Override
    public int func_82362_a() {
        return 0;
    }

    /**
     * Returns true for every sender and server, so access control happens per subcommand through
     * requireOp; help, list and all syzygy subcommands carry no operator check.
     */
    @Override
    public boolean func_184882_a(MinecraftServer server, ICommandSender sender) {
        return true;
    }

    /**
     * Dispatch is case-insensitive on args[0]; no arguments, 'help', and any unrecognised first
     * word all end in the help listing rather than an error.
     */
    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        if (args.length == 0 || "help".equalsIgnoreCase(args[0])) {
            help(sender);
            return;
        }
        if ("discs".equalsIgnoreCase(args[0])) {
            discs(server, sender, args);
            return;
        }
        if ("syzygy".equalsIgnoreCase(args[0])) {
            syzygy(server, sender, args);
            return;
        }
        help(sender);
    }

    /**
     * Handles /brisalio discs. args[1] is lowercased with the default locale before exact
     * comparison, and each branch returns on success, so only an unmatched subcommand reaches the
     * usage exception at the end.
     */
    private void discs(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        if (args.length < 2) {
            throw new WrongUsageException("/brisalio discs <scan|list|give|enable|disable|drops>");
        }
        String sub = args[1].toLowerCase();
        if ("scan".equals(sub)) {
            requireOp(sender);
            // Each returned message is relayed with the discs prefix; an empty list gets a single
            // fixed line instead, so the sender always sees a reply.
            List<String> messages = BrisaLioMod.customDiscCatalog.scanInbox();
            if (messages.isEmpty()) {
                sender.func_145747_a(new TextComponentString("[BrisaLio discs] Inbox scan found no importable files."));
            } else {
                for (String message : messages) {
                    sender.func_145747_a(new TextComponentString("[BrisaLio discs] " + message));
                }
            }
            return;
        }
        if ("list".equals(sub)) {
            List<CustomDiscEntry> entries = BrisaLioMod.customDiscCatalog.list();
            if (entries.isEmpty()) {
                sender.func_145747_a(new TextComponentString("[BrisaLio discs] Catalog is empty. Drop audio into config/brisalio/custom_discs/inbox and run /brisalio discs scan."));
                return;
            }
            for (CustomDiscEntry e : entries) {
                // Duration is rounded to whole seconds with Math.round, so for example 179.5 is
                // shown as 180s and 179.4 as 179s.
                sender.func_145747_a(new TextComponentString("[BrisaLio discs] " + e.trackId
                        + " title='" + e.title + "' enabled=" + e.enabled
                        + " drops=" + e.dropEnabled + " valid=" + e.valid
                        + " duration=" + Math.round(e.durationSeconds) + "s"));
            }
            return;
        }
        if ("give".equals(sub)) {
            requireOp(sender);
            if (args.length < 4) throw new WrongUsageException("/brisalio discs give <player> <trackId>");
            // args[2] selects the target player and args[3] is the track id; an empty stack from
            // createDiscStack counts as an unknown or invalid track and aborts before anything is
            // given.
            EntityPlayerMP target = func_184888_a(server, sender, args[2]);
            ItemStack stack = BrisaLioMod.customDiscCatalog.createDiscStack(args[3]);
            if (stack.func_190926_b()) throw new CommandException("Unknown or invalid track: " + args[3]);
            // The first call on the target receives the copied stack; when it returns false, the
            // original stack goes to the fallback call, and the confirmation message is sent in
            // both cases.
            if (!target.func_191521_c(stack.func_77946_l())) {
                target.func_71019_a(stack, false);
            }
            sender.func_145747_a(new TextComponentString("[BrisaLio discs] Gave " + args[3] + " to " + target.func_70005_c_() + "."));
            return;
        }
        if ("enable".equals(sub) || "disable".equals(sub)) {
            requireOp(sender);
            if (args.length < 3) throw new WrongUsageException("/brisalio discs " + sub + " <trackId>");
            // One branch serves both words: enable sets true and disable sets false, and a false
            // return from setEnabled means the track id is not in the catalog.
            boolean enabled = "enable".equals(sub);
            boolean ok = BrisaLioMod.customDiscCatalog.setEnabled(args[2], enabled);
            if (!ok) throw new CommandException("Unknown track: " + args[2]);
            sender.func_145747_a(new TextComponentString("[BrisaLio discs] " + args[2] + " enabled=" + enabled));
            return;
        }
        if ("drops".equals(sub)) {
            requireOp(sender);
            if (args.length < 4) throw new WrongUsageException("/brisalio discs drops <trackId> true|false");
            // The flag is parsed before the catalog lookup, so a bad flag fails with 'Expected
            // true or false.' even when the track id is also unknown.
            boolean drops = parseOnOff(args[3]);
            boolean ok = BrisaLioMod.customDiscCatalog.setDrops(args[2], drops);
            if (!ok) throw new CommandException("Unknown track: " + args[2]);
            sender.func_145747_a(new TextComponentString("[BrisaLio discs] " + args[2] + " drops=" + drops));
            return;
        }
        throw new WrongUsageException("/brisalio discs <scan|list|give|enable|disable|drops>");
    }

    /**
     * Handles /brisalio syzygy. Every subcommand, including book and play, needs the three
     * coordinate arguments args[2] to args[4], so fewer than five arguments fails before the
     * subcommand word is even checked.
     */
    private void syzygy(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        if (args.length < 2) {
            throw new WrongUsageException("/brisalio syzygy <status|terminal|script|book|program|play|stop|eject> <x> <y> <z> [command]");
        }
        String sub = args[1].toLowerCase();
        if (args.length < 5) {
            throw new WrongUsageException("/brisalio syzygy " + sub + " <x> <y> <z> [command]");
        }
        // Parses args[2], args[3] and args[4] as the block position, then looks up the tile entity
        // in the sender's own world; anything other than a Syzygy Console aborts the command.
        BlockPos pos = func_175757_a(sender, args, 2, false);
        TileEntity te = sender.func_130014_f_().func_175625_s(pos);
        if (!(te instanceof TileEntitySyzygyConsole)) {
            throw new CommandException("No Syzygy Console at " + pos);
        }
        TileEntitySyzygyConsole console = (TileEntitySyzygyConsole) te;
        if ("status".equals(sub)) {
            // Players get the console's own status output, while other senders get the chat
            // summary built by sendConsoleStatus.
            EntityPlayerMP player = sender instanceof EntityPlayerMP ? (EntityPlayerMP) sender : null;
            if (player != null) {
                console.sendStatus(player);
            } else {
                sendConsoleStatus(sender, console);
            }
            return;
        }
        // A null player marks a non-player sender; the branches below use it to choose between the
        // console's player methods and the local fallbacks.
        EntityPlayerMP player = sender instanceof EntityPlayerMP ? (EntityPlayerMP) sender : null;
        if ("terminal".equals(sub)) {
            if (args.length < 6) throw new WrongUsageException("/brisalio syzygy terminal <x> <y> <z> <command>");
            // Everything from args[5] on is rejoined with single spaces, so the arguments gpio,
            // set, 3 and on arrive as the one command string 'gpio set 3 on'.
            String command = join(args, 5);
            if (player != null) {
                console.runSolCommand(command, player);
            } else {
                runConsoleTerminalCommand(sender, console, command);
            }
            return;
        }
        if ("script".equals(sub)) {
            if (args.length < 6) throw new WrongUsageException("/brisalio syzygy script <x> <y> <z> <program>");
            String script = join(args, 5);
            if (player != null) {
                console.runScript(script, player, "command");
            } else {
                // The non-player path runs the engine directly, with null in the player position
                // and the manual context, then relays the step and error counts.
                SolScriptEngine.Result result = SolScriptEngine.execute(console, null, script, SolScriptEngine.Context.manual());
                sendScriptResult(sender, "command", result);
            }
            return;
        }
        if ("book".equals(sub)) {
            // The first held-item stack is tried first, and the second is tried only when that
            // attempt returns false; the hint is shown only when both attempts return false.
            if (player == null) throw new CommandException("Book execution requires an in-game player holding the book or Dynamic Sol Disc.");
            if (!console.runScriptFromStack(player.func_184614_ca(), player, "held item")
                    && !console.runScriptFromStack(player.func_184592_cb(), player, "held item")) {
                player.func_145747_a(new TextComponentString("[Syzygy] Hold a written book or scripted Dynamic Sol Disc."));
            }
            return;
        }
        if ("program".equals(sub)) {
            // Without a sixth argument this only displays the stored program, shown as <empty>
            // when it is blank after trimming; otherwise the joined remaining arguments replace
            // it.
            if (args.length < 6) {
                sender.func_145747_a(new TextComponentString("[Syzygy] Program: " + (console.getTerminalProgram().trim().isEmpty() ? "<empty>" : console.getTerminalProgram())));
                return;
            }
            console.setTerminalProgram(join(args, 5));
            sender.func_145747_a(new TextComponentString("[Syzygy] Program stored."));
            return;
        }
        if ("play".equals(sub) || "stop".equals(sub) || "eject".equals(sub)) {
            // Players route play, stop and eject through runSolCommand, using the subcommand word
            // itself as the terminal command; non-players call the console's playback and eject
            // methods directly.
            if (player != null) {
                console.runSolCommand(sub, player);
            } else if ("play".equals(sub)) {
                console.startPlayback();
                sender.func_145747_a(new TextComponentString("[Syzygy] Playback started."));
            } else if ("stop".equals(sub)) {
                console.stopPlayback();
                sender.func_145747_a(new TextComponentString("[Syzygy] Playback stopped."));
            } else {
                console.ejectDisc();
                sender.func_145747_a(new TextComponentString("[Syzygy] Disc ejected."));
            }
            return;
        }
        throw new WrongUsageException("/brisalio syzygy <status|terminal|script|book|program|play|stop|eject> <x> <y> <z> [command]");
    }

    /**
     * Terminal handling for senders that are not players. Fixed words are matched
     * case-insensitively on the trimmed input, and anything else must look like a SolScript line
     * in order to run.
     */
    private void runConsoleTerminalCommand(ICommandSender sender, TileEntitySyzygyConsole console, String command) throws CommandException {
        String raw = command == null ? "" : command.trim();
        if (raw.isEmpty()) {
            sender.func_145747_a(new TextComponentString("[Syzygy] The terminal waits for input."));
            return;
        }
        if ("status".equalsIgnoreCase(raw)) {
            sendConsoleStatus(sender, console);
            return;
        }
        if ("play".equalsIgnoreCase(raw)) {
            console.startPlayback();
            sender.func_145747_a(new TextComponentString("[Syzygy] Playback started."));
            return;
        }
        if ("stop".equalsIgnoreCase(raw)) {
            console.stopPlayback();
            sender.func_145747_a(new TextComponentString("[Syzygy] Playback stopped."));
            return;
        }
        if ("eject".equalsIgnoreCase(raw)) {
            console.ejectDisc();
            sender.func_145747_a(new TextComponentString("[Syzygy] Disc ejected."));
            return;
        }
        if ("program".equalsIgnoreCase(raw)) {
            sender.func_145747_a(new TextComponentString("[Syzygy] Program: " + (console.getTerminalProgram().trim().isEmpty() ? "<empty>" : console.getTerminalProgram())));
            return;
        }
        // This exact match must come before the 'program ' prefix test below; otherwise 'program
        // clear' would store the word clear as the program.
        if ("program clear".equalsIgnoreCase(raw)) {
            console.setTerminalProgram("");
            sender.func_145747_a(new TextComponentString("[Syzygy] Program cleared."));
            return;
        }
        // Prefix tests lowercase with the root locale, but the stored text keeps its original
        // case, so for 'Program Note 5' the stored program is 'Note 5'.
        if (raw.toLowerCase(Locale.ROOT).startsWith("program ")) {
            console.setTerminalProgram(raw.substring("program ".length()).trim());
            sender.func_145747_a(new TextComponentString("[Syzygy] Program stored."));
            return;
        }
        // A leading 'script ' or 'run ' is stripped once, so 'run gpio status' is checked as 'gpio
        // status'; the stripped text must still pass isConsoleSolScript.
        if (raw.toLowerCase(Locale.ROOT).startsWith("script ")) {
            raw = raw.substring("script ".length()).trim();
        } else if (raw.toLowerCase(Locale.ROOT).startsWith("run ")) {
            raw = raw.substring("run ".length()).trim();
        }
        if (isConsoleSolScript(raw)) {
            SolScriptEngine.Result result = SolScriptEngine.execute(console, null, raw, SolScriptEngine.Context.manual());
            sendScriptResult(sender, "terminal", result);
            return;
        }
        // Input that matches no fixed word and no SolScript keyword is rejected with the list of
        // supported commands.
        throw new CommandException("Console terminal supports play, stop, eject, status, program, script/run, gpio, note, target, net/wireless, set, clear, pulse, visualize, and syzygy both.");
    }

    /**
     * This is a keyword check only, with no parsing. gpio, note, target, net and wireless match
     * alone or followed by a space. set, if, on and when need a trailing space. clear, pulse,
     * visualize, sky, celestial and syzygy both match as plain prefixes, so 'pulse3' also passes.
     */
    private boolean isConsoleSolScript(String raw) {
        String lower = raw.toLowerCase(Locale.ROOT);
        return lower.equals("gpio") || lower.startsWith("gpio ")
                || lower.equals("note") || lower.startsWith("note ")
                || lower.equals("target") || lower.startsWith("target ")
                || lower.equals("net") || lower.startsWith("net ")
                || lower.equals("wireless") || lower.startsWith("wireless ")
                || lower.startsWith("set ") || lower.startsWith("clear") || lower.startsWith("pulse")
                || lower.startsWith("visualize")
                || lower.startsWith("sky") || lower.startsWith("celestial")
                || lower.startsWith("if ") || lower.startsWith("on ") || lower.startsWith("when ")
                || lower.startsWith("syzygy both");
    }

    /**
     * Sends six chat lines built from the console's getters; this is used wherever the sender is
     * not a player.
     */
    private void sendConsoleStatus(ICommandSender sender, TileEntitySyzygyConsole console) {
        sender.func_145747_a(new TextComponentString("[Syzygy] Playing: " + console.isPlaying() + ", track=" + console.getTrackId()));
        sender.func_145747_a(new TextComponentString("[Syzygy] Target: " + console.getCelestialTarget()));
        sender.func_145747_a(new TextComponentString("[Syzygy] Inputs  " + console.gpioInputSummary()));
        sender.func_145747_a(new TextComponentString("[Syzygy] Outputs " + console.gpioOutputSummary()));
        sender.func_145747_a(new TextComponentString("[Syzygy] Modes   " + console.gpioModeSummary()));
        sender.func_145747_a(new TextComponentString("[Syzygy] SolNet  " + console.solNetSummary()));
    }

    /**
     * Prints one summary line with the executed step count and error count, then each engine
     * message in order under the same prefix.
     */
    private void sendScriptResult(ICommandSender sender, String label, SolScriptEngine.Result result) {
        sender.func_145747_a(new TextComponentString("[SolScript] " + label + ": " + result.executed + " step(s), " + result.errors + " error(s)."));
        for (String message : result.messages) {
            sender.func_145747_a(new TextComponentString("[SolScript] " + message));
        }
    }

    private void help(ICommandSender sender) {
        sender.func_145747_a(new TextComponentString("/brisalio discs scan - import files from config/brisalio/custom_discs/inbox (OP)"));
        sender.func_145747_a(new TextComponentString("/brisalio discs list - list custom Dynamic Sol Disc catalog"));
        sender.func_145747_a(new TextComponentString("/brisalio discs give <player> <trackId> - give Dynamic Sol Disc (OP)"));
        sender.func_145747_a(new TextComponentString("/brisalio discs enable|disable <trackId> - toggle catalog entry (OP)"));
        sender.func_145747_a(new TextComponentString("/brisalio discs drops <trackId> true|false - toggle Sol drop pool (OP)"));
        sender.func_145747_a(new TextComponentString("/brisalio syzygy status <x> <y> <z>"));
        sender.func_145747_a(new TextComponentString("/brisalio syzygy terminal <x> <y> <z> <play|stop|eject|bind ...|syzygy both [seconds]|sol say ...>"));
        sender.func_145747_a(new TextComponentString("/brisalio syzygy terminal <x> <y> <z> <gpio status|gpio mode|gpio set|gpio pulse|note read|note play|jukebox read|net status>"));
        sender.func_145747_a(new TextComponentString("/brisalio syzygy script <x> <y> <z> <program> - run SolScript GPIO/sky program"));
        sender.func_145747_a(new TextComponentString("/brisalio syzygy book <x> <y> <z> - run SolScript from held book or Dynamic Sol Disc"));
        sender.func_145747_a(new TextComponentString("/brisalio syzygy program <x> <y> <z> [program] - show/store note-event program"));
    }

    // Non-player senders (server console, command blocks) are always allowed.
    private void requireOp(ICommandSender sender) throws CommandException {
        // Players must pass PermissionUtil.isOp; a failure aborts the subcommand before any
        // catalog change or give.
        if (!(sender instanceof EntityPlayerMP)) return;
        if (!PermissionUtil.isOp((EntityPlayerMP) sender)) {
            throw new CommandException("Operator permission required.");
        }
    }

    /**
     * Accepts true, on or 1 and false, off or 0, with the words matched case-insensitively;
     * anything else, including an empty string, raises a command error.
     */
    private boolean parseOnOff(String raw) throws CommandException {
        if ("true".equalsIgnoreCase(raw) || "on".equalsIgnoreCase(raw) || "1".equals(raw)) return true;
        if ("false".equalsIgnoreCase(raw) || "off".equalsIgnoreCase(raw) || "0".equals(raw)) return false;
        throw new CommandException("Expected true or false.");
    }

    /**
     * Joins args from start onward with single spaces; when start equals args.length the result is
     * empty, and the original spacing between words is not kept.
     */
    private String join(String[] args, int start) {
        StringBuilder builder = new StringBuilder();
        for (int i = start; i < args.length; i++) {
            if (builder.length() > 0) builder.append(' ');
            builder.append(args[i]);
        }
        return builder.toString();
    }

    @Override
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args, @Nullable BlockPos targetPos) {
        if (args.length == 1) {
            return func_175762_a(args, ROOT);
        }
        if (args.length == 2 && "discs".equalsIgnoreCase(args[0])) {
            return func_175762_a(args, DISCS);
        }
        if (args.length == 2 && "syzygy".equalsIgnoreCase(args[0])) {
            return func_175762_a(args, SYZYGY);
        }
        if (args.length == 4 && "discs".equalsIgnoreCase(args[0]) && "give".equalsIgnoreCase(args[1])) {
            return trackIds(args);
        }
        if (args.length == 3 && "discs".equalsIgnoreCase(args[0])
                && ("enable".equalsIgnoreCase(args[1]) || "disable".equalsIgnoreCase(args[1]) || "drops".equalsIgnoreCase(args[1]))) {
            return trackIds(args);
        }
        return Collections.emptyList();
    }

    /**
     * Builds the id list fresh from the catalog on every completion request, then passes it to the
     * same inherited helper used for the fixed word lists.
     */
    private List<String> trackIds(String[] args) {
        List<String> ids = new ArrayList<>();
        for (CustomDiscEntry e : BrisaLioMod.customDiscCatalog.list()) {
            ids.add(e.trackId);
        }
        return func_175762_a(args, ids);
    }
}
