/*
 * Opens the orb screen on both sides. The GUI call's x coordinate carries an entity id, which is
 * looked up in the given world. The server builds a container and the client a GUI, each over the
 * player's inventory and that orb.
 */
package com.brisalio.inventory;

import com.brisalio.BrisaLioMod;
import com.brisalio.client.gui.GuiSolOrb;
import com.brisalio.entity.EntitySolOrb;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.network.IGuiHandler;

public class SolGuiHandler implements IGuiHandler {
    @Override
    public Object getServerGuiElement(int id, EntityPlayer player, World world, int x, int y, int z) {
        EntitySolOrb orb = findOrb(id, world, x);
        return orb == null ? null : new ContainerSolOrb(player.field_71071_by, orb);
    }

    @Override
    public Object getClientGuiElement(int id, EntityPlayer player, World world, int x, int y, int z) {
        EntitySolOrb orb = findOrb(id, world, x);
        return orb == null ? null : new GuiSolOrb(player.field_71071_by, orb);
    }

    private static EntitySolOrb findOrb(int id, World world, int entityId) {
        // Other GUI ids, a null world, or an id that no longer names an orb give null, so no
        // screen or container opens.
        if (id != BrisaLioMod.GUI_SOL_ORB || world == null) return null;
        Entity entity = world.func_73045_a(entityId);
        return entity instanceof EntitySolOrb ? (EntitySolOrb) entity : null;
    }
}
