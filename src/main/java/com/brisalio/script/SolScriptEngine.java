/*
 * Interprets a small line-based redstone scripting language against one console tile entity and
 * reports every outcome into a Result. execute splits the script with commands, then sends each
 * command through executeLine, which dispatches on the first word to handlers for GPIO output,
 * modes, pulses, note blocks, celestial targets and wireless fan-out. Conditions and event guards
 * pass the text after " then " back into executeLine. valueOf resolves symbolic operands from the
 * console's audio levels, its GPIO inputs or the Context that started the run. Side arguments go
 * through applySides and parseSide, so "all" or "*" reaches each of the six facings, and the
 * static find methods, reused by net, locate consoles around a position.
 */
package com.brisalio.script;

import com.brisalio.BrisaLioMod;
import com.brisalio.syzygy.CelestialTarget;
import com.brisalio.tile.TileEntitySyzygyConsole;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.world.World;

public final class SolScriptEngine {
    /**
     * Cap on top-level commands per execute call; commands reached through "if ... then" or an
     * event guard run inside their parent's step and are not counted separately.
     */
    private static final int MAX_STEPS = 64;

    private SolScriptEngine() {
    }

    /**
     * A null context is replaced by Context.manual() for each command, so event.note reads 0 and
     * note reads -1. Failures never throw; they are counted in the returned Result.
     */
    public static Result execute(TileEntitySyzygyConsole console, @Nullable EntityPlayerMP player, String script, Context context) {
        Result result = new Result();
        if (console == null || script == null || script.trim().isEmpty()) {
            result.error("empty script");
            return result;
        }

        List<String> commands = commands(script);
        int steps = 0;
        for (String command : commands) {
            // The post-increment lets commands 1 to 64 run; reaching a 65th records one error and
            // stops the loop, dropping the rest.
            if (steps++ >= MAX_STEPS) {
                result.error("step limit reached");
                break;
            }
            executeLine(console, player, command, context == null ? Context.manual() : context, result);
        }
        return result;
    }

    /**
     * Returns null when nothing lies within range. The radius is clamped to 1 through the
     * configured maximum (at least 1), so a request of 0 searches radius 1 and a huge request is
     * held to the config value.
     */
    public static TileEntitySyzygyConsole findNearestConsole(World world, BlockPos center, int radius) {
        if (world == null || center == null) {
            return null;
        }
        int bounded = MathHelper.func_76125_a(radius, 1, Math.max(1, BrisaLioMod.config.syzygyMaxRedstoneRange));
        TileEntitySyzygyConsole best = null;
        // The start value is the squared radius plus one, so with radius 4 any console whose
        // squared distance is at most 17 qualifies.
        double bestDistance = bounded * bounded + 1.0D;
        for (TileEntity tile : world.field_147482_g) {
            if (!(tile instanceof TileEntitySyzygyConsole) || tile.func_145837_r()) {
                continue;
            }
            double distance = tile.func_174877_v().func_177951_i(center);
            // Using <= means that among equally distant consoles the one later in the tile list
            // wins.
            if (distance <= bestDistance) {
                bestDistance = distance;
                best = (TileEntitySyzygyConsole) tile;
            }
        }
        return best;
    }

    /**
     * Includes a console standing at the center itself, so callers acting on neighbours must skip
     * it by identity, as net does.
     */
    public static List<TileEntitySyzygyConsole> findConsoles(World world, BlockPos center, int radius) {
        List<TileEntitySyzygyConsole> consoles = new ArrayList<TileEntitySyzygyConsole>();
        if (world == null || center == null) {
            return consoles;
        }
        int bounded = MathHelper.func_76125_a(radius, 1, Math.max(1, BrisaLioMod.config.syzygyMaxRedstoneRange));
        // Compared with the squared distance below, so radius 8 admits values up to 64 without
        // taking a square root.
        double maxDistance = bounded * bounded;
        for (TileEntity tile : world.field_147482_g) {
            if ((tile instanceof TileEntitySyzygyConsole) && !tile.func_145837_r()
                    && tile.func_174877_v().func_177951_i(center) <= maxDistance) {
                consoles.add((TileEntitySyzygyConsole) tile);
            }
        }
        return consoles;
    }

