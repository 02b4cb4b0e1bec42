// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.tileentity;

import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemStack;

public class TileEntityChest extends TileEntity implements IInventory {
    private final ItemStack[] items = new ItemStack[27];
    private String customName;

    public TileEntityChest() {
        java.util.Arrays.fill(items, ItemStack.field_190927_a);
    }

    public void func_190575_a(String name) { this.customName = name; }

    // The custom name, else the container's own.
    public String func_70005_c_() { return customName == null ? "container.chest" : customName; }

    @Override
    public int func_70302_i_() { return items.length; }

    @Override
    public ItemStack func_70301_a(int slot) { return items[slot]; }

    /**
     * Unlike the game's chest, this sets no stack-size cap and no dirty mark.
     */
    @Override
    public void func_70299_a(int slot, ItemStack stack) { items[slot] = stack; }
}
