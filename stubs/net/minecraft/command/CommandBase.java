// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;

public abstract class CommandBase implements ICommand {
    public int func_82362_a() { return 4; }

    @Override
    public List<String> func_71514_a() { return Collections.<String>emptyList(); }

    @Override
    public boolean func_184882_a(MinecraftServer server, ICommandSender sender) {
        return sender.func_70003_b(func_82362_a(), func_71517_b());
    }

    @Override
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args, BlockPos targetPos) {
        return Collections.<String>emptyList();
    }

    @Override
    public int compareTo(ICommand other) { return func_71517_b().compareTo(other.func_71517_b()); }

    public static int func_175755_a(String input) throws CommandException {
        try {
            return Integer.parseInt(input);
        } catch (NumberFormatException e) {
            // The messages are fixed English text here, where Minecraft throws exceptions carrying
            // translation keys.
            throw new CommandException("'" + input + "' is not a valid number");
        }
    }

    public static int func_175764_a(String input, int min, int max) throws CommandException {
        int value = func_175755_a(input);
        if (value < min) throw new CommandException("The number you have entered (" + value + ") is too small, it must be at least " + min);
        if (value > max) throw new CommandException("The number you have entered (" + value + ") is too big, it must be at most " + max);
        return value;
    }

    /** x y z from args[start..start+2], each either a number or ~ (relative to the sender). */
    public static BlockPos func_175757_a(ICommandSender sender, String[] args, int start, boolean centerBlock) throws CommandException {
        // centerBlock is ignored and values have no range limit here; Minecraft's version parses
        // each coordinate as a decimal and bounds it.
        if (args.length < start + 3) throw new WrongUsageException("commands.generic.blockpos.invalid");
        BlockPos origin = sender.func_180425_c();
        int x = coordinate(origin.func_177958_n(), args[start]);
        int y = coordinate(origin.func_177956_o(), args[start + 1]);
        int z = coordinate(origin.func_177952_p(), args[start + 2]);
        return new BlockPos(x, y, z);
    }

    private static int coordinate(int base, String input) throws CommandException {
        if (input.startsWith("~")) return base + (input.length() == 1 ? 0 : func_175755_a(input.substring(1)));
        return func_175755_a(input);
    }

    public static EntityPlayerMP func_71521_c(ICommandSender sender) throws CommandException {
        if (sender instanceof EntityPlayerMP) return (EntityPlayerMP) sender;
        throw new CommandException("You must specify which player you wish to perform this action on.");
    }

    public static EntityPlayerMP func_184888_a(MinecraftServer server, ICommandSender sender, String target) throws CommandException {
        EntityPlayerMP player = server.func_184103_al().func_152612_a(target);
        // Only "@p" is understood, and only as the sender; Minecraft resolves the full entity
        // selectors and UUIDs.
        if (player == null && "@p".equals(target) && sender instanceof EntityPlayerMP) player = (EntityPlayerMP) sender;
        if (player == null) throw new CommandException("That player cannot be found");
        return player;
    }

    public static List<String> func_71530_a(String[] args, String... options) {
        return func_175762_a(args, Arrays.asList(options));
    }

    public static List<String> func_175762_a(String[] args, Collection<?> options) {
        String last = args.length == 0 ? "" : args[args.length - 1].toLowerCase(Locale.ROOT);
        List<String> matches = new ArrayList<String>();
        for (Object option : options) {
            if (String.valueOf(option).toLowerCase(Locale.ROOT).startsWith(last)) matches.add(String.valueOf(option));
        }
        return matches;
    }
}
