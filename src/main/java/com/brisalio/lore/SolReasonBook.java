/*
 * Builds and reads "reason books": written books that carry a Sol design, either as a blueprint
 * reference string or as a list of blocks stored relative to an origin, together with a prompt,
 * names and an explanation. create writes the readable pages, the tagged fields and the lore, and
 * then seals the fields with a SHA-256 checksum. read accepts only books whose flag and version
 * match and whose checksum still matches, validates every block, and returns a ReasonDesign.
 * Calling at(origin) on that design turns it into a SolGeneratedStructurePlan. The remaining
 * helpers let callers find a held book, key it in an inventory and tell whether a chat message
 * asks for a replay.
 */
package com.brisalio.lore;

import com.brisalio.SolConfig;
import com.brisalio.structure.BlockSnapshot;
import com.brisalio.structure.SolGeneratedStructurePlan;
import com.brisalio.structure.TargetPlacement;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.Set;

import net.minecraft.block.Block;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.Items;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.nbt.NBTTagString;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.common.util.Constants;
import net.minecraftforge.fml.common.registry.ForgeRegistries;

public final class SolReasonBook {
    /**
     * isReasonBook accepts only books whose version tag equals this value, so changing it makes
     * existing books unreadable by read.
     */
    public static final int FORMAT_VERSION = 1;
    private static final String REASON_TAG = "SolReasonBook";
    private static final String VERSION_TAG = "SolReasonVersion";
    private static final String PROMPT_TAG = "SolReusablePrompt";
    private static final String DESIGN_TAG = "SolDesignName";
    private static final String DISPLAY_TAG = "SolDesignDisplayName";
    private static final String MEMORY_TAG = "SolDesignMemory";
    private static final String BLUEPRINT_TAG = "SolBlueprintReference";
    private static final String TEMPORARY_TAG = "SolReplayTemporary";
    private static final String BLOCKS_TAG = "SolEncodedBlocks";
    private static final String CHECKSUM_TAG = "SolReasonChecksum";

    private SolReasonBook() {
    }

    /**
     * Either the blueprint reference or the block list carries the design. A non-empty trimmed
     * reference stores an empty block list and shows the reference in the text and lore. An empty
     * reference encodes the snapshots relative to origin, so snapshots and origin are needed only
     * in that case.
     */
    public static ItemStack create(
        String title, String explanation, String reusablePrompt, String designName,
        String displayName, String blueprintReference, boolean temporary,
        BlockPos origin, List<BlockSnapshot> snapshots
    ) {
        // clean trims its input and returns the fallback for null or blank input. The display name
        // is resolved first because the prompt's fallback includes it: a blank prompt with display
        // "Tower" becomes "Sol, rebuild Tower from this reason book."
        String safeDisplay = clean(displayName, "Sol structure");
        String safePrompt = clean(reusablePrompt, "Sol, rebuild " + safeDisplay + " from this reason book.");
        String safeExplanation = clean(explanation, "Sol retained the reason, but not the sentence that carried it.");
        // Trimmed without a fallback, because an empty reference is what selects the encoded-block
        // form.
        String reference = blueprintReference == null ? "" : blueprintReference.trim();
        StringBuilder readable = new StringBuilder();
        readable.append(safeExplanation);
        readable.append("\n\nREUSABLE SOL PROMPT\n").append(safePrompt);
        readable.append("\n\nHand this book to Sol, place it in Sol's inventory, or hold it and ask Sol "
            + "to rebuild this reason book.");
        if (!reference.isEmpty()) {
            readable.append("\n\nSchematic reference: ").append(reference);
        } else {
            readable.append("\n\nEncoded block plan:\n").append(blockSummary(origin, snapshots));
        }

        ItemStack stack = SolBookUtil.createWrittenBook(title, "Sol", readable.toString());
        NBTTagCompound tag = stack.func_77978_p();
        tag.func_74757_a(REASON_TAG, true);
        tag.func_74768_a(VERSION_TAG, FORMAT_VERSION);
        tag.func_74778_a(PROMPT_TAG, safePrompt);
        tag.func_74778_a(DESIGN_TAG, clean(designName, "reason_book_design"));
        tag.func_74778_a(DISPLAY_TAG, safeDisplay);
        tag.func_74778_a(MEMORY_TAG, safeExplanation);
        tag.func_74778_a(BLUEPRINT_TAG, reference);
        tag.func_74757_a(TEMPORARY_TAG, temporary);
        tag.func_74782_a(BLOCKS_TAG, reference.isEmpty()
            ? encodedBlocks(origin, snapshots) : new NBTTagList());

        // Reuses an existing display compound on the tag when there is one, so only its Lore entry
        // is replaced.
        NBTTagCompound display = tag.func_150297_b("display", Constants.NBT.TAG_COMPOUND)
            ? tag.func_74775_l("display") : new NBTTagCompound();
        NBTTagList lore = new NBTTagList();
        lore.func_74742_a(new NBTTagString("Reusable Sol reason book"));
        // Counts every snapshot, including any that encodedBlocks skips because its block has no
        // registry name.
        lore.func_74742_a(new NBTTagString(reference.isEmpty()
            ? snapshots.size() + " encoded blocks" : "Reference: " + reference));
        lore.func_74742_a(new NBTTagString("Insert into Sol to rebuild nearby"));
        display.func_74782_a("Lore", lore);
        tag.func_74782_a("display", display);
        // The checksum must be computed after every hashed field is set. It covers the version,
        // prompt, design and display names, explanation, reference, temporary flag and block list,
        // but not the title, pages or lore, so changing those leaves the book readable.
        tag.func_74778_a(CHECKSUM_TAG, checksum(tag));
        stack.func_77982_d(tag);
        return stack;
    }

