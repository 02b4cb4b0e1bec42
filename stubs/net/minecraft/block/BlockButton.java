// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.block;

import java.util.Random;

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

public abstract class BlockButton extends Block {
    public static final PropertyBool field_176584_b = PropertyBool.func_177716_a("powered");
    private final int pressTicks;

    protected BlockButton(int pressTicks) {
        super(Material.field_151594_q);
        this.pressTicks = pressTicks;
    }

    @Override
    protected BlockStateContainer func_180661_e() {
        return new BlockStateContainer(this, new IProperty[]{field_176584_b});
    }

    @Override
    public IBlockState func_176203_a(int meta) {
        // The game reads the low three bits as the facing; here they stay plain meta beside bit 8
        // for powered, so meta 9 gives meta 1, powered.
        return super.func_176203_a(meta & 7).func_177226_a(field_176584_b, (meta & 8) != 0);
    }

    @Override
    public int func_176201_c(IBlockState state) {
        return (super.func_176201_c(state) & 7) | (state.func_177229_b(field_176584_b) ? 8 : 0);
    }

    @Override
    public boolean func_180639_a(World world, BlockPos pos, IBlockState state, EntityPlayer player, EnumHand hand, EnumFacing facing, float hitX, float hitY, float hitZ) {
        if (state.func_177229_b(field_176584_b)) return true;
        if (world.field_72995_K) return true;
        world.func_180501_a(pos, state.func_177226_a(field_176584_b, Boolean.TRUE), 3);
        world.func_175684_a(pos, this, pressTicks);
        return true;
    }

    @Override
    public void func_180650_b(World world, BlockPos pos, IBlockState state, Random random) {
        if (state.func_177229_b(field_176584_b)) {
            world.func_180501_a(pos, state.func_177226_a(field_176584_b, Boolean.FALSE), 3);
        }
    }

    @Override
    public boolean func_149744_f(IBlockState state) { return true; }

    @Override
    public int func_180656_a(IBlockState state, IBlockAccess world, BlockPos pos, EnumFacing side) {
        return state.func_177229_b(field_176584_b) ? 15 : 0;
    }
}
