/*
 * Runs the world-control subcommands (weather, time, game mode, save, status and help) for the Sol
 * commands and supplies their tab completion. handleWorld reads args[start] and passes the rest,
 * with start + 1, to handleWeather, handleTime or handleMode, which can also be called straight
 * from other commands. Read-only "status" paths skip the operator check; every path that changes
 * state calls requireOp first. Time changes go through setTime, which writes every loaded world
 * and then hands off to the optional clock tower controller held in BrisaLioMod's static fields.
 */
package com.brisalio.command;

import com.brisalio.BrisaLioMod;
import com.brisalio.util.PermissionUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.play.server.SPacketChangeGameState;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.world.GameRules;
import net.minecraft.world.GameType;
import net.minecraft.world.MinecraftException;
import net.minecraft.world.WorldServer;
import net.minecraft.world.storage.WorldInfo;

/**
 * Static-only holder; the four lists feed completeWorld and match only the canonical names, so
 * aliases the handlers accept ("storm", "gamemode", numeric times) are never suggested at that
 * level.
 */
public final class SolWorldCommandOps {
    public static final List<String> WEATHER_COMMANDS = Collections.unmodifiableList(Arrays.asList(
            "status", "clear", "rain", "thunder"
    ));
    public static final List<String> TIME_COMMANDS = Collections.unmodifiableList(Arrays.asList(
            "status", "day", "noon", "night", "midnight", "set", "add", "cycle"
    ));
    public static final List<String> MODE_COMMANDS = Collections.unmodifiableList(Arrays.asList(
            "survival", "creative", "adventure", "spectator"
    ));
    public static final List<String> WORLD_COMMANDS = Collections.unmodifiableList(Arrays.asList(
            "help", "status", "weather", "time", "mode", "save"
    ));

    private SolWorldCommandOps() {
    }

    /**
     * start is the index of the world subcommand within args, so one handler serves both "/sol
     * world ..." (start past "world") and direct commands. A missing subcommand falls back to
     * "status" rather than an error.
     */
    public static void handleWorld(MinecraftServer server, ICommandSender sender, String[] args, int start) throws CommandException {
        String sub = args.length <= start ? "status" : args[start].toLowerCase();
        if ("help".equals(sub)) {
            sendHelp(sender);
        } else if ("status".equals(sub)) {
            sendStatus(server, sender);
        } else if ("weather".equals(sub)) {
            handleWeather(server, sender, args, start + 1);
        } else if ("time".equals(sub)) {
            handleTime(server, sender, args, start + 1);
        } else if ("mode".equals(sub) || "gamemode".equals(sub)) {
            handleMode(server, sender, args, start + 1);
        } else if ("save".equals(sub)) {
            // Checked before any save work, so a non-op player triggers no writes at all.
            requireOp(sender);
            server.func_184103_al().func_72389_g();
            // Each non-null world is saved in turn; the first MinecraftException aborts the loop
            // with the dimension number in the message, so later dimensions in the array are left
            // unsaved for that run.
            for (WorldServer world : server.field_71305_c) {
                if (world == null) {
                    continue;
                }
                try {
                    world.func_73044_a(true, null);
                } catch (MinecraftException e) {
                    throw new CommandException("Could not save dimension " + world.field_73011_w.getDimension() + ": " + e.getMessage());
                }
            }
            sender.func_145747_a(new TextComponentString("[Sol world] Saved player data and loaded chunks."));
        } else {
            throw new WrongUsageException("/sol world <status|weather|time|mode|save>");
        }
    }

