/*
 * Finds a lever or button near the Sol orb, flips or presses it by writing the block state
 * directly, and records each action in a static newest-first list capped at 32 entries.
 * activateNearest scans a cube around the orb. activateRemembered searches the list by text and
 * acts again on the stored position. Both end in activate, which also writes the event to the
 * mod's archive. Clock-face entries share the list so that recentMemory shows them, but they are
 * never activation targets. All list access synchronizes on the list itself.
 */
package com.brisalio.redstone;

import com.brisalio.BrisaLioMod;
import com.brisalio.entity.EntitySolOrb;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.block.Block;
import net.minecraft.block.BlockButton;
import net.minecraft.block.BlockButtonWood;
import net.minecraft.block.BlockLever;
import net.minecraft.block.state.IBlockState;
import net.minecraft.command.CommandException;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

/**
 * Lets Sol flip the lever or press the button nearest to it, and do it again later from memory.
 * The memory is shared by every instance (commands make a new controller each time) and keeps
 * only the most recent actions.
 */
public class RedstoneInteractionController {
    /**
     * remember drops the oldest entries once more than 32 are held.
     */
    private static final int MAX_MEMORY = 32;
    /**
     * A radius of 0 or less uses 6.
     */
    private static final int DEFAULT_RADIUS = 6;
    /**
     * Larger radii are capped at 12, so one scan reads at most 25 × 25 × 25 = 15625 positions.
     */
    private static final int MAX_RADIUS = 12;
    /**
     * Press times in ticks before the scheduled release: stone 20 (1.0 s), wood 30 (1.5 s), as
     * describe reports.
     */
    private static final int STONE_BUTTON_TICKS = 20;
    private static final int WOODEN_BUTTON_TICKS = 30;

    private static final String LEVER = "lever";
    private static final String BUTTON = "button";
    private static final String CLOCK_FACE = "clock_face";

    /** Newest first. Guarded by itself. */
    private static final LinkedList<Memory> MEMORY = new LinkedList<Memory>();

    public InteractionResult activateNearest(EntityPlayerMP player, EntitySolOrb orb, int radius) throws CommandException {
        // field_70128_L marks a dead entity, so a removed orb fails here before any scan.
        if (orb == null || orb.field_70128_L) {
            throw new CommandException("No Sol orb found. Use /sol summon first.");
        }
        int range = radius <= 0 ? DEFAULT_RADIUS : Math.min(radius, MAX_RADIUS);
        World world = orb.field_70170_p;
        BlockPos center = orb.func_180425_c();

        BlockPos nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (int dy = -range; dy <= range; dy++) {
            for (int dz = -range; dz <= range; dz++) {
                for (int dx = -range; dx <= range; dx++) {
                    BlockPos pos = center.func_177982_a(dx, dy, dz);
                    // Unloaded positions are skipped before their state is read, and only
                    // BlockLever or BlockButton blocks are candidates.
                    if (!world.func_175667_e(pos) || !isControl(world.func_180495_p(pos).func_177230_c())) {
                        continue;
                    }
                    // Squared distance, and the strict < keeps the first one found among ties. The
                    // loops run y, then z, then x from -range upward, so of two buttons at offsets
                    // (1,0,0) and (-1,0,0), both at 1.0, the one at (-1,0,0) wins.
                    double distance = center.func_177951_i(pos);
                    if (distance < nearestDistance) {
                        nearest = pos;
                        nearestDistance = distance;
                    }
                }
            }
        }

        if (nearest == null) {
            throw new CommandException("No lever or button within " + range + " blocks of Sol.");
        }
        return activate(player, orb, world, nearest, "activate_nearest", false);
    }

