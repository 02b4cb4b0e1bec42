// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.entity.item;

import net.minecraft.entity.Entity;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.World;

public class EntityItem extends Entity {
    private ItemStack item = ItemStack.field_190927_a;
    private String thrower;

    public EntityItem(World world) {
        super(world);
        func_70105_a(0.25F, 0.25F);
    }

    public EntityItem(World world, double x, double y, double z, ItemStack stack) {
        this(world);
        func_70107_b(x, y, z);
        this.item = stack;
    }

    public ItemStack func_92059_d() { return item; }
    public void func_92058_a(ItemStack stack) { this.item = stack; }
    public String func_145800_j() { return thrower; }
    public void func_145799_b(String thrower) { this.thrower = thrower; }

    @Override
    public void func_70071_h_() {
        super.func_70071_h_();
        // No gravity, merging, pickup delay or age despawn, which the game's dropped item has;
        // here it only moves and goes once empty.
        moveByMotion();
        if (item.func_190926_b()) func_70106_y();
    }

    @Override
    protected void func_70088_a() {}

    @Override
    protected void func_70037_a(NBTTagCompound compound) {
        item = new ItemStack(compound.func_74775_l("Item"));
        thrower = compound.func_74764_b("Thrower") ? compound.func_74779_i("Thrower") : null;
    }

    @Override
    protected void func_70014_b(NBTTagCompound compound) {
        compound.func_74782_a("Item", item.func_77955_b(new NBTTagCompound()));
        if (thrower != null) compound.func_74778_a("Thrower", thrower);
    }
}