    /**
     * Only the overworld's WorldInfo is changed. "status" runs without the operator check, and any
     * other mode is checked for op before its seconds argument is parsed.
     */
    public static void handleWeather(MinecraftServer server, ICommandSender sender, String[] args, int start) throws CommandException {
        String mode = args.length <= start ? "status" : args[start].toLowerCase();
        WorldServer world = overworld(server);
        if ("status".equals(mode)) {
            sendWeatherStatus(sender, world);
            return;
        }
        requireOp(sender);

        // The optional seconds argument is bounded to 1..9999999; without it clear lasts 999999 s
        // and rain or thunder 600 s.
        int seconds = args.length > start + 1 ? CommandBase.func_175764_a(args[start + 1], 1, 9999999) : defaultWeatherSeconds(mode);
        // Seconds to ticks at 20 per second: 600 s gives 12000 ticks; the upper bound 9999999
        // gives 199999980, which still fits in an int.
        int ticks = seconds * 20;
        WorldInfo info = world.func_72912_H();
        // Clear gives ticks to func_176142_i and zero to the two other counters, with both flags
        // false; rain and thunder do the reverse and differ only in the func_76069_a flag and the
        // thunder strength sent to clients.
        if ("clear".equals(mode)) {
            info.func_176142_i(ticks);
            info.func_76080_g(0);
            info.func_76090_f(0);
            info.func_76084_b(false);
            info.func_76069_a(false);
            syncWeather(server, 0.0F, 0.0F, false);
            sender.func_145747_a(new TextComponentString("[Sol weather] Clear weather for " + seconds + "s."));
        } else if ("rain".equals(mode)) {
            info.func_176142_i(0);
            info.func_76080_g(ticks);
            info.func_76090_f(ticks);
            info.func_76084_b(true);
            info.func_76069_a(false);
            syncWeather(server, 1.0F, 0.0F, true);
            sender.func_145747_a(new TextComponentString("[Sol weather] Rain for " + seconds + "s."));
        } else if ("thunder".equals(mode) || "storm".equals(mode)) {
            info.func_176142_i(0);
            info.func_76080_g(ticks);
            info.func_76090_f(ticks);
            info.func_76084_b(true);
            info.func_76069_a(true);
            syncWeather(server, 1.0F, 1.0F, true);
            sender.func_145747_a(new TextComponentString("[Sol weather] Thunder for " + seconds + "s."));
        } else {
            throw new WrongUsageException("/solweather <status|clear|rain|thunder> [seconds]");
        }
    }

    /**
     * Time values are absolute tick counts, so "day" always lands on 1000, not on the next
     * morning. An unknown mode word is not rejected here but falls through to parseTimeValue, so
     * "/soltime 6000" works as a bare number.
     */
    public static void handleTime(MinecraftServer server, ICommandSender sender, String[] args, int start) throws CommandException {
        String mode = args.length <= start ? "status" : args[start].toLowerCase();
        WorldServer world = overworld(server);
        if ("status".equals(mode)) {
            sendTimeStatus(sender, world);
            return;
        }
        requireOp(sender);

        if ("cycle".equals(mode)) {
            if (args.length <= start + 1) {
                throw new WrongUsageException("/soltime cycle <on|off>");
            }
            // The parsed boolean is stored as the string "true" or "false" in the doDaylightCycle
            // game rule of the overworld's rules object.
            boolean enabled = parseOnOff(args[start + 1]);
            GameRules rules = world.func_82736_K();
            rules.func_82764_b("doDaylightCycle", String.valueOf(enabled));
            // Called even though time did not move, so the clock tower sees the cycle change.
            syncClockTowerAfterTimeChange(server);
            sender.func_145747_a(new TextComponentString("[Sol time] doDaylightCycle=" + enabled + "."));
            return;
        }

        if ("add".equals(mode)) {
            if (args.length <= start + 1) {
                throw new WrongUsageException("/soltime add <ticks>");
            }
            // The delta is added to the current overworld value and may push it below zero: time
            // 500 with "add -1000" stores -500 in every world.
            long delta = parseLong(args[start + 1], -24000000L, 24000000L);
            long value = world.func_72820_D() + delta;
            setTime(server, value);
            sender.func_145747_a(new TextComponentString("[Sol time] Added " + delta + " tick(s); time=" + value + "."));
            return;
        }

        long value;
        if ("day".equals(mode)) {
            value = 1000L;
        } else if ("noon".equals(mode)) {
            value = 6000L;
        } else if ("night".equals(mode)) {
            value = 13000L;
        } else if ("midnight".equals(mode)) {
            value = 18000L;
        } else if ("set".equals(mode)) {
            if (args.length <= start + 1) {
                throw new WrongUsageException("/soltime set <ticks|day|noon|night|midnight>");
            }
            value = parseTimeValue(args[start + 1]);
        } else {
            value = parseTimeValue(mode);
        }
        setTime(server, value);
        sender.func_145747_a(new TextComponentString("[Sol time] Set overworld time to " + value + "."));
    }