    /**
     * Checks only the item type, the presence of a tag, the reason flag and the format version.
     * The checksum is verified separately, in read.
     */
    public static boolean isReasonBook(ItemStack stack) {
        if (stack == null || stack.func_190926_b() || stack.func_77973_b() != Items.field_151164_bB
            || !stack.func_77942_o()) {
            return false;
        }
        NBTTagCompound tag = stack.func_77978_p();
        return tag.func_74767_n(REASON_TAG) && tag.func_74762_e(VERSION_TAG) == FORMAT_VERSION;
    }

    /**
     * Also accepts books without the design tags whose author is "sol" in any case and whose
     * lowercased title starts with "why " or contains one of the listed words. For example, "Why
     * Sol Rebuilt Tower", the title that at() produces, matches.
     */
    public static boolean isReasonLikeBook(ItemStack stack) {
        if (isReasonBook(stack)) {
            return true;
        }
        if (stack == null || stack.func_190926_b() || stack.func_77973_b() != Items.field_151164_bB
            || !stack.func_77942_o()) {
            return false;
        }
        NBTTagCompound tag = stack.func_77978_p();
        String author = tag.func_74779_i("author");
        String title = tag.func_74779_i("title").toLowerCase(Locale.ROOT);
        return "sol".equalsIgnoreCase(author)
            && (title.startsWith("why ") || title.contains("reason") || title.contains("mutation")
                || title.contains("diagnostic") || title.contains("waypoint")
                || title.contains("scaffolding"));
    }

    /**
     * Needs one word from each group, matched as substrings of the lowercased message. "please
     * rebuild this book" is true, "rebuild the wall" is false, and a null message is false.
     * "reconstruct" counts as an action because it contains "construct".
     */
    public static boolean isReplayRequest(String message) {
        String text = message == null ? "" : message.toLowerCase(Locale.ROOT);
        boolean book = text.contains("book") || text.contains("reason")
            || text.contains("design");
        boolean action = text.contains("rebuild") || text.contains("replay")
            || text.contains("repeat") || text.contains("materialize")
            || text.contains("construct") || text.contains("build this")
            || text.contains("use this");
        return book && action;
    }

    /**
     * The main hand is checked before the off hand. When neither holds a reason book, the empty
     * stack constant is returned instead of null.
     */
    public static ItemStack heldReasonBook(EntityPlayerMP player) {
        ItemStack main = player.func_184614_ca();
        if (isReasonBook(main)) {
            return main;
        }
        ItemStack off = player.func_184592_cb();
        return isReasonBook(off) ? off : ItemStack.field_190927_a;
    }

    public static String inventoryKey(ItemStack stack) {
        if (!isReasonBook(stack)) {
            return "";
        }
        NBTTagCompound tag = stack.func_77978_p();
        String value = tag.func_74779_i(CHECKSUM_TAG);
        // Books whose hashed fields are identical share a checksum and therefore a key. The
        // design-name-plus-stack-name form is used only when no checksum is stored.
        return value.isEmpty() ? tag.func_74779_i(DESIGN_TAG) + ":" + stack.func_82833_r() : value;
    }

    public static String reusablePrompt(ItemStack stack) {
        return isReasonBook(stack)
            ? stack.func_77978_p().func_74779_i(PROMPT_TAG) : "";
    }

