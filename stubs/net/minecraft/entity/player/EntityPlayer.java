// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.inventory.Container;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.network.IGuiHandler;
import net.minecraftforge.fml.common.network.NetworkRegistry;
import net.minecraftforge.fml.relauncher.Side;

public abstract class EntityPlayer extends EntityLivingBase {
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";

    private final GameProfile gameProfile;
    public InventoryPlayer field_71071_by = new InventoryPlayer(this);
    public PlayerCapabilities field_71075_bZ = new PlayerCapabilities();
    public Container field_71070_bA;

    public EntityPlayer(World world, GameProfile profile) {
        super(world);
        this.gameProfile = profile;
        this.field_96093_i = profile.getId();
    }

    public GameProfile func_146103_bH() { return gameProfile; }

    @Override
    public String func_70005_c_() { return gameProfile.getName(); }

    /**
     * Fixed here, while the game lowers the eye height when sneaking or sleeping.
     */
    @Override
    public float func_70047_e() { return 1.62F; }

    @Override
    public ItemStack func_184614_ca() { return field_71071_by.func_70448_g(); }

    @Override
    protected void setMainHand(ItemStack stack) { field_71071_by.func_70299_a(field_71071_by.field_70461_c, stack); }

    public boolean func_191521_c(ItemStack stack) { return field_71071_by.func_70441_a(stack); }

    public EntityItem func_71019_a(ItemStack stack, boolean traceItem) {
        if (stack.func_190926_b()) return null;
        // Spawns with no throw motion and no pickup delay, where the game's drop sets both.
        EntityItem item = new EntityItem(field_70170_p, field_70165_t, field_70163_u + func_70047_e() - 0.3D, field_70161_v, stack);
        if (traceItem) item.func_145799_b(func_70005_c_());
        field_70170_p.func_72838_d(item);
        return item;
    }

    /** Opens a mod's GUI: the server element becomes the open container, the client element is shown when a client runs here. */
    public void openGui(Object mod, int id, World world, int x, int y, int z) {
        IGuiHandler handler = NetworkRegistry.INSTANCE.getGuiHandler(mod);
        if (handler == null) return;
        Object container = handler.getServerGuiElement(id, this, world, x, y, z);
        if (container instanceof Container) field_71070_bA = (Container) container;
        if (FMLCommonHandler.instance().getSide() == Side.CLIENT) {
            Minecraft mc = Minecraft.func_71410_x();
            Object gui = handler.getClientGuiElement(id, this, mc.field_71441_e, x, y, z);
            if (gui instanceof GuiScreen) mc.func_147108_a((GuiScreen) gui);
        }
    }
}
