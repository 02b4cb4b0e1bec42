/*
 * Container screen for a ContainerSolOrb, drawn from the vanilla large-chest texture with the
 * chest area sized to ContainerSolOrb.SOL_ROWS.
 */
package com.brisalio.client.gui;

import com.brisalio.entity.EntitySolOrb;
import com.brisalio.inventory.ContainerSolOrb;

import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

@SideOnly(Side.CLIENT)
public class GuiSolOrb extends GuiContainer {
    private static final ResourceLocation CHEST_GUI_TEXTURE = new ResourceLocation("minecraft", "textures/gui/container/generic_54.png");

    private final InventoryPlayer playerInventory;
    private final EntitySolOrb orb;

    public GuiSolOrb(InventoryPlayer playerInventory, EntitySolOrb orb) {
        super(new ContainerSolOrb(playerInventory, orb));
        this.playerInventory = playerInventory;
        this.orb = orb;
        // Height grows 18 per row; for example, 3 rows give 168.
        this.field_147000_g = 114 + ContainerSolOrb.SOL_ROWS * 18;
    }

    protected void func_146979_b(int mouseX, int mouseY) {
        this.field_146289_q.func_78276_b("Sol Inventory", 8, 6, 4210752);
        this.field_146289_q.func_78276_b(this.playerInventory.func_145748_c_().func_150260_c(), 8, this.field_147000_g - 96 + 2, 4210752);
    }

    protected void func_146976_a(float partialTicks, int mouseX, int mouseY) {
        this.field_146297_k.func_110434_K().func_110577_a(CHEST_GUI_TEXTURE);
        int left = (this.field_146294_l - this.field_146999_f) / 2;
        int top = (this.field_146295_m - this.field_147000_g) / 2;
        // The background is drawn in two pieces: the rows strip from the top of the texture, then
        // the 96-pixel strip starting at v 126 directly below it; for example, 3 rows give a strip
        // 71 pixels tall.
        int chestHeight = ContainerSolOrb.SOL_ROWS * 18 + 17;
        this.func_73729_b(left, top, 0, 0, this.field_146999_f, chestHeight);
        this.func_73729_b(left, top + chestHeight, 0, 126, this.field_146999_f, 96);
    }
}