    public static void sendResult(EntityPlayerMP player, String label, Result result) {
        if (player == null || result == null) {
            return;
        }
        // The header counts cover every step and error, while the lines sent after it are only the
        // messages Result kept, at most eight.
        player.func_145747_a(new TextComponentString("[SolScript] " + label + ": " + result.executed + " step(s), " + result.errors + " error(s)."));
        for (String line : result.messages) {
            player.func_145747_a(new TextComponentString("[SolScript] " + line));
        }
    }

    /**
     * Dispatch order matters: "if " is checked before splitting, and the event guards "on"/"when"
     * are tested before side assignments. Unknown verbs, and "say" without a player, end in an
     * "unknown command" error.
     */
    private static void executeLine(TileEntitySyzygyConsole console, @Nullable EntityPlayerMP player, String line, Context context, Result result) {
        // Quotes are removed only when the whole trimmed line is wrapped in one matching pair, so
        // "set north 15" in double quotes runs as set north 15.
        String raw = stripQuotes(line.trim());
        if (raw.isEmpty() || "solscript".equalsIgnoreCase(raw) || "syzygy script".equalsIgnoreCase(raw)) {
            return;
        }

        if (raw.toLowerCase(Locale.ROOT).startsWith("if ")) {
            executeConditional(console, player, raw, context, result);
            return;
        }

        String[] parts = raw.split("\\s+");
        String verb = parts[0].toLowerCase(Locale.ROOT);
        if ("gpio".equals(verb)) {
            gpio(console, parts, context, result);
        } else if ("set".equals(verb)) {
            if (parts.length < 3) {
                result.error("set requires side and power");
                return;
            }
            set(console, parts[1], parts[2], context, result);
        } else if ("map".equals(verb) || "emit".equals(verb)) {
            if (parts.length < 3) {
                result.error(verb + " requires side and value");
                return;
            }
            set(console, parts[1], parts[2], context, result);
        } else if ("clear".equals(verb)) {
            clear(console, parts.length >= 2 ? parts[1] : "all", result);
        } else if ("pulse".equals(verb)) {
            // Defaults make a bare "pulse" send power 15 to all sides for 4 ticks; a non-numeric
            // tick count also falls back to 4.
            pulse(console, parts.length >= 2 ? parts[1] : "all", parts.length >= 3 ? parts[2] : "15", parts.length >= 4 ? safeInt(parts[3], 4) : 4, context, result);
        } else if ("net".equals(verb) || "wireless".equals(verb)) {
            net(console, parts, context, result);
        } else if (isEventGuard(verb)) {
            guarded(console, player, raw, context, result);
        } else if (isDirectSideAssignment(parts)) {
            set(console, parts[0], parts[2], context, result);
        } else if ("note".equals(verb)) {
            note(console, parts, result);
        } else if ("visualize".equals(verb) || "sky".equals(verb) || "celestial".equals(verb)) {
            visualize(console, parts, context, result);
        } else if ("target".equals(verb)) {
            target(console, parts, result);
        } else if ("program".equals(verb) || "bind".equals(verb)) {
            // With "bind script" the program text starts at the third word, otherwise at the
            // second. Splitting with a limit of start + 1 keeps the final piece intact, so "bind
            // script set north 15" stores "set north 15" and a lone "program" stores an empty
            // string.
            int start = ("bind".equals(verb) && parts.length >= 2 && "script".equalsIgnoreCase(parts[1])) ? 2 : 1;
            String[] program = raw.split("\\s+", start + 1);
            console.setTerminalProgram(program.length > start ? program[start] : "");
            result.ok("program stored");
        } else if ("status".equals(verb)) {
            if (player != null) {
                console.sendStatus(player);
            }
            result.ok("status");
        } else if ("jukebox".equals(verb)) {
            if (player != null) {
                console.runSolCommand("jukebox read", player);
            }
            result.ok("jukebox read");
        } else if ("syzygy".equals(verb) && parts.length >= 2 && "both".equalsIgnoreCase(parts[1])) {
            // The argument is in seconds and is multiplied by 20 into ticks: "syzygy both 5"
            // forces 100 ticks, and a missing or non-numeric argument gives 400 ticks.
            int ticks = parts.length >= 3 ? safeInt(parts[2], 20) * 20 : 400;
            console.forceTarget(CelestialTarget.BOTH, ticks);
            result.ok("target both");
        } else if ("say".equals(verb) && player != null) {
            // Everything after the verb is forwarded with its case kept, so "say Hello There"
            // becomes "sol say Hello There".
            console.runSolCommand("sol say " + raw.substring(parts[0].length()).trim(), player);
            result.ok("sol say");
        } else {
            result.error("unknown command: " + raw);
        }
    }

