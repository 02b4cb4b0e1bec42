// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.block;

import net.minecraft.block.material.Material;
import net.minecraft.block.properties.IProperty;
import net.minecraft.block.properties.PropertyBool;
import net.minecraft.block.state.BlockStateContainer;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;

public class BlockLever extends Block {
    public static final PropertyBool field_176359_b = PropertyBool.func_177716_a("powered");

    public BlockLever() {
        super(Material.field_151594_q);
    }

    @Override
    protected BlockStateContainer func_180661_e() {
        return new BlockStateContainer(this, new IProperty[]{field_176359_b});
    }

    @Override
    public IBlockState func_176203_a(int meta) {
        // The game reads the low three bits as the lever's orientation; here they stay plain meta
        // beside bit 8 for powered, so meta 13 gives meta 5, powered.
        return super.func_176203_a(meta & 7).func_177226_a(field_176359_b, (meta & 8) != 0);
    }

    @Override
    public int func_176201_c(IBlockState state) {
        return (super.func_176201_c(state) & 7) | (state.func_177229_b(field_176359_b) ? 8 : 0);
    }

    @Override
    public boolean func_180639_a(World world, BlockPos pos, IBlockState state, EntityPlayer player, EnumHand hand, EnumFacing facing, float hitX, float hitY, float hitZ) {
        if (world.field_72995_K) return true;
        world.func_180501_a(pos, state.func_177226_a(field_176359_b, !state.func_177229_b(field_176359_b)), 3);
        return true;
    }

    @Override
    public boolean func_149744_f(IBlockState state) { return true; }

    @Override
    public int func_180656_a(IBlockState state, IBlockAccess world, BlockPos pos, EnumFacing side) {
        return state.func_177229_b(field_176359_b) ? 15 : 0;
    }
}
