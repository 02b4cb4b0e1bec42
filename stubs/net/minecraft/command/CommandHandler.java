// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.command;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.util.text.TextComponentString;

/** Finds the command by name or alias, checks its permission, runs it and tells the sender what went wrong. */
public class CommandHandler implements ICommandManager {
    private final Map<String, ICommand> commands = new HashMap<String, ICommand>();

    public ICommand func_71560_a(ICommand command) {
        commands.put(command.func_71517_b(), command);
        for (String alias : command.func_71514_a()) {
            if (!commands.containsKey(alias)) commands.put(alias, command);
        }
        return command;
    }

    public Map<String, ICommand> func_71555_a() { return commands; }

    @Override
    public int func_71556_a(ICommandSender sender, String rawCommand) {
        String raw = rawCommand.trim();
        if (raw.startsWith("/")) raw = raw.substring(1);
        String[] parts = raw.split(" ");
        ICommand command = commands.get(parts[0]);
        if (command == null) {
            sender.func_145747_a(new TextComponentString("Unknown command. Try /help for a list of commands"));
            return 0;
        }
        // No Forge command event is posted and no player selectors are expanded, unlike
        // Minecraft's handler; the replies are plain English text instead of translated,
        // red-coloured components.
        if (!command.func_184882_a(sender.func_184102_h(), sender)) {
            sender.func_145747_a(new TextComponentString("You do not have permission to use this command."));
            return 0;
        }
        try {
            command.func_184881_a(sender.func_184102_h(), sender, Arrays.copyOfRange(parts, 1, parts.length));
            return 1;
        } catch (WrongUsageException e) {
            sender.func_145747_a(new TextComponentString("Usage: " + e.getMessage()));
        } catch (CommandException e) {
            sender.func_145747_a(new TextComponentString(e.getMessage()));
        } catch (RuntimeException e) {
            sender.func_145747_a(new TextComponentString("An unknown error occurred while attempting to perform this command"));
            e.printStackTrace();
        }
        return 0;
    }
}
