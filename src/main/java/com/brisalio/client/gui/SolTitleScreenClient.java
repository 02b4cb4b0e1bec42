/*
 * Listens for client screen-open events and swaps any vanilla main menu for a new
 * GuiSolArchiveMainMenu before it is shown.
 */
package com.brisalio.client.gui;

import net.minecraft.client.gui.GuiMainMenu;
import net.minecraftforge.client.event.GuiOpenEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/** Client-only hook that replaces the vanilla title menu with Sol's archive menu. */
@SideOnly(Side.CLIENT)
public final class SolTitleScreenClient {
    public static final SolTitleScreenClient INSTANCE = new SolTitleScreenClient();

    private SolTitleScreenClient() {
    }

    @SubscribeEvent
    public void onGuiOpen(GuiOpenEvent event) {
        // instanceof also matches subclasses of the main menu; all other screens pass through
        // unchanged.
        if (event.getGui() instanceof GuiMainMenu) {
            event.setGui(new GuiSolArchiveMainMenu());
        }
    }
}