    /**
     * With no player argument the target is the sender itself, which throws when the sender is not
     * a player. The mode word is parsed before the target is resolved, so a bad mode fails first.
     */
    public static void handleMode(MinecraftServer server, ICommandSender sender, String[] args, int start) throws CommandException {
        if (args.length <= start) {
            throw new WrongUsageException("/solmode <survival|creative|adventure|spectator> [player]");
        }
        requireOp(sender);
        GameType type = parseGameType(args[start]);
        EntityPlayerMP target = args.length > start + 1
                ? CommandBase.func_184888_a(server, sender, args[start + 1])
                : CommandBase.func_71521_c(sender);
        target.func_71033_a(type);
        target.field_70143_R = 0.0F;
        sender.func_145747_a(new TextComponentString("[Sol mode] Set " + target.func_70005_c_() + " to " + type.func_77149_b() + "."));
        // Reference comparison: a player changing their own mode gets only the first message, not
        // both.
        if (sender != target) {
            target.func_145747_a(new TextComponentString("[Sol mode] Your game mode is now " + type.func_77149_b() + "."));
        }
    }

    /**
     * Reports only the overworld, although setTime writes to every loaded world.
     */
    public static void sendStatus(MinecraftServer server, ICommandSender sender) {
        WorldServer world = overworld(server);
        sendWeatherStatus(sender, world);
        sendTimeStatus(sender, world);
        sender.func_145747_a(new TextComponentString("[Sol world] Players online: "
                + server.func_71233_x() + "/" + server.func_71275_y()));
    }

    public static void sendHelp(ICommandSender sender) {
        sender.func_145747_a(new TextComponentString("/solweather clear [seconds] | rain [seconds] | thunder [seconds] | status"));
        sender.func_145747_a(new TextComponentString("/soltime day|noon|night|midnight|set <ticks>|add <ticks>|cycle <on|off>|status"));
        sender.func_145747_a(new TextComponentString("/solmode <survival|creative|adventure|spectator> [player]"));
        sender.func_145747_a(new TextComponentString("/sol world status | weather ... | time ... | mode ... | save"));
    }

    private static void sendWeatherStatus(ICommandSender sender, WorldServer world) {
        WorldInfo info = world.func_72912_H();
        sender.func_145747_a(new TextComponentString("[Sol weather] raining=" + info.func_76059_o()
                + " thundering=" + info.func_76061_m()
                + " rainTime=" + info.func_76083_p()
                + " thunderTime=" + info.func_76071_n()
                + " clearWeatherTime=" + info.func_176133_A()));
    }

    private static void sendTimeStatus(ICommandSender sender, WorldServer world) {
        long time = world.func_72820_D();
        String cycle = world.func_82736_K().func_82767_a("doDaylightCycle");
        // dayTick uses Java's remainder, which keeps the sign: 30000 shows 6000, but -500 shows
        // -500.
        sender.func_145747_a(new TextComponentString("[Sol time] worldTime=" + time
                + " dayTick=" + (time % 24000L)
                + " doDaylightCycle=" + cycle));
    }

    /**
     * Three SPacketChangeGameState packets go out through func_148540_a on the server's
     * func_184103_al object: the first with id 1 or 2 by the raining flag, then id 7 carrying
     * rainStrength and id 8 carrying thunderStrength.
     */
    private static void syncWeather(MinecraftServer server, float rainStrength, float thunderStrength, boolean raining) {
        server.func_184103_al().func_148540_a(new SPacketChangeGameState(raining ? 1 : 2, 0.0F));
        server.func_184103_al().func_148540_a(new SPacketChangeGameState(7, rainStrength));
        server.func_184103_al().func_148540_a(new SPacketChangeGameState(8, thunderStrength));
    }

    /**
     * Writes the same value into each non-null world in field_71305_c, not only the overworld,
     * then resyncs the clock tower once after the loop.
     */
    private static void setTime(MinecraftServer server, long value) {
        for (WorldServer world : server.field_71305_c) {
            if (world != null) {
                world.func_72877_b(value);
            }
        }
        syncClockTowerAfterTimeChange(server);
    }

    /**
     * A silent no-op when the controller or config is unset or the sync option is off. Otherwise
     * the world for the configured dimension is passed to syncNow.
     */
    private static void syncClockTowerAfterTimeChange(MinecraftServer server) {
        if (BrisaLioMod.clockTowerTimingController == null
                || BrisaLioMod.config == null
                || !BrisaLioMod.config.clockTowerWorldTimeSyncEnabled) {
            return;
        }
        WorldServer towerWorld = server.func_71218_a(BrisaLioMod.config.clockTowerTimingTapDimension);
        BrisaLioMod.clockTowerTimingController.syncNow(towerWorld);
    }

