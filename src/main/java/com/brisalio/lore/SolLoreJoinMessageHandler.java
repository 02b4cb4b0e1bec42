/*
 * Sends each player a one-time lore message from SolDefaultLoreBooks when they log in. The version
 * last sent is stored in the player's persisted NBT compound, so the message is sent again only
 * after SolDefaultLoreBooks.VERSION changes. Logins with no player, or where the flag read from
 * the player's world is set, are skipped.
 */
package com.brisalio.lore;

import com.brisalio.BrisaLioMod;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.text.TextComponentString;
import net.minecraftforge.common.util.Constants;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.PlayerEvent;

public class SolLoreJoinMessageHandler {
    /**
     * Key inside the persisted compound that holds the version string last sent to this player.
     */
    private static final String JOIN_MESSAGE_KEY = "SolDefaultLoreJoinMessageVersion";

    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.player == null || event.player.field_70170_p.field_72995_K) {
            return;
        }
        NBTTagCompound persisted = persistedData(event.player);
        // A stored value equal to the current version means this player already saw this message.
        if (SolDefaultLoreBooks.VERSION.equals(persisted.func_74779_i(JOIN_MESSAGE_KEY))) {
            return;
        }
        event.player.func_145747_a(new TextComponentString(SolDefaultLoreBooks.joinMessage()));
        // The version is recorded only after the message is sent, so a player who has never seen
        // it always gets it once.
        persisted.func_74778_a(JOIN_MESSAGE_KEY, SolDefaultLoreBooks.VERSION);
        if (BrisaLioMod.logger != null) {
            BrisaLioMod.logger.info("Sent Sol default lore join message to {}", event.player.func_70005_c_());
        }
    }

    /**
     * Returns the compound under EntityPlayer.PERSISTED_NBT_TAG. If that tag is missing or is not
     * a compound, an empty compound is stored there first so the lookup on the last line finds
     * one.
     */
    private NBTTagCompound persistedData(EntityPlayer player) {
        NBTTagCompound entityData = player.getEntityData();
        if (!entityData.func_150297_b(EntityPlayer.PERSISTED_NBT_TAG, Constants.NBT.TAG_COMPOUND)) {
            entityData.func_74782_a(EntityPlayer.PERSISTED_NBT_TAG, new NBTTagCompound());
        }
        return entityData.func_74775_l(EntityPlayer.PERSISTED_NBT_TAG);
    }
}