    public InteractionResult activateRemembered(EntityPlayerMP player, EntitySolOrb orb, String query) throws CommandException {
        // A null or blank query becomes an empty needle, which matches the newest lever or button
        // entry.
        String needle = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        Memory match = null;
        boolean anyControl = false;
        synchronized (MEMORY) {
            for (Memory memory : MEMORY) {
                // Clock-face entries have a null pos, so skipping them here also keeps searchText
                // from reading it.
                if (CLOCK_FACE.equals(memory.kind)) {
                    continue;
                }
                // Records that at least one control entry exists, so an empty memory and a failed
                // search give different errors.
                anyControl = true;
                // A case-insensitive substring test, newest entry first. A lever at 10, 64, -3 is
                // found by "lever", "10 64 -3" or "10,64,-3".
                if (needle.isEmpty() || memory.searchText().contains(needle)) {
                    match = memory;
                    break;
                }
            }
        }
        if (match == null) {
            if (!anyControl) {
                throw new CommandException("No lever or button remembered yet.");
            }
            // query is not null here, because a null query matches any control entry. '%' is
            // stripped because the message is used as a translation key, where % starts a format
            // argument.
            throw new CommandException("No remembered lever or button matches \"" + query.trim().replace("%", "") + "\".");
        }

        // Without an orb, the player's world is used to check the stored position.
        World world = orb != null ? orb.field_70170_p : player.field_70170_p;
        String what = "The remembered " + match.blockName + " at " + formatPos(match.pos);
        // The entry's dimension must equal the current world's, because the stored pos means
        // nothing in another dimension.
        if (world.field_73011_w.getDimension() != match.dimension) {
            throw new CommandException(what + " is in another dimension.");
        }
        if (!world.func_175667_e(match.pos)) {
            throw new CommandException(what + " is not loaded.");
        }
        // The block may have been broken or replaced since it was remembered. activate then works
        // from the current block's type, not the remembered kind.
        if (!isControl(world.func_180495_p(match.pos).func_177230_c())) {
            throw new CommandException(what + " is no longer a lever or button.");
        }
        // activate adds a new entry at the front, and the older entry for the same block stays
        // until it ages out.
        return activate(player, orb, world, match.pos, "activate_remembered", true);
    }

    /**
     * Returns up to limit lines, newest first, with clock faces included; a limit of 0 or less
     * gives an empty list.
     */
    public List<String> recentMemory(int limit) {
        List<String> lines = new ArrayList<String>();
        synchronized (MEMORY) {
            for (Memory memory : MEMORY) {
                if (lines.size() >= limit) {
                    break;
                }
                lines.add(memory.line);
            }
        }
        return lines;
    }

    /**
     * Stores only a log line, with a null pos and dimension 0, which is why activateRemembered
     * skips this kind.
     */
    public void rememberClockFace(EntityPlayerMP player, EntitySolOrb orb, String value, String mask) {
        remember(new Memory(CLOCK_FACE, "", null, 0,
                "showed clock face " + value + " (" + mask + "), for " + player.func_70005_c_()));
    }

    /**
     * Callers have already checked that pos holds a lever or button, so the else branch treats
     * every non-lever as a BlockButton.
     */
    private InteractionResult activate(EntityPlayerMP player, @Nullable EntitySolOrb orb, World world, BlockPos pos,
            String action, boolean remembered) throws CommandException {
        IBlockState state = world.func_180495_p(pos);
        Block block = state.func_177230_c();
        String blockName = blockName(block);
        InteractionResult result;

        if (block instanceof BlockLever) {
            // Reads POWERED and inverts it. Flag 3 on the write updates neighbours and sends the
            // change to clients.
            boolean powered = !state.func_177229_b(BlockLever.field_176359_b);
            IBlockState updated = state.func_177226_a(BlockLever.field_176359_b, powered);
            world.func_180501_a(pos, updated, 3);
            // Neighbours of the lever and of each of its six adjacent positions are notified, so
            // redstone next to the block it is mounted on also sees the change.
            notifyNeighbors(world, pos, block);
            result = new InteractionResult(LEVER, blockName, pos, powered ? "on" : "off", 0, remembered);
        } else {
            // A button that is already down is refused, not pressed again, so its running release
            // timer is left alone.
            if (state.func_177229_b(BlockButton.field_176584_b)) {
                throw new CommandException("The " + blockName + " at " + formatPos(pos) + " is already pressed.");
            }
            int pressTicks = block instanceof BlockButtonWood ? WOODEN_BUTTON_TICKS : STONE_BUTTON_TICKS;
            IBlockState pressed = state.func_177226_a(BlockButton.field_176584_b, Boolean.TRUE);
            world.func_180501_a(pos, pressed, 3);
            notifyNeighbors(world, pos, block);
            // The scheduled tick lets the button block's own update release it after pressTicks.
            world.func_175684_a(pos, block, pressTicks);
            result = new InteractionResult(BUTTON, blockName, pos, "pressed", pressTicks, remembered);
        }

        // For example: "flipped minecraft:lever at 3, 64, -2 to on, for Player", or "pressed
        // minecraft:stone_button at 3, 64, -2, for Player".
        String line = (LEVER.equals(result.kind)
                ? "flipped " + blockName + " at " + formatPos(pos) + " to " + result.state
                : "pressed " + blockName + " at " + formatPos(pos))
                + ", for " + player.func_70005_c_();
        remember(new Memory(result.kind, blockName, pos, world.field_73011_w.getDimension(), line));
        // The archive gets the action name from the caller ("activate_nearest" or
        // "activate_remembered"), the state text and the position.
        BrisaLioMod.archive.recordRedstoneEvent(player, orb, action, blockName, result.state, pos);
        return result;
    }