    /**
     * Only the first " then " splits the line, so "if amp > 7 then if beat > 3 then set up 15"
     * evaluates "amp > 7" and hands the nested if back to executeLine. A false condition still
     * counts as an executed step.
     */
    private static void executeConditional(TileEntitySyzygyConsole console, @Nullable EntityPlayerMP player, String raw, Context context, Result result) {
        int thenIndex = raw.toLowerCase(Locale.ROOT).indexOf(" then ");
        if (thenIndex < 0) {
            result.error("if requires then");
            return;
        }
        // The offset 3 skips "if ", and the 6 below skips " then ".
        String condition = raw.substring(3, thenIndex).trim();
        String command = raw.substring(thenIndex + 6).trim();
        if (evaluate(console, condition, context)) {
            executeLine(console, player, command, context, result);
        } else {
            result.ok("condition skipped");
        }
    }

    /**
     * Expects "operand operator number"; fewer than three words is false. Any operator other than
     * >, >=, <, <= and !=, such as "=" or "==", falls through to equality. The right operand goes
     * through safeInt, so a non-numeric word compares as 0.
     */
    private static boolean evaluate(TileEntitySyzygyConsole console, String condition, Context context) {
        String[] parts = condition.split("\\s+");
        if (parts.length < 3) {
            return false;
        }
        int value = valueOf(console, parts[0], context);
        String op = parts[1];
        int expected = safeInt(parts[2], 0);
        if (">".equals(op)) {
            return value > expected;
        }
        if (">=".equals(op)) {
            return value >= expected;
        }
        if ("<".equals(op)) {
            return value < expected;
        }
        if ("<=".equals(op)) {
            return value <= expected;
        }
        if ("!=".equals(op)) {
            return value != expected;
        }
        return value == expected;
    }

