// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.creativetab;

import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.NonNullList;
import net.minecraftforge.fml.common.registry.ForgeRegistries;

public abstract class CreativeTabs {
    public static final CreativeTabs field_78028_d = new CreativeTabs("redstone") {
        @Override public ItemStack func_78016_d() { return ItemStack.field_190927_a; }
    };

    private final String label;

    public CreativeTabs(String label) {
        this.label = label;
    }

    public String func_78013_b() { return label; }

    public abstract ItemStack func_78016_d();

    /** Lists every registered item that shows itself on this tab. */
    public void func_78018_a(NonNullList<ItemStack> items) {
        for (Item item : ForgeRegistries.ITEMS.getValuesCollection()) {
            if (item.func_194125_a(this)) items.add(new ItemStack(item));
        }
    }
}