    /**
     * addFirst and trimming from the end keep the list newest-first and at most MAX_MEMORY long.
     */
    private static void remember(Memory memory) {
        synchronized (MEMORY) {
            MEMORY.addFirst(memory);
            while (MEMORY.size() > MAX_MEMORY) {
                MEMORY.removeLast();
            }
        }
    }

    private static boolean isControl(Block block) {
        return block instanceof BlockLever || block instanceof BlockButton;
    }

    private static void notifyNeighbors(World world, BlockPos pos, Block block) {
        world.func_175685_c(pos, block, false);
        for (EnumFacing facing : EnumFacing.values()) {
            world.func_175685_c(pos.func_177972_a(facing), block, false);
        }
    }

    private static String blockName(Block block) {
        // The block's registry name, such as minecraft:lever, or "unknown" when the registry has
        // none.
        ResourceLocation name = Block.field_149771_c.func_177774_c(block);
        return name == null ? "unknown" : name.toString();
    }

    private static String formatPos(BlockPos pos) {
        return pos.func_177958_n() + ", " + pos.func_177956_o() + ", " + pos.func_177952_p();
    }

    private static final class Memory {
        private final String kind;
        private final String blockName;
        private final BlockPos pos;
        private final int dimension;
        private final String line;

        private Memory(String kind, String blockName, @Nullable BlockPos pos, int dimension, String line) {
            this.kind = kind;
            this.blockName = blockName;
            this.pos = pos;
            this.dimension = dimension;
            this.line = line;
        }

        /**
         * Joins the log line, the kind and the position both space-separated and comma-separated,
         * all lowercased. pos must not be null, so only lever and button entries may call this.
         */
        private String searchText() {
            return (line + " " + kind + " " + pos.func_177958_n() + " " + pos.func_177956_o() + " " + pos.func_177952_p()
                    + " " + pos.func_177958_n() + "," + pos.func_177956_o() + "," + pos.func_177952_p())
                    .toLowerCase(Locale.ROOT);
        }
    }

    /**
     * Outcome returned to the caller. releaseTicks is 0 for levers, and state is "on", "off" or
     * "pressed".
     */
    public static final class InteractionResult {
        private final String kind;
        private final String blockName;
        private final BlockPos pos;
        private final String state;
        private final int releaseTicks;
        private final boolean remembered;

        private InteractionResult(String kind, String blockName, BlockPos pos, String state, int releaseTicks,
                boolean remembered) {
            this.kind = kind;
            this.blockName = blockName;
            this.pos = pos;
            this.state = state;
            this.releaseTicks = releaseTicks;
            this.remembered = remembered;
        }

        public String describe() {
            String what = (remembered ? "the remembered " : "") + blockName + " at " + formatPos(pos);
            if (LEVER.equals(kind)) {
                return "Flipped " + what + ": now " + state + ".";
            }
            // Ticks are shown as seconds with one decimal: 30 ticks gives "it releases in 1.5s."
            return "Pressed " + what + "; it releases in "
                    + String.format(Locale.ROOT, "%.1f", releaseTicks / 20.0D) + "s.";
        }
    }
}