    /**
     * Each failure throws IllegalArgumentException with a message meant for the player. The
     * checksum is compared before any field is trusted, so an edited block list or prompt is
     * rejected as a whole.
     */
    public static ReasonDesign read(ItemStack stack, SolConfig config) {
        if (!isReasonBook(stack)) {
            throw new IllegalArgumentException("That book does not contain a reusable Sol design.");
        }
        NBTTagCompound tag = stack.func_77978_p();
        if (!constantEquals(tag.func_74779_i(CHECKSUM_TAG), checksum(tag))) {
            throw new IllegalArgumentException("The reason book's encoded design no longer matches its checksum.");
        }
        String blueprint = tag.func_74779_i(BLUEPRINT_TAG).trim();
        Queue<TargetPlacement> relativeTargets = new ArrayDeque<TargetPlacement>();
        // Blocks are decoded only when there is no blueprint reference. Otherwise the design
        // carries an empty target queue and the reference instead.
        if (blueprint.isEmpty()) {
            NBTTagList blocks = tag.func_150295_c(BLOCKS_TAG, Constants.NBT.TAG_COMPOUND);
            // The block count must be at least 1 and at most config.maxGeneratedStructureBlocks.
            if (blocks.func_74745_c() == 0 || blocks.func_74745_c() > config.maxGeneratedStructureBlocks) {
                throw new IllegalArgumentException("The reason book's block count is outside the safe range.");
            }
            Set<BlockPos> positions = new HashSet<BlockPos>();
            for (int index = 0; index < blocks.func_74745_c(); index++) {
                NBTTagCompound blockTag = blocks.func_150305_b(index);
                int x = blockTag.func_74762_e("x");
                int y = blockTag.func_74762_e("y");
                int z = blockTag.func_74762_e("z");
                // Horizontal offsets must lie in -32..32 and height in 0 up to, but not including,
                // maxBlueprintHeight. With a height of 64, y = 64 is rejected.
                if (x < -32 || x > 32 || z < -32 || z > 32 || y < 0
                    || y >= config.maxBlueprintHeight) {
                    throw new IllegalArgumentException("The reason book contains an out-of-range block coordinate.");
                }
                BlockPos relative = new BlockPos(x, y, z);
                // Set.add returns false for a position already seen, so two entries for one spot
                // reject the whole book.
                if (!positions.add(relative)) {
                    throw new IllegalArgumentException("The reason book contains duplicate block coordinates.");
                }
                ResourceLocation blockId;
                try {
                    blockId = new ResourceLocation(blockTag.func_74779_i("block"));
                } catch (RuntimeException exception) {
                    throw new IllegalArgumentException("The reason book contains an invalid block id.");
                }
                // A block must pass the config allow check and also be present in the Forge block
                // registry.
                if (!config.isAllowedBlock(blockId)
                    || !ForgeRegistries.BLOCKS.containsKey(blockId)) {
                    throw new IllegalArgumentException("The reason book contains a disallowed block.");
                }
                Block block = ForgeRegistries.BLOCKS.getValue(blockId);
                int meta = blockTag.func_74762_e("meta");
                IBlockState state;
                // A meta value the block cannot convert falls back to the block's default state
                // instead of rejecting the book.
                try {
                    state = block.func_176203_a(meta);
                } catch (RuntimeException exception) {
                    state = block.func_176223_P();
                }
                relativeTargets.add(new TargetPlacement(relative, state));
            }
        }
        return new ReasonDesign(
            clean(tag.func_74779_i(DESIGN_TAG), "reason_book_design"),
            clean(tag.func_74779_i(DISPLAY_TAG), stack.func_82833_r()),
            clean(tag.func_74779_i(MEMORY_TAG), "Sol retained this design in a reason book."),
            clean(tag.func_74779_i(PROMPT_TAG), "Sol, rebuild this reason book."),
            blueprint, tag.func_74767_n(TEMPORARY_TAG), relativeTargets
        );
    }

    /**
     * Stores each snapshot's position minus origin, its registry id and its meta, and skips blocks
     * with no registry name. For example, a block at (105,64,200) with origin (100,60,200) is
     * stored as (5,4,0). Because read accepts only y from 0 up, blocks must sit at or above the
     * origin.
     */
    private static NBTTagList encodedBlocks(BlockPos origin, List<BlockSnapshot> snapshots) {
        NBTTagList blocks = new NBTTagList();
        for (BlockSnapshot snapshot : snapshots) {
            ResourceLocation blockId = snapshot.placedState
                .func_177230_c().getRegistryName();
            if (blockId == null) {
                continue;
            }
            BlockPos relative = snapshot.pos.func_177973_b(origin);
            NBTTagCompound block = new NBTTagCompound();
            block.func_74768_a("x", relative.func_177958_n());
            block.func_74768_a("y", relative.func_177956_o());
            block.func_74768_a("z", relative.func_177952_p());
            block.func_74778_a("block", blockId.toString());
            block.func_74768_a("meta", snapshot.placedState.func_177230_c()
                .func_176201_c(snapshot.placedState));
            blocks.func_74742_a(block);
        }
        return blocks;
    }