    /**
     * Maps a word to an integer, checked in order: event flags, note values, audio levels scaled
     * from the console getters by 15 and rounded (0.5 gives 8), constant words, and finally a side
     * name with an optional "input." prefix read from GPIO inputs. Unmatched words give 0. "low"
     * and "high" are the constants 0 and 15, while "lows" and "highs" read bass and treble.
     */
    private static int valueOf(TileEntitySyzygyConsole console, String token, Context context) {
        if ("event.note".equalsIgnoreCase(token) || "is_note".equalsIgnoreCase(token)) {
            return "note".equalsIgnoreCase(context.event) ? 1 : 0;
        }
        if ("note".equalsIgnoreCase(token)) {
            // Under manual or audio contexts this is -1.
            return context.note;
        }
        if ("note.power".equalsIgnoreCase(token)) {
            return notePower(context.note);
        }
        if ("power".equalsIgnoreCase(token)) {
            return context.power;
        }
        if ("amp".equalsIgnoreCase(token) || "amplitude".equalsIgnoreCase(token)) {
            return Math.round(console.getAmplitude() * 15.0F);
        }
        if ("beat".equalsIgnoreCase(token)) {
            return Math.round(console.getBeatStrength() * 15.0F);
        }
        if ("on".equalsIgnoreCase(token) || "true".equalsIgnoreCase(token) || "high".equalsIgnoreCase(token)) {
            return 15;
        }
        if ("off".equalsIgnoreCase(token) || "false".equalsIgnoreCase(token) || "low".equalsIgnoreCase(token)) {
            return 0;
        }
        if ("bass".equalsIgnoreCase(token) || "lows".equalsIgnoreCase(token) || "lowfreq".equalsIgnoreCase(token) || "low_frequency".equalsIgnoreCase(token)) {
            return Math.round(console.getBass() * 15.0F);
        }
        if ("mids".equalsIgnoreCase(token) || "mid".equalsIgnoreCase(token) || "middle".equalsIgnoreCase(token)) {
            return Math.round(console.getMids() * 15.0F);
        }
        if ("treble".equalsIgnoreCase(token) || "highs".equalsIgnoreCase(token) || "highfreq".equalsIgnoreCase(token) || "high_frequency".equalsIgnoreCase(token)) {
            return Math.round(console.getTreble() * 15.0F);
        }
        String side = token;
        if (side.toLowerCase(Locale.ROOT).startsWith("input.")) {
            side = side.substring("input.".length());
        }
        EnumFacing facing = parseSide(side);
        return facing == null ? 0 : console.getGpioInput(facing);
    }

    /**
     * Maps a 0-24 note onto redstone power 0-15: note 12 gives 12/24*15 = 7.5, rounded to 8, and
     * note 24 gives 15. Negative notes, meaning the context carries no note, give 0.
     */
    private static int notePower(int note) {
        if (note < 0) {
            return 0;
        }
        int clamped = MathHelper.func_76125_a(note, 0, 24);
        return MathHelper.func_76125_a(Math.round(clamped / 24.0F * 15.0F), 0, 15);
    }

    /**
     * A numeric token is clamped to 0-15, so "20" becomes 15 and "-3" becomes 0; any other token
     * is resolved by valueOf and clamped the same way, so "amp" or "input.north" copies a live
     * level.
     */
    private static int outputValue(TileEntitySyzygyConsole console, String token, Context context) {
        if (token == null) {
            return 0;
        }
        try {
            return MathHelper.func_76125_a(Integer.parseInt(token), 0, 15);
        } catch (NumberFormatException ignored) {
            return MathHelper.func_76125_a(valueOf(console, token, context), 0, 15);
        }
    }

    /**
     * Same subcommands as the top-level verbs, with every argument shifted one word right after
     * "gpio"; no subcommand, "status" or "read" only reports the input, output and mode summaries.
     */
    private static void gpio(TileEntitySyzygyConsole console, String[] parts, Context context, Result result) {
        if (parts.length < 2 || "status".equalsIgnoreCase(parts[1]) || "read".equalsIgnoreCase(parts[1])) {
            result.ok("inputs " + console.gpioInputSummary() + " outputs " + console.gpioOutputSummary() + " modes " + console.gpioModeSummary());
        } else if ("set".equalsIgnoreCase(parts[1])) {
            if (parts.length < 4) {
                result.error("gpio set requires side and power");
                return;
            }
            set(console, parts[2], parts[3], context, result);
        } else if ("mode".equalsIgnoreCase(parts[1])) {
            if (parts.length < 4) {
                result.error("gpio mode requires side and auto/read/write");
                return;
            }
            mode(console, parts[2], parts[3], result);
        } else if ("clear".equalsIgnoreCase(parts[1])) {
            clear(console, parts.length >= 3 ? parts[2] : "all", result);
        } else if ("pulse".equalsIgnoreCase(parts[1])) {
            pulse(console, parts.length >= 3 ? parts[2] : "all", parts.length >= 4 ? parts[3] : "15", parts.length >= 5 ? safeInt(parts[4], 4) : 4, context, result);
        } else {
            result.error("unknown gpio command");
        }
    }