    private static WorldServer overworld(MinecraftServer server) {
        return server.func_71218_a(0);
    }

    /**
     * Clear's default is far longer than rain or thunder's 600 s so cleared weather stays put; the
     * result is multiplied by 20 in handleWeather.
     */
    private static int defaultWeatherSeconds(String mode) {
        return "clear".equals(mode) ? 999999 : 600;
    }

    /**
     * Case-insensitive and trimmed; accepts on/true/1 and off/false/0. A null input becomes the
     * empty string and ends in the "Expected on or off." error.
     */
    private static boolean parseOnOff(String raw) throws CommandException {
        String normalized = raw == null ? "" : raw.trim().toLowerCase();
        if ("on".equals(normalized) || "true".equals(normalized) || "1".equals(normalized)) {
            return true;
        }
        if ("off".equals(normalized) || "false".equals(normalized) || "0".equals(normalized)) {
            return false;
        }
        throw new CommandException("Expected on or off.");
    }

    /**
     * Named times are matched on the trimmed, lower-cased text; anything else must be a number
     * from 0 to 24000000, so "set" cannot go negative while "add" can.
     */
    private static long parseTimeValue(String raw) throws CommandException {
        String normalized = raw == null ? "" : raw.trim().toLowerCase();
        if ("day".equals(normalized)) {
            return 1000L;
        }
        if ("noon".equals(normalized)) {
            return 6000L;
        }
        if ("night".equals(normalized)) {
            return 13000L;
        }
        if ("midnight".equals(normalized)) {
            return 18000L;
        }
        return parseLong(raw, 0L, 24000000L);
    }

    /**
     * Out-of-range numbers throw inside the try, but only NumberFormatException is caught, so the
     * range message reaches the caller unchanged. Text such as "abc" or a value beyond the long
     * range yields the "Expected a whole number" message.
     */
    private static long parseLong(String raw, long min, long max) throws CommandException {
        try {
            long value = Long.parseLong(raw);
            if (value < min || value > max) {
                throw new CommandException("Number must be between " + min + " and " + max + ".");
            }
            return value;
        } catch (NumberFormatException e) {
            throw new CommandException("Expected a whole number: " + raw);
        }
    }

    /**
     * Case-insensitive with no trimming; "sp" is the short form for spectator because "s" already
     * means survival.
     */
    private static GameType parseGameType(String raw) throws CommandException {
        String value = raw.toLowerCase();
        if ("0".equals(value) || "s".equals(value) || "survival".equals(value)) {
            return GameType.SURVIVAL;
        }
        if ("1".equals(value) || "c".equals(value) || "creative".equals(value)) {
            return GameType.CREATIVE;
        }
        if ("2".equals(value) || "a".equals(value) || "adventure".equals(value)) {
            return GameType.ADVENTURE;
        }
        if ("3".equals(value) || "sp".equals(value) || "spectator".equals(value)) {
            return GameType.SPECTATOR;
        }
        throw new CommandException("Unknown game mode: " + raw);
    }

    /**
     * Only players are checked; any other sender, such as the server console, passes without a
     * permission test.
     */
    private static void requireOp(ICommandSender sender) throws CommandException {
        if (!(sender instanceof EntityPlayerMP)) {
            return;
        }
        if (!PermissionUtil.isOp((EntityPlayerMP) sender)) {
            throw new CommandException("Operator permission required.");
        }
    }

    /**
     * args here start at the world subcommand itself, with no start offset, so callers must pass
     * the arguments after "world". Completion covers only the first two words and returns null
     * once no list applies.
     */
    @Nullable
    public static List<String> completeWorld(String[] args) {
        if (args.length == 1) {
            return CommandBase.func_175762_a(args, WORLD_COMMANDS);
        }
        if (args.length == 2 && "weather".equalsIgnoreCase(args[0])) {
            return CommandBase.func_175762_a(args, WEATHER_COMMANDS);
        }
        if (args.length == 2 && "time".equalsIgnoreCase(args[0])) {
            return CommandBase.func_175762_a(args, TIME_COMMANDS);
        }
        if (args.length == 2 && ("mode".equalsIgnoreCase(args[0]) || "gamemode".equalsIgnoreCase(args[0]))) {
            return CommandBase.func_175762_a(args, MODE_COMMANDS);
        }
        return null;
    }
}
