// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.block;

import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.tileentity.TileEntityNote;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

/** A note block plays when right-clicked (after raising its pitch) and when it becomes powered. */
public class BlockNote extends BlockContainer {
    public BlockNote() {
        super(Material.field_151576_e);
    }

    @Override
    public TileEntity func_149915_a(World world, int meta) { return new TileEntityNote(); }

    @Override
    public boolean func_180639_a(World world, BlockPos pos, IBlockState state, EntityPlayer player, EnumHand hand, EnumFacing facing, float hitX, float hitY, float hitZ) {
        if (world.field_72995_K) return true;
        TileEntity tile = world.func_175625_s(pos);
        if (tile instanceof TileEntityNote) {
            TileEntityNote note = (TileEntityNote) tile;
            // Pitch wraps from 24 to 0 as in the game, but no tuning statistic is added for the
            // player.
            note.field_145879_a = (byte) ((note.field_145879_a + 1) % 25);
            note.func_175108_a(world, pos);
        }
        return true;
    }

    @Override
    public void func_189540_a(IBlockState state, World world, BlockPos pos, Block neighbor, BlockPos from) {
        TileEntity tile = world.func_175625_s(pos);
        if (!(tile instanceof TileEntityNote)) return;
        TileEntityNote note = (TileEntityNote) tile;
        boolean powered = world.func_175640_z(pos);
        boolean was = note.field_145880_i;
        note.field_145880_i = powered;
        if (powered && !was) note.func_175108_a(world, pos);
    }
}
