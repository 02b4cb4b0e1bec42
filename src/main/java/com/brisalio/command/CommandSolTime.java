/*
 * Passes its arguments from index 0 to SolWorldCommandOps.handleTime, which does the checks and
 * the work. The no-argument constructor registers it as soltime, and the other lets the same
 * handler run under another name.
 */
package com.brisalio.command;

import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.server.MinecraftServer;

public class CommandSolTime extends SolWorldAliasCommand {
    public CommandSolTime() {
        this("soltime");
    }

    public CommandSolTime(String name) {
        super(name, "/soltime <day|noon|night|midnight|set|add|cycle|status>", SolWorldCommandOps.TIME_COMMANDS);
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        SolWorldCommandOps.handleTime(server, sender, args, 0);
    }
}
