/*
 * Shared base for the three world commands. Each subclass fixes a name, a usage text and a list of
 * first words, and this class answers the command framework's name, usage, permission and
 * completion queries from them.
 */
package com.brisalio.command;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;

/**
 * The world commands /solweather, /soltime, /solmode under their own name or a late vanilla alias:
 * open to everyone (SolWorldCommandOps checks op itself), completing the first argument.
 */
public abstract class SolWorldAliasCommand extends CommandBase {
    private final String name;
    private final String usage;
    private final List<String> completions;

    protected SolWorldAliasCommand(String name, String usage, List<String> completions) {
        this.name = name;
        this.usage = usage;
        this.completions = completions;
    }

    @Override
    public String func_71517_b() {
        return name;
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return usage;
    }

    /**
     * Permission level 0, together with a permission check that always returns true, lets any
     * sender reach execute. All op rules live in SolWorldCommandOps.
     */
    @Override
    public int func_82362_a() {
        return 0;
    }

    @Override
    public boolean func_184882_a(MinecraftServer server, ICommandSender sender) {
        return true;
    }

    @Override
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args, @Nullable BlockPos targetPos) {
        // Only the first argument completes: func_175762_a keeps the list entries that start with
        // the typed prefix. Any later argument gets an empty list.
        return args.length == 1 ? func_175762_a(args, completions) : Collections.<String>emptyList();
    }
}