    /**
     * For play and tune, "all" or "*" passes a null facing to the console instead of a parsed
     * side. play defaults to one trigger with a 4-tick interval; tune clamps the note to 0-24 and
     * uses 12 when it is not a number.
     */
    private static void note(TileEntitySyzygyConsole console, String[] parts, Result result) {
        if (parts.length < 2 || "read".equalsIgnoreCase(parts[1])) {
            result.ok(console.noteSummary());
        } else if ("play".equalsIgnoreCase(parts[1])) {
            String side = parts.length >= 3 ? parts[2] : "all";
            int count = parts.length >= 4 ? safeInt(parts[3], 1) : 1;
            int interval = parts.length >= 5 ? safeInt(parts[4], 4) : 4;
            EnumFacing facing = null;
            if (!isAllSides(side)) {
                facing = parseSide(side);
                if (facing == null) {
                    result.error("unknown note side: " + side);
                    return;
                }
            }
            int played = isAllSides(side) ? console.queueAdjacentNoteTriggers(null, count, interval) : console.queueAdjacentNoteTriggers(facing, count, interval);
            result.ok("scheduled " + played + " note trigger(s)");
        } else if ("tune".equalsIgnoreCase(parts[1])) {
            if (parts.length < 4) {
                result.error("note tune requires side and 0-24 note");
                return;
            }
            String side = parts[2];
            int note = MathHelper.func_76125_a(safeInt(parts[3], 12), 0, 24);
            EnumFacing facing = null;
            if (!isAllSides(side)) {
                facing = parseSide(side);
                if (facing == null) {
                    result.error("unknown note side: " + side);
                    return;
                }
            }
            int tuned = isAllSides(side) ? console.tuneAdjacentNotes(null, note) : console.tuneAdjacentNotes(facing, note);
            result.ok("tuned " + tuned + " note block(s)");
        } else {
            result.error("unknown note command");
        }
    }

    /**
     * "off" only reports and leaves the console alone; any other form pulses the visualizer with
     * the running Context's note, power and side.
     */
    private static void visualize(TileEntitySyzygyConsole console, String[] parts, Context context, Result result) {
        if (parts.length >= 2 && "off".equalsIgnoreCase(parts[1])) {
            result.ok("visualizer unchanged");
            return;
        }
        console.visualizeScriptPulse(context.note, context.power, context.side);
        result.ok("visualizer pulse");
    }

    /**
     * Without " then " the guard only records whether context.event matches the named event, and
     * in that form "any" and "*" match only an event literally so named. With " then ", a match,
     * "any" or "*" runs the remainder through executeLine. Colons are dropped, so "on note: then
     * pulse all" guards on "note".
     */
    private static void guarded(TileEntitySyzygyConsole console, @Nullable EntityPlayerMP player, String raw, Context context, Result result) {
        int thenIndex = raw.toLowerCase(Locale.ROOT).indexOf(" then ");
        String[] parts = raw.split("\\s+", 4);
        if (parts.length < 2) {
            result.error("event guard requires an event name");
            return;
        }
        String expected = parts[1].replace(":", "").toLowerCase(Locale.ROOT);
        if (thenIndex < 0) {
            result.ok(expected.equalsIgnoreCase(context.event) ? "event " + expected : "event skipped");
            return;
        }
        if (!expected.equalsIgnoreCase(context.event) && !"any".equals(expected) && !"*".equals(expected)) {
            result.ok("event skipped");
            return;
        }
        executeLine(console, player, raw.substring(thenIndex + 6).trim(), context, result);
    }

