/*
 * Passes its arguments from index 0 to SolWorldCommandOps.handleMode, which does the checks and
 * the work. The no-argument constructor registers it as solmode, and the other lets the same
 * handler run under another name.
 */
package com.brisalio.command;

import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.server.MinecraftServer;

public class CommandSolMode extends SolWorldAliasCommand {
    public CommandSolMode() {
        this("solmode");
    }

    public CommandSolMode(String name) {
        super(name, "/solmode <survival|creative|adventure|spectator> [player]", SolWorldCommandOps.MODE_COMMANDS);
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        SolWorldCommandOps.handleMode(server, sender, args, 0);
    }
}
