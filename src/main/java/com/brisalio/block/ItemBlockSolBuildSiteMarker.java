/*
 * A block item that, when a use succeeds on the client side, asks the mod proxy to open the build
 * site marker screen for the position the block lands on. That position comes from the clicked
 * block and face, and it is worked out before the superclass handles the use.
 */
package com.brisalio.block;

import com.brisalio.BrisaLioMod;
import com.brisalio.item.SolCreativeTabs;

import net.minecraft.block.Block;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemBlock;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public class ItemBlockSolBuildSiteMarker extends ItemBlock {
    public ItemBlockSolBuildSiteMarker(Block block) {
        super(block);
        func_77625_d(16);
        func_77637_a(SolCreativeTabs.CRAFTABLES);
    }

    @Override
    public EnumActionResult func_180614_a(EntityPlayer player, World world, BlockPos pos, EnumHand hand, EnumFacing facing, float hitX, float hitY, float hitZ) {
        // Taken before the superclass call, because that call can change the block at pos and so
        // change which branch placementPos picks.
        BlockPos target = placementPos(world, pos, facing);
        EnumActionResult result = super.func_180614_a(player, world, pos, hand, facing, hitX, hitY, hitZ);
        if (world.field_72995_K && result == EnumActionResult.SUCCESS) {
            BrisaLioMod.proxy.openBuildSiteMarkerGui(target);
        }
        return result;
    }

    /**
     * Keeps pos when the block there passes func_176200_f, otherwise moves to the neighbour
     * through func_177972_a with the clicked facing.
     */
    private BlockPos placementPos(World world, BlockPos pos, EnumFacing facing) {
        IBlockState state = world.func_180495_p(pos);
        return state.func_177230_c().func_176200_f(world, pos) ? pos : pos.func_177972_a(facing);
    }
}
