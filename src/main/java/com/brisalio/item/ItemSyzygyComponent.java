/*
 * Crafting component item that stacks to 64, shows uncommon rarity and carries one dark aqua
 * tooltip line with the text given to its constructor.
 */
package com.brisalio.item;

import java.util.List;

import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.item.EnumRarity;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;

public class ItemSyzygyComponent extends Item {
    private final String tooltip;
    public ItemSyzygyComponent(String tooltip){
        this.tooltip = tooltip;
        func_77625_d(64);
        func_77637_a(SolCreativeTabs.CRAFTABLES);
    }
    @Override public EnumRarity func_77613_e(ItemStack stack){ return EnumRarity.UNCOMMON; }
    /**
     * Adds the same single line every time the tooltip is built, whether or not the
     * advanced-tooltip flag is set.
     */
    @Override public void func_77624_a(ItemStack stack, World worldIn, List<String> tooltipOut, ITooltipFlag flagIn){
        tooltipOut.add(TextFormatting.DARK_AQUA + tooltip);
    }
}
