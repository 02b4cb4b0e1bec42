/*
 * Block item for the Syzygy console: stacks are capped at 16 through func_77625_d, it sits in the
 * crafting tab, shows a fixed three-line tooltip and is also listed in one extra creative tab.
 */
package com.brisalio.block;

import com.brisalio.item.SolCreativeTabs;

import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.item.ItemBlock;
import net.minecraft.item.ItemStack;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;

public class ItemBlockSyzygyConsole extends ItemBlock {
    public ItemBlockSyzygyConsole(Block block) {
        super(block);
        func_77625_d(16);
        func_77637_a(SolCreativeTabs.CRAFTABLES);
    }

    /**
     * Appends the same three lines on every call, whatever the stack, world or flag; the first is
     * dark purple, the other two gray.
     */
    public void func_77624_a(ItemStack stack, World worldIn, List<String> tooltip, ITooltipFlag flagIn) {
        tooltip.add(TextFormatting.DARK_PURPLE + "Jukebox. Terminal. Command block. Apology pending.");
        tooltip.add(TextFormatting.GRAY + "Music clocks the redstone bus; BrisaLio interprets.");
        tooltip.add(TextFormatting.GRAY + "All six faces can act as Syzygy GPIO.");
    }

    /**
     * Also accepts CreativeTabs.field_78028_d, on top of any tab the superclass accepts.
     */
    @Override
    public boolean func_194125_a(CreativeTabs targetTab) {
        return targetTab == CreativeTabs.field_78028_d || super.func_194125_a(targetTab);
    }
}