    /**
     * Produces the human-readable form of the same data, as entries like "minecraft:stone @ 5,4,0"
     * joined by "; ".
     */
    private static String blockSummary(BlockPos origin, List<BlockSnapshot> snapshots) {
        StringBuilder builder = new StringBuilder();
        for (BlockSnapshot snapshot : snapshots) {
            ResourceLocation blockId = snapshot.placedState
                .func_177230_c().getRegistryName();
            if (blockId == null) {
                continue;
            }
            BlockPos relative = snapshot.pos.func_177973_b(origin);
            if (builder.length() > 0) {
                builder.append("; ");
            }
            builder.append(blockId).append(" @ ").append(relative.func_177958_n()).append(',')
                .append(relative.func_177956_o()).append(',').append(relative.func_177952_p());
        }
        return builder.length() == 0 ? "No block payload was retained." : builder.toString();
    }

    // SHA-256 over the design fields and encoded blocks, used to detect edited books.
    private static String checksum(NBTTagCompound tag) {
        // Joins the fields with '|' and then appends "|x,y,z,id,meta" for each block in list
        // order, so reordering the blocks also changes the checksum.
        StringBuilder canonical = new StringBuilder();
        canonical.append(tag.func_74762_e(VERSION_TAG)).append('|')
            .append(tag.func_74779_i(PROMPT_TAG)).append('|')
            .append(tag.func_74779_i(DESIGN_TAG)).append('|')
            .append(tag.func_74779_i(DISPLAY_TAG)).append('|')
            .append(tag.func_74779_i(MEMORY_TAG)).append('|')
            .append(tag.func_74779_i(BLUEPRINT_TAG)).append('|')
            .append(tag.func_74767_n(TEMPORARY_TAG));
        NBTTagList blocks = tag.func_150295_c(BLOCKS_TAG, Constants.NBT.TAG_COMPOUND);
        for (int index = 0; index < blocks.func_74745_c(); index++) {
            NBTTagCompound block = blocks.func_150305_b(index);
            canonical.append('|')
                .append(block.func_74762_e("x")).append(',')
                .append(block.func_74762_e("y")).append(',')
                .append(block.func_74762_e("z")).append(',')
                .append(block.func_74779_i("block")).append(',')
                .append(block.func_74762_e("meta"));
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = digest.digest(canonical.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte value : bytes) {
                // Masking gives 0..255, so each byte becomes exactly two lowercase hex digits and
                // the result is always 64 characters.
                hex.append(String.format("%02x", value & 0xff));
            }
            return hex.toString();
        } catch (Exception exception) {
            throw new IllegalStateException("SHA-256 is unavailable", exception);
        }
    }

    /**
     * ORs together the XOR of every character pair, so the loop runs the full length whatever
     * position differs. A null input or a length mismatch returns false at once.
     */
    private static boolean constantEquals(String left, String right) {
        if (left == null || right == null || left.length() != right.length()) {
            return false;
        }
        int difference = 0;
        for (int index = 0; index < left.length(); index++) {
            difference |= left.charAt(index) ^ right.charAt(index);
        }
        return difference == 0;
    }

    private static String clean(String value, String fallback) {
        String text = value == null ? "" : value.trim();
        return text.isEmpty() ? fallback : text;
    }

    /**
     * The decoded result of read. The constructor copies the given queue into its own ArrayDeque,
     * and at() reads relativeTargets without consuming it.
     */
    public static final class ReasonDesign {
        public final String name;
        public final String displayName;
        public final String memory;
        public final String reusablePrompt;
        public final String blueprintReference;
        public final boolean temporary;
        public final Queue<TargetPlacement> relativeTargets;

        private ReasonDesign(
            String name, String displayName, String memory, String reusablePrompt,
            String blueprintReference, boolean temporary, Queue<TargetPlacement> relativeTargets
        ) {
            this.name = name;
            this.displayName = displayName;
            this.memory = memory;
            this.reusablePrompt = reusablePrompt;
            this.blueprintReference = blueprintReference;
            this.temporary = temporary;
            this.relativeTargets = new ArrayDeque<TargetPlacement>(relativeTargets);
        }

        /**
         * Builds a new queue of absolute targets on each call, adding origin to each relative
         * position. The plan id replaces each run of characters outside A-Z, a-z, 0-9, '_' and '-'
         * with one underscore, so "stone tower!" gives "generated:reason_book_stone_tower_".
         */
        public SolGeneratedStructurePlan at(BlockPos origin) {
            Queue<TargetPlacement> targets = new ArrayDeque<TargetPlacement>();
            for (TargetPlacement target : relativeTargets) {
                targets.add(new TargetPlacement(origin.func_177971_a(target.pos), target.state));
            }
            return new SolGeneratedStructurePlan(
                "generated:reason_book_" + name.replaceAll("[^A-Za-z0-9_-]+", "_"),
                displayName, origin, targets, "Why Sol Rebuilt " + displayName,
                memory, origin.func_177984_a(), reusablePrompt
            );
        }
    }
}
