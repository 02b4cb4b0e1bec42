// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.init;

import net.minecraft.item.Item;
import net.minecraft.item.ItemBlock;
import net.minecraft.item.ItemRecord;
import net.minecraftforge.fml.common.registry.ForgeRegistries;

/** The vanilla items BrisaLio names (and an item for each placeable vanilla block), under the game's ids and numeric ids. */
public class Items {
    public static final Item field_190931_a = register(0, "air", new Item());
    /**
     * Redstone, the eye of ender, the comparator and the books are plain items here, so using them
     * places or does nothing special, unlike the game's own item classes, and the nether star
     * shows no glint.
     */
    public static final Item field_151137_ax = register(331, "redstone", new Item());
    public static final Item field_151122_aG = register(340, "book", new Item());
    public static final Item field_151113_aN = register(347, "clock", new Item());
    public static final Item field_151061_bv = register(381, "ender_eye", new Item());
    public static final Item field_151099_bA = register(386, "writable_book", new Item().func_77625_d(1));
    public static final Item field_151164_bB = register(387, "written_book", new Item().func_77625_d(16));
    public static final Item field_151156_bN = register(399, "nether_star", new Item());
    public static final Item field_151134_bR = register(403, "enchanted_book", new Item().func_77625_d(1));
    public static final Item field_151132_bS = register(404, "comparator", new Item());
    public static final Item field_151096_cd = register(2256, "record_13", new ItemRecord("13", SoundEvents.record("13")));
    public static final Item field_151093_ce = register(2257, "record_cat", new ItemRecord("cat", SoundEvents.record("cat")));
    public static final Item field_151094_cf = register(2258, "record_blocks", new ItemRecord("blocks", SoundEvents.record("blocks")));
    public static final Item field_151091_cg = register(2259, "record_chirp", new ItemRecord("chirp", SoundEvents.record("chirp")));
    public static final Item field_151092_ch = register(2260, "record_far", new ItemRecord("far", SoundEvents.record("far")));
    public static final Item field_151089_ci = register(2261, "record_mall", new ItemRecord("mall", SoundEvents.record("mall")));
    public static final Item field_151090_cj = register(2262, "record_mellohi", new ItemRecord("mellohi", SoundEvents.record("mellohi")));
    public static final Item field_151087_ck = register(2263, "record_stal", new ItemRecord("stal", SoundEvents.record("stal")));
    public static final Item field_151088_cl = register(2264, "record_strad", new ItemRecord("strad", SoundEvents.record("strad")));
    public static final Item field_151085_cm = register(2265, "record_ward", new ItemRecord("ward", SoundEvents.record("ward")));
    public static final Item field_151086_cn = register(2266, "record_11", new ItemRecord("11", SoundEvents.record("11")));
    public static final Item field_151084_co = register(2267, "record_wait", new ItemRecord("wait", SoundEvents.record("wait")));

    static {
        // Each block item is a plain ItemBlock, where the game uses subclasses for stone, dirt,
        // planks, wool, stained glass, slabs, walls and pistons that keep the variant.
        register(1, "stone", new ItemBlock(Blocks.field_150348_b));
        register(2, "grass", new ItemBlock(Blocks.field_150349_c));
        register(3, "dirt", new ItemBlock(Blocks.field_150346_d));
        register(4, "cobblestone", new ItemBlock(Blocks.field_150347_e));
        register(5, "planks", new ItemBlock(Blocks.field_150344_f));
        register(7, "bedrock", new ItemBlock(Blocks.field_150357_h));
        register(20, "glass", new ItemBlock(Blocks.field_150359_w));
        register(25, "noteblock", new ItemBlock(Blocks.field_150323_B));
        register(29, "sticky_piston", new ItemBlock(Blocks.field_150320_F));
        register(33, "piston", new ItemBlock(Blocks.field_150331_J));
        register(35, "wool", new ItemBlock(Blocks.field_150325_L));
        register(44, "stone_slab", new ItemBlock(Blocks.field_150333_U));
        register(46, "tnt", new ItemBlock(Blocks.field_150335_W));
        register(48, "mossy_cobblestone", new ItemBlock(Blocks.field_150341_Y));
        register(49, "obsidian", new ItemBlock(Blocks.field_150343_Z));
        register(50, "torch", new ItemBlock(Blocks.field_150478_aa));
        register(54, "chest", new ItemBlock(Blocks.field_150486_ae));
        register(69, "lever", new ItemBlock(Blocks.field_150442_at));
        register(76, "redstone_torch", new ItemBlock(Blocks.field_150429_aA));
        register(77, "stone_button", new ItemBlock(Blocks.field_150430_aB));
        register(81, "cactus", new ItemBlock(Blocks.field_150434_aF));
        register(84, "jukebox", new ItemBlock(Blocks.field_150421_aI));
        register(85, "fence", new ItemBlock(Blocks.field_180407_aO));
        register(89, "glowstone", new ItemBlock(Blocks.field_150426_aN));
        register(95, "stained_glass", new ItemBlock(Blocks.field_150399_cn));
        register(98, "stonebrick", new ItemBlock(Blocks.field_150417_aV));
        register(101, "iron_bars", new ItemBlock(Blocks.field_150411_aY));
        register(123, "redstone_lamp", new ItemBlock(Blocks.field_150379_bu));
        register(126, "wooden_slab", new ItemBlock(Blocks.field_150376_bR));
        register(137, "command_block", new ItemBlock(Blocks.field_150483_bI));
        register(139, "cobblestone_wall", new ItemBlock(Blocks.field_150463_bK));
        register(143, "wooden_button", new ItemBlock(Blocks.field_150471_bO));
        register(151, "daylight_detector", new ItemBlock(Blocks.field_150453_bW));
        register(155, "quartz_block", new ItemBlock(Blocks.field_150371_ca));
        register(210, "repeating_command_block", new ItemBlock(Blocks.field_185776_dc));
        register(211, "chain_command_block", new ItemBlock(Blocks.field_185777_dd));
    }

    private static Item register(int id, String name, Item item) {
        item.setRegistryName("minecraft", name);
        ForgeRegistries.ITEMS.register(item);
        Item.assignId(item, id);
        return item;
    }
}
