// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.init;

import net.minecraft.block.Block;
import net.minecraft.block.BlockButtonStone;
import net.minecraft.block.BlockButtonWood;
import net.minecraft.block.BlockChest;
import net.minecraft.block.BlockJukebox;
import net.minecraft.block.BlockLever;
import net.minecraft.block.BlockNote;
import net.minecraft.block.BlockRedstoneWire;
import net.minecraft.block.BlockSimple;
import net.minecraft.block.material.Material;
import net.minecraftforge.fml.common.registry.ForgeRegistries;

/** The vanilla blocks BrisaLio names, under the game's ids and numeric ids. */
public class Blocks {
    /**
     * Apart from the note block, chest, wire, lever, buttons and jukebox, each block is a
     * BlockSimple with no behavior of its own, so pistons, tnt, cactus, torches, lamps, command
     * blocks and the daylight detector don't act as the game's blocks do.
     */
    public static final Block field_150350_a = register(0, "air", new BlockSimple(Material.field_151579_a, true));
    /**
     * Stone, grass, dirt, planks, glass, wool and the other solid blocks all share one material
     * here, where the game gives many of them their own, such as wood, glass or cloth.
     */
    public static final Block field_150348_b = register(1, "stone", new BlockSimple(Material.field_151576_e, false));
    public static final Block field_150349_c = register(2, "grass", new BlockSimple(Material.field_151576_e, false));
    public static final Block field_150346_d = register(3, "dirt", new BlockSimple(Material.field_151576_e, false));
    public static final Block field_150347_e = register(4, "cobblestone", new BlockSimple(Material.field_151576_e, false));
    public static final Block field_150344_f = register(5, "planks", new BlockSimple(Material.field_151576_e, false));
    public static final Block field_150357_h = register(7, "bedrock", new BlockSimple(Material.field_151576_e, false));
    /**
     * Flowing lava, lava and fire get the same material and flag as air here, where the game gives
     * each its own material.
     */
    public static final Block field_150356_k = register(10, "flowing_lava", new BlockSimple(Material.field_151579_a, true));
    public static final Block field_150353_l = register(11, "lava", new BlockSimple(Material.field_151579_a, true));
    public static final Block field_150359_w = register(20, "glass", new BlockSimple(Material.field_151576_e, false));
    public static final Block field_150323_B = register(25, "noteblock", new BlockNote());
    public static final Block field_150320_F = register(29, "sticky_piston", new BlockSimple(Material.field_151576_e, false));
    public static final Block field_150331_J = register(33, "piston", new BlockSimple(Material.field_151576_e, false));
    public static final Block field_150325_L = register(35, "wool", new BlockSimple(Material.field_151576_e, false));
    public static final Block field_180384_M = register(36, "piston_extension", new BlockSimple(Material.field_151576_e, false));
    public static final Block field_150333_U = register(44, "stone_slab", new BlockSimple(Material.field_151576_e, false));
    public static final Block field_150335_W = register(46, "tnt", new BlockSimple(Material.field_151576_e, false));
    public static final Block field_150341_Y = register(48, "mossy_cobblestone", new BlockSimple(Material.field_151576_e, false));
    public static final Block field_150343_Z = register(49, "obsidian", new BlockSimple(Material.field_151576_e, false));
    public static final Block field_150478_aa = register(50, "torch", new BlockSimple(Material.field_151594_q, false));
    public static final Block field_150480_ab = register(51, "fire", new BlockSimple(Material.field_151579_a, true));
    public static final Block field_150486_ae = register(54, "chest", new BlockChest());
    public static final Block field_150488_af = register(55, "redstone_wire", new BlockRedstoneWire());
    public static final Block field_150442_at = register(69, "lever", new BlockLever());
    public static final Block field_150437_az = register(75, "unlit_redstone_torch", new BlockSimple(Material.field_151594_q, false));
    public static final Block field_150429_aA = register(76, "redstone_torch", new BlockSimple(Material.field_151594_q, false));
    public static final Block field_150430_aB = register(77, "stone_button", new BlockButtonStone());
    public static final Block field_150434_aF = register(81, "cactus", new BlockSimple(Material.field_151576_e, false));
    public static final Block field_150421_aI = register(84, "jukebox", new BlockJukebox());
    public static final Block field_180407_aO = register(85, "fence", new BlockSimple(Material.field_151576_e, false));
    public static final Block field_150426_aN = register(89, "glowstone", new BlockSimple(Material.field_151576_e, false));
    public static final Block field_150399_cn = register(95, "stained_glass", new BlockSimple(Material.field_151576_e, false));
    public static final Block field_150417_aV = register(98, "stonebrick", new BlockSimple(Material.field_151576_e, false));
    public static final Block field_150411_aY = register(101, "iron_bars", new BlockSimple(Material.field_151576_e, false));
    public static final Block field_150379_bu = register(123, "redstone_lamp", new BlockSimple(Material.field_151576_e, false));
    public static final Block field_150374_bv = register(124, "lit_redstone_lamp", new BlockSimple(Material.field_151576_e, false));
    public static final Block field_150376_bR = register(126, "wooden_slab", new BlockSimple(Material.field_151576_e, false));
    public static final Block field_150483_bI = register(137, "command_block", new BlockSimple(Material.field_151576_e, false));
    public static final Block field_150463_bK = register(139, "cobblestone_wall", new BlockSimple(Material.field_151576_e, false));
    public static final Block field_150471_bO = register(143, "wooden_button", new BlockButtonWood());
    public static final Block field_150453_bW = register(151, "daylight_detector", new BlockSimple(Material.field_151576_e, false));
    public static final Block field_150371_ca = register(155, "quartz_block", new BlockSimple(Material.field_151576_e, false));
    public static final Block field_185776_dc = register(210, "repeating_command_block", new BlockSimple(Material.field_151576_e, false));
    public static final Block field_185777_dd = register(211, "chain_command_block", new BlockSimple(Material.field_151576_e, false));

    private static Block register(int id, String name, Block block) {
        block.setRegistryName("minecraft", name);
        ForgeRegistries.BLOCKS.register(block);
        Block.assignId(block, id);
        return block;
    }
}