    /**
     * "auto" releases a forced target; other words must name a CelestialTarget constant, in any
     * case. Unlike "syzygy both", the optional duration here is in ticks and defaults to 40, also
     * for non-numeric input.
     */
    private static void target(TileEntitySyzygyConsole console, String[] parts, Result result) {
        if (parts.length < 2) {
            result.error("target requires sun, moon, both, clouds, void, none, or auto");
            return;
        }
        if ("auto".equalsIgnoreCase(parts[1])) {
            console.clearForcedTarget();
            result.ok("target auto");
            return;
        }
        CelestialTarget target;
        try {
            target = CelestialTarget.valueOf(parts[1].toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException error) {
            result.error("unknown target: " + parts[1]);
            return;
        }
        int ticks = parts.length >= 3 ? safeInt(parts[2], 40) : 40;
        console.forceTarget(target, ticks);
        result.ok("target " + target.name());
    }

    /**
     * The value "auto" hands the side to clear rather than writing a power. power is computed once
     * before the sides are visited, so a symbolic value like "amp" writes the same level to all
     * six sides.
     */
    private static void set(TileEntitySyzygyConsole console, String side, String value, Context context, Result result) {
        if ("auto".equalsIgnoreCase(value)) {
            clear(console, side, result);
            return;
        }
        final int power = outputValue(console, value, context);
        // A one-element array serves as a mutable counter the anonymous class can increment; "all"
        // ends with 6.
        final int[] touched = new int[] {0};
        if (!applySides(side, result, new SideOperation() {
            @Override
            public void apply(EnumFacing facing) {
                console.setGpioOutput(facing, power);
                touched[0]++;
            }
        })) {
            return;
        }
        result.ok("set " + touched[0] + " side(s) to " + power);
    }

    /**
     * The mode name is validated before any side is touched, so a bad mode changes nothing even
     * for "all".
     */
    private static void mode(TileEntitySyzygyConsole console, String side, String mode, Result result) {
        if (!TileEntitySyzygyConsole.isValidGpioModeName(mode)) {
            result.error("unknown gpio mode: " + mode);
            return;
        }
        final int[] touched = new int[] {0};
        if (!applySides(side, result, new SideOperation() {
            @Override
            public void apply(EnumFacing facing) {
                console.setGpioMode(facing, mode);
                touched[0]++;
            }
        })) {
            return;
        }
        result.ok("mode " + touched[0] + " side(s) to " + mode);
    }

    private static void clear(TileEntitySyzygyConsole console, String side, Result result) {
        final int[] touched = new int[] {0};
        if (!applySides(side, result, new SideOperation() {
            @Override
            public void apply(EnumFacing facing) {
                console.clearGpioOutput(facing);
                touched[0]++;
            }
        })) {
            return;
        }
        result.ok("cleared " + touched[0] + " side(s)");
    }

    /**
     * Power follows outputValue's 0-15 clamp and the duration is clamped to 1-200 ticks, so "pulse
     * all 15 500" pulses for 200 ticks.
     */
    private static void pulse(TileEntitySyzygyConsole console, String side, String power, int ticks, Context context, Result result) {
        final int boundedPower = outputValue(console, power, context);
        final int boundedTicks = MathHelper.func_76125_a(ticks, 1, 200);
        final int[] touched = new int[] {0};
        if (!applySides(side, result, new SideOperation() {
            @Override
            public void apply(EnumFacing facing) {
                console.pulseGpioOutput(facing, boundedPower, boundedTicks);
                touched[0]++;
            }
        })) {
            return;
        }
        result.ok("pulsed " + touched[0] + " side(s)");
    }

    /**
     * Sends set, clear or pulse to every other console in range of this one. Argument counts are
     * checked before the search, so a malformed command reaches no console. Each target logs its
     * own ok or error message, the summary is added only if the loop raised no new errors, and
     * touched counts consoles, not sides.
     */
    private static void net(TileEntitySyzygyConsole console, String[] parts, Context context, Result result) {
        if (parts.length < 2 || "status".equalsIgnoreCase(parts[1]) || "nodes".equalsIgnoreCase(parts[1])) {
            result.ok(console.solNetSummary());
            return;
        }

        String op = parts[1].toLowerCase(Locale.ROOT);
        if (("set".equals(op) || "pulse".equals(op)) && parts.length < 4) {
            result.error("net " + op + " requires side and power");
            return;
        }
        if ("clear".equals(op) && parts.length < 3) {
            result.error("net clear requires side");
            return;
        }
        if (!"set".equals(op) && !"clear".equals(op) && !"pulse".equals(op)) {
            result.error("unknown net command");
            return;
        }

        int radius = radiusForNet(parts, op);
        // The search includes this console, which the loop skips by identity.
        List<TileEntitySyzygyConsole> targets = findConsoles(console.func_145831_w(), console.func_174877_v(), radius);
        int touched = 0;
        int beforeErrors = result.errors;
        for (TileEntitySyzygyConsole target : targets) {
            if (target == console) {
                continue;
            }
            if ("set".equals(op)) {
                set(target, parts[2], parts[3], context, result);
            } else if ("clear".equals(op)) {
                clear(target, parts[2], result);
            } else if ("pulse".equals(op)) {
                pulse(target, parts[2], parts[3], parts.length >= 5 ? safeInt(parts[4], 4) : 4, context, result);
            } else {
                result.error("unknown net command");
                return;
            }
            touched++;
        }
        if (result.errors == beforeErrors) {
            result.ok("wireless " + op + " reached " + touched + " console(s)");
        }
    }

    // The optional radius is the argument after the operation's own arguments.
    private static int radiusForNet(String[] parts, String op) {
        // For example "net pulse all 15 4 10" uses radius 10; a non-numeric radius falls back to
        // the configured maximum, and findConsoles clamps whatever comes back.
        if ("pulse".equals(op) && parts.length >= 6) {
            return safeInt(parts[5], BrisaLioMod.config.syzygyMaxRedstoneRange);
        }
        if ("set".equals(op) && parts.length >= 5) {
            return safeInt(parts[4], BrisaLioMod.config.syzygyMaxRedstoneRange);
        }
        if ("clear".equals(op) && parts.length >= 4) {
            return safeInt(parts[3], BrisaLioMod.config.syzygyMaxRedstoneRange);
        }
        return BrisaLioMod.config.syzygyMaxRedstoneRange;
    }

    /**
     * Callback for one side change, letting applySides drive set, mode, clear and pulse over
     * either one side or all sides.
     */
    private interface SideOperation {
        void apply(EnumFacing facing);
    }

    /**
     * Returns false only when a single side name fails to parse, after logging "unknown side";
     * callers use that to skip their success message. "all" or "*" visits every EnumFacing.
     */
    private static boolean applySides(String raw, Result result, SideOperation operation) {
        if (isAllSides(raw)) {
            for (EnumFacing side : EnumFacing.values()) {
                operation.apply(side);
            }
            return true;
        }
        EnumFacing side = parseSide(raw);
        if (side == null) {
            result.error("unknown side: " + raw);
            return false;
        }
        operation.apply(side);
        return true;
    }

    private static boolean isAllSides(String raw) {
        return raw != null && ("all".equalsIgnoreCase(raw) || "*".equals(raw));
    }

    /**
     * Accepts full names, one-letter initials, and "top"/"bottom" for up and down, in any case;
     * anything else, or null, gives null.
     */
    @Nullable
    private static EnumFacing parseSide(String raw) {
        if (raw == null) {
            return null;
        }
        String value = raw.toLowerCase(Locale.ROOT);
        if ("north".equals(value) || "n".equals(value)) {
            return EnumFacing.NORTH;
        }
        if ("south".equals(value) || "s".equals(value)) {
            return EnumFacing.SOUTH;
        }
        if ("east".equals(value) || "e".equals(value)) {
            return EnumFacing.EAST;
        }
        if ("west".equals(value) || "w".equals(value)) {
            return EnumFacing.WEST;
        }
        if ("up".equals(value) || "top".equals(value) || "u".equals(value)) {
            return EnumFacing.UP;
        }
        if ("down".equals(value) || "bottom".equals(value) || "d".equals(value)) {
            return EnumFacing.DOWN;
        }
        return null;
    }

    private static boolean isEventGuard(String verb) {
        return "on".equals(verb) || "when".equals(verb);
    }

    /**
     * The "=" must stand as its own word, so "north = 15" assigns while "north=15" is one word and
     * falls through to the unknown command error.
     */
    private static boolean isDirectSideAssignment(String[] parts) {
        return parts.length >= 3 && "=".equals(parts[1]) && parseSide(parts[0]) != null;
    }

    /**
     * Semicolons become line breaks, comments are cut and blank lines dropped. offset tracks where
     * each line starts in the original script: the replacement keeps the length unchanged and the
     * +1 covers the consumed line break. For example "set up 15; program a; b" yields "set up 15",
     * then "program a; b".
     */
    private static List<String> commands(String script) {
        List<String> result = new ArrayList<String>();
        String normalized = script.replace(';', '\n');
        int offset = 0;
        for (String line : normalized.split("\\n")) {
            String trimmed = trimComment(line).trim();
            String verb = trimmed.split("\\s+")[0].toLowerCase(Locale.ROOT);
            if ("program".equals(verb) || "bind".equals(verb)) {
                // A stored program keeps the rest of the script, its separators and comments included.
                result.add(script.substring(offset).trim());
                break;
            }
            if (!trimmed.isEmpty()) {
                result.add(trimmed);
            }
            offset += line.length() + 1;
        }
        return result;
    }

    // Cuts the line at the earliest '#', '//' or '--' comment marker.
    private static String trimComment(String line) {
        // Markers are found anywhere in the line, so a say command loses everything from a '#',
        // '//' or '--' onward, and "say a--b" sends only "say a".
        int hash = line.indexOf('#');
        int slash = line.indexOf("//");
        int dash = line.indexOf("--");
        int cut = -1;
        if (hash >= 0) {
            cut = hash;
        }
        if (slash >= 0 && (cut < 0 || slash < cut)) {
            cut = slash;
        }
        if (dash >= 0 && (cut < 0 || dash < cut)) {
            cut = dash;
        }
        return cut < 0 ? line : line.substring(0, cut);
    }

    private static String join(String[] parts, int start) {
        StringBuilder builder = new StringBuilder();
        for (int i = start; i < parts.length; i++) {
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(parts[i]);
        }
        return builder.toString();
    }

    /**
     * Null also gives the fallback, since Integer.parseInt(null) throws NumberFormatException.
     */
    private static int safeInt(String raw, int fallback) {
        try {
            return Integer.parseInt(raw);
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    /**
     * Needs at least two characters, so a lone quote stays, and a line opened with one quote kind
     * and closed with the other is left as it is.
     */
    private static String stripQuotes(String value) {
        if (value.length() >= 2 && ((value.startsWith("\"") && value.endsWith("\""))
                || (value.startsWith("'") && value.endsWith("'")))) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    /**
     * Immutable description of what triggered a run, created only through the three factories.
     * manual and audio carry note -1 and power 0, and their event names are what guards and
     * event.note compare against.
     */
    public static final class Context {
        public final String event;
        public final int note;
        public final int power;
        public final String side;

        private Context(String event, int note, int power, String side) {
            this.event = event;
            this.note = note;
            this.power = power;
            this.side = side;
        }

        public static Context manual() {
            return new Context("manual", -1, 0, "");
        }

        /**
         * A null side is stored as an empty string.
         */
        public static Context note(int note, int power, String side) {
            return new Context("note", note, power, side == null ? "" : side);
        }

        public static Context audio() {
            return new Context("audio", -1, 0, "");
        }
    }

    /**
     * The counters rise for every outcome, while messages holds only the first eight ok or error
     * texts combined.
     */
    public static final class Result {
        public int executed;
        public int errors;
        public final List<String> messages = new ArrayList<String>();

        /**
         * Informational and skipped outcomes also come through here, so executed counts them too.
         */
        private void ok(String message) {
            executed++;
            if (messages.size() < 8) {
                messages.add(message);
            }
        }

        private void error(String message) {
            errors++;
            if (messages.size() < 8) {
                messages.add("ERROR " + message);
            }
        }
    }
}
