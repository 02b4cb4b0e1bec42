// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;

public abstract class Container {
    public List<Slot> field_75151_b = new ArrayList<Slot>();

    protected Slot func_75146_a(Slot slot) {
        field_75151_b.add(slot);
        return slot;
    }

    public abstract boolean func_75145_c(EntityPlayer player);

    public void func_75134_a(EntityPlayer player) {}

    /**
     * Always empty here, where the game's default returns the stack in that slot.
     */
    public ItemStack func_82846_b(EntityPlayer player, int index) { return ItemStack.field_190927_a; }

    /** Moves the stack into slots [start, end): first onto equal stacks, then into empty slots. */
    protected boolean func_75135_a(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.func_190926_b(); pass++) {
            for (int n = 0; n < end - start && !stack.func_190926_b(); n++) {
                Slot slot = field_75151_b.get(reverse ? end - 1 - n : start + n);
                ItemStack existing = slot.func_75211_c();
                if (pass == 0 && !existing.func_190926_b() && ItemStack.func_179545_c(existing, stack) && ItemStack.func_77970_a(existing, stack)) {
                    int take = Math.min(stack.func_190916_E(), existing.func_77976_d() - existing.func_190916_E());
                    if (take > 0) {
                        existing.func_190917_f(take);
                        stack.func_190918_g(take);
                        moved = true;
                    }
                } else if (pass == 1 && existing.func_190926_b()) {
                    ItemStack placed = stack.func_77946_l();
                    int take = Math.min(stack.func_190916_E(), stack.func_77976_d());
                    placed.func_190920_e(take);
                    slot.func_75215_d(placed);
                    stack.func_190918_g(take);
                    moved = true;
                }
            }
        }
        return moved;
    }
}
