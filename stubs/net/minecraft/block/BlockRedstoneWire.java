// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.block;

import net.minecraft.block.material.Material;
import net.minecraft.block.properties.IProperty;
import net.minecraft.block.properties.PropertyInteger;
import net.minecraft.block.state.BlockStateContainer;
import net.minecraft.block.state.IBlockState;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;

/** Plain wire: its power is the strongest source beside it, or a neighbouring wire's power less one. */
public class BlockRedstoneWire extends Block {
    public static final PropertyInteger field_176351_O = PropertyInteger.func_177719_a("power", 0, 15);

    public BlockRedstoneWire() {
        super(Material.field_151594_q);
        this.replaceable = false;
    }

    @Override
    protected BlockStateContainer func_180661_e() {
        return new BlockStateContainer(this, new IProperty[]{field_176351_O});
    }

    @Override
    public IBlockState func_176203_a(int meta) { return func_176223_P().func_177226_a(field_176351_O, meta & 15); }

    @Override
    public int func_176201_c(IBlockState state) { return state.func_177229_b(field_176351_O); }

    @Override
    public void func_176213_c(World world, BlockPos pos, IBlockState state) { update(world, pos, state); }

    @Override
    public void func_189540_a(IBlockState state, World world, BlockPos pos, Block neighbor, BlockPos from) { update(world, pos, state); }

    /**
     * Only the six direct neighbours are read, so wire stepping up or down a block does not
     * connect as in the game; beside a wire at 15 this one takes 14.
     */
    private void update(World world, BlockPos pos, IBlockState state) {
        int power = 0;
        for (EnumFacing side : EnumFacing.values()) {
            BlockPos next = pos.func_177972_a(side);
            IBlockState other = world.func_180495_p(next);
            if (other.func_177230_c() == this) {
                power = Math.max(power, other.func_177229_b(field_176351_O) - 1);
            } else {
                power = Math.max(power, world.func_175651_c(next, side));
            }
        }
        if (power != state.func_177229_b(field_176351_O)) {
            world.func_180501_a(pos, state.func_177226_a(field_176351_O, power), 3);
        }
    }

    @Override
    public boolean func_149744_f(IBlockState state) { return true; }

    @Override
    public int func_180656_a(IBlockState state, IBlockAccess world, BlockPos pos, EnumFacing side) {
        return side == EnumFacing.UP ? 0 : state.func_177229_b(field_176351_O);
    }
}
