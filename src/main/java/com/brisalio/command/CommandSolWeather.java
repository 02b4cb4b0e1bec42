/*
 * Passes its arguments from index 0 to SolWorldCommandOps.handleWeather, which does the checks and
 * the work. The no-argument constructor registers it as solweather, and the other lets the same
 * handler run under another name.
 */
package com.brisalio.command;

import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.server.MinecraftServer;

public class CommandSolWeather extends SolWorldAliasCommand {
    public CommandSolWeather() {
        this("solweather");
    }

    public CommandSolWeather(String name) {
        super(name, "/solweather <status|clear|rain|thunder> [seconds]", SolWorldCommandOps.WEATHER_COMMANDS);
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        SolWorldCommandOps.handleWeather(server, sender, args, 0);
    }
}
