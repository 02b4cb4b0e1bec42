/*
 * Handles main-hand right-clicks by a player who is carrying an orb. A block click, taken only
 * when the world's field_72995_K flag is false and the player is an EntityPlayerMP, asks the
 * player's orb to place what it carries at the clicked block and face. A click on empty air, taken
 * only when that flag is true, sends a place-carried message through SolNetwork.
 */
package com.brisalio.entity;

import com.brisalio.network.SolNetwork;
import com.brisalio.util.SolOrbUtil;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumHand;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

public class SolCarryPlacementHandler {
    @SubscribeEvent
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // The main-hand check keeps a single click from trying placement once per hand.
        if (event.getWorld().field_72995_K || event.getHand() != EnumHand.MAIN_HAND || !(event.getEntityPlayer() instanceof EntityPlayerMP)) {
            return;
        }
        EntityPlayerMP player = (EntityPlayerMP) event.getEntityPlayer();
        EntitySolOrb orb = SolOrbUtil.findOrb(player.func_184102_h(), player.func_110124_au());
        // No orb, or an orb not carried by this player, leaves the click to normal handling.
        if (orb == null || !orb.isCarriedBy(player)) {
            return;
        }
        if (orb.tryPlaceCarriedAtBlock(player, event.getPos(), event.getFace())) {
            // Cancelling with SUCCESS only after a placement succeeds keeps that click from also
            // using the block or the held item.
            event.setCanceled(true);
            event.setCancellationResult(EnumActionResult.SUCCESS);
        }
    }

    @SubscribeEvent
    public void onRightClickEmpty(PlayerInteractEvent.RightClickEmpty event) {
        if (event.getWorld().field_72995_K && event.getHand() == EnumHand.MAIN_HAND) {
            SolNetwork.sendPlaceCarriedSol();
        }
    }
}
