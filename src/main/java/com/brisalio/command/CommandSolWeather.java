package com.brisalio.command;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;

public class CommandSolWeather extends CommandBase {
    private final String name;

    public CommandSolWeather() {
        this("solweather");
    }

    public CommandSolWeather(String name) {
        this.name = name;
    }

    @Override
    public String func_71517_b() {
        return name;
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/solweather <status|clear|rain|thunder> [seconds]";
    }

    @Override
    public int func_82362_a() {
        return 0;
    }

    @Override
    public boolean func_184882_a(MinecraftServer server, ICommandSender sender) {
        return true;
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        SolWorldCommandOps.handleWeather(server, sender, args, 0);
    }

    @Override
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args, @Nullable BlockPos targetPos) {
        return args.length == 1 ? func_175762_a(args, SolWorldCommandOps.WEATHER_COMMANDS) : Collections.<String>emptyList();
    }
}
