// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.entity.player;

import java.util.Arrays;

import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemStack;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextComponentString;

public class InventoryPlayer implements IInventory {
    public final ItemStack[] field_70462_a = new ItemStack[36];
    public int field_70461_c;
    public EntityPlayer field_70458_d;

    public InventoryPlayer(EntityPlayer player) {
        this.field_70458_d = player;
        Arrays.fill(field_70462_a, ItemStack.field_190927_a);
    }

    public ItemStack func_70448_g() { return field_70462_a[field_70461_c]; }

    /**
     * Gives 36 here, since only the main slots exist, while the game's player inventory also
     * counts four armor slots and one off-hand slot, 41 in all.
     */
    @Override
    public int func_70302_i_() { return field_70462_a.length; }

    @Override
    public ItemStack func_70301_a(int slot) { return slot >= 0 && slot < field_70462_a.length ? field_70462_a[slot] : ItemStack.field_190927_a; }

    @Override
    public void func_70299_a(int slot, ItemStack stack) { field_70462_a[slot] = stack == null ? ItemStack.field_190927_a : stack; }

    public ITextComponent func_145748_c_() { return new TextComponentString("Inventory"); }

    /** Adds the stack onto equal stacks, then into empty slots; false when some of it did not fit. */
    public boolean func_70441_a(ItemStack stack) {
        for (int pass = 0; pass < 2 && !stack.func_190926_b(); pass++) {
            for (int i = 0; i < field_70462_a.length && !stack.func_190926_b(); i++) {
                ItemStack existing = field_70462_a[i];
                if (pass == 0 && !existing.func_190926_b() && ItemStack.func_179545_c(existing, stack) && ItemStack.func_77970_a(existing, stack)) {
                    int take = Math.min(stack.func_190916_E(), existing.func_77976_d() - existing.func_190916_E());
                    existing.func_190917_f(take);
                    stack.func_190918_g(take);
                } else if (pass == 1 && existing.func_190926_b()) {
                    // Puts the whole rest into one slot even past its max stack size, where the
                    // game caps each slot.
                    field_70462_a[i] = stack.func_77946_l();
                    stack.func_190920_e(0);
                }
            }
        }
        // True only when all of it fit, while the game returns true once any part went in.
        return stack.func_190926_b();
    }
}
