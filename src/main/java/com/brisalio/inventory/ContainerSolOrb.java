/*
 * Lays out the orb's 36 inventory slots, then the player's 27 main slots, then 9 hotbar slots, so
 * container indices 0–35 are orb slots and 36–71 are player slots. While the orb's world flag
 * field_72995_K is false, the constructor primes the reason-book inventory before the slots are
 * added. When that flag is false on close, the reason book is processed. Shift-moves carry stacks
 * between the orb region and the player region.
 */
package com.brisalio.inventory;

import com.brisalio.entity.EntitySolOrb;
import com.brisalio.util.PermissionUtil;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.InventoryBasic;
import net.minecraft.inventory.Slot;
import net.minecraft.item.ItemStack;

public class ContainerSolOrb extends Container {
    public static final int SOL_ROWS = 4;
    public static final int SOL_COLUMNS = 9;
    /**
     * 4 × 9 = 36; this count also splits the two regions in func_82846_b.
     */
    public static final int SOL_SLOTS = SOL_ROWS * SOL_COLUMNS;

    private final EntitySolOrb orb;

    public ContainerSolOrb(InventoryPlayer playerInventory, EntitySolOrb orb) {
        this.orb = orb;
        if (!orb.field_70170_p.field_72995_K) {
            orb.primeReasonBookInventory();
        }

        InventoryBasic solInventory = orb.getSolInventory();
        for (int row = 0; row < SOL_ROWS; row++) {
            for (int column = 0; column < SOL_COLUMNS; column++) {
                // Row 1, column 2 gives index 11 at x = 8 + 36 = 44, y = 18 + 18 = 36.
                func_75146_a(new Slot(solInventory, column + row * SOL_COLUMNS, 8 + column * 18, 18 + row * 18));
            }
        }

        // 18 + 4 × 18 + 14 = 104, leaving a 14-pixel gap below the orb grid.
        int playerInventoryY = 18 + SOL_ROWS * 18 + 14;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Adding 9 skips player indices 0–8, which the hotbar loop below uses.
                func_75146_a(new Slot(playerInventory, column + row * 9 + 9, 8 + column * 18, playerInventoryY + row * 18));
            }
        }
        // 104 + 58 = 162: three 18-pixel rows take 54, plus 4 pixels of spacing.
        int hotbarY = playerInventoryY + 58;
        for (int column = 0; column < 9; column++) {
            func_75146_a(new Slot(playerInventory, column, 8 + column * 18, hotbarY));
        }
    }

    @Override
    public void func_75134_a(EntityPlayer player) {
        super.func_75134_a(player);
        if (!player.field_70170_p.field_72995_K && player instanceof EntityPlayerMP) {
            orb.processReasonBookInventoryNow((EntityPlayerMP) player);
        }
    }

    @Override
    public boolean func_75145_c(EntityPlayer player) {
        // A missing orb, an orb with field_70128_L set, or a func_70068_e value above 64.0 refuses
        // access on either side.
        if (orb == null || orb.field_70128_L || player.func_70068_e(orb) > 64.0D) {
            return false;
        }
        if (!player.field_70170_p.field_72995_K && player instanceof EntityPlayerMP) {
            // Where field_72995_K is false, PermissionUtil decides; otherwise the result is true.
            return PermissionUtil.canControlOrb((EntityPlayerMP) player, orb);
        }
        return true;
    }

    @Override
    public ItemStack func_82846_b(EntityPlayer player, int index) {
        ItemStack result = ItemStack.field_190927_a;
        Slot slot = field_75151_b.get(index);
        if (slot == null || !slot.func_75216_d()) {
            return result;
        }

        ItemStack stack = slot.func_75211_c();
        result = stack.func_77946_l();
        // Orb slots send the stack to slots 36 to the end, with the last argument true; player
        // slots send it to orb slots 0–35, with false. A failed merge returns empty.
        if (index < SOL_SLOTS) {
            if (!func_75135_a(stack, SOL_SLOTS, field_75151_b.size(), true)) {
                return ItemStack.field_190927_a;
            }
        } else if (!func_75135_a(stack, 0, SOL_SLOTS, false)) {
            return ItemStack.field_190927_a;
        }

        // An emptied stack clears the source slot; otherwise func_75218_e is called on it.
        if (stack.func_190926_b()) {
            slot.func_75215_d(ItemStack.field_190927_a);
        } else {
            slot.func_75218_e();
        }
        slot.func_190901_a(player, stack);
        return result;
    }
}
