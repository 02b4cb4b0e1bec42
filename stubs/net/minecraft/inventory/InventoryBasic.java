// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.inventory;

import java.util.Arrays;

import net.minecraft.item.ItemStack;

public class InventoryBasic implements IInventory {
    private final String title;
    private final ItemStack[] items;

    public InventoryBasic(String title, boolean customName, int size) {
        this.title = title;
        this.items = new ItemStack[size];
        Arrays.fill(items, ItemStack.field_190927_a);
    }

    @Override
    public int func_70302_i_() { return items.length; }

    @Override
    public ItemStack func_70301_a(int slot) { return slot >= 0 && slot < items.length ? items[slot] : ItemStack.field_190927_a; }

    @Override
    public void func_70299_a(int slot, ItemStack stack) { items[slot] = stack == null ? ItemStack.field_190927_a : stack; }

    public int func_70297_j_() { return 64; }

    /**
     * Does nothing here, while the game's version notifies the inventory's change listeners.
     */
    public void func_70296_d() {}
}
