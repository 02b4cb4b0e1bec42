/*
 * Every 20th tick of a server-side player's age, grants REASON_IN_HAND if any inventory slot or
 * the offhand holds an item SolReasonBook.isReasonBook accepts. Players who already have it return
 * before any slot is read, so the scan stops for them once granted.
 */
package com.brisalio.advancement;

import com.brisalio.lore.SolReasonBook;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

/**
 * Grants "Reason in Hand" to a player who carries one of Sol's reason books.
 */
public class SolAdvancementHandler {
    private static final int CHECK_INTERVAL_TICKS = 20;

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase of an EntityPlayerMP counts, and only when its tick count is a
        // multiple of 20, which is about once a second at normal speed.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof EntityPlayerMP)
                || event.player.field_70173_aa % CHECK_INTERVAL_TICKS != 0) {
            return;
        }
        EntityPlayerMP player = (EntityPlayerMP) event.player;
        if (SolAdvancements.has(player, SolAdvancements.REASON_IN_HAND)) {
            return;
        }
        // Slots are read in index order, and the first match grants the advancement and returns,
        // so it is granted at most once per check.
        for (int i = 0; i < player.field_71071_by.func_70302_i_(); i++) {
            if (SolReasonBook.isReasonBook(player.field_71071_by.func_70301_a(i))) {
                SolAdvancements.grant(player, SolAdvancements.REASON_IN_HAND);
                return;
            }
        }
        if (SolReasonBook.isReasonBook(player.func_184592_cb())) {
            SolAdvancements.grant(player, SolAdvancements.REASON_IN_HAND);
        }
    }
}
