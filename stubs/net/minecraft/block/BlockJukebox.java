// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.block;

import net.minecraft.block.material.Material;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.world.World;

/**
 * No click handling here; the game's jukebox ejects its record when right-clicked.
 */
public class BlockJukebox extends BlockContainer {
    public BlockJukebox() {
        super(Material.field_151576_e);
    }

    @Override
    public TileEntity func_149915_a(World world, int meta) { return new TileEntityJukebox(); }

    public static class TileEntityJukebox extends TileEntity {
        private ItemStack record = ItemStack.field_190927_a;

        public ItemStack func_145856_a() { return record; }

        public void func_145857_a(ItemStack stack) { this.record = stack; }
    }
}
