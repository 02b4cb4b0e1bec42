/*
 * Defines a container block whose three state flags (disc, playing, pulse) are never kept in
 * metadata but are read back from its TileEntitySyzygyConsole whenever the state is resolved.
 * Interaction splits on world.field_72995_K. That branch only opens the console GUI through the
 * proxy, and only for an empty main hand while not sneaking. The other branch tries disc insertion
 * first, then sneak-eject, then a status report. Comparator output, redstone power, removal and
 * particles all look up the tile at the same position and give zero or do nothing when it is
 * missing or of another type.
 */
package com.brisalio.block;

import com.brisalio.BrisaLioMod;
import com.brisalio.item.SolCreativeTabs;
import com.brisalio.tile.TileEntitySyzygyConsole;

import java.util.Random;

import net.minecraft.block.BlockContainer;
import net.minecraft.block.SoundType;
import net.minecraft.block.material.Material;
import net.minecraft.block.properties.PropertyBool;
import net.minecraft.block.state.BlockStateContainer;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumBlockRenderType;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

public class BlockSyzygyConsole extends BlockContainer {
    /**
     * All three flags start false in the constructor's default state and are overwritten from the
     * tile in func_176221_a, so their live values come from the tile rather than from saved data.
     */
    public static final PropertyBool DISC = PropertyBool.func_177716_a("disc");
    public static final PropertyBool PLAYING = PropertyBool.func_177716_a("playing");
    public static final PropertyBool PULSE = PropertyBool.func_177716_a("pulse");

    public BlockSyzygyConsole() {
        super(Material.field_151573_f);
        func_149711_c(2.2F);
        func_149752_b(14.0F);
        func_149715_a(0.28F);
        func_149672_a(SoundType.field_185852_e);
        func_149647_a(SolCreativeTabs.CRAFTABLES);
        func_180632_j(this.field_176227_L.func_177621_b()
                .func_177226_a(DISC, false)
                .func_177226_a(PLAYING, false)
                .func_177226_a(PULSE, false));
    }

    /**
     * Copies hasDisc, isPlaying and isIndicatorPulseActive from the tile into the state; without a
     * matching tile the state is returned unchanged.
     */
    public IBlockState func_176221_a(IBlockState state, IBlockAccess world, BlockPos pos) {
        TileEntity tile = world.func_175625_s(pos);
        if (!(tile instanceof TileEntitySyzygyConsole)) return state;
        TileEntitySyzygyConsole console = (TileEntitySyzygyConsole) tile;
        return state.func_177226_a(DISC, console.hasDisc())
                .func_177226_a(PLAYING, console.isPlaying())
                .func_177226_a(PULSE, console.isIndicatorPulseActive());
    }

    protected BlockStateContainer func_180661_e() {
        return new BlockStateContainer(this, DISC, PLAYING, PULSE);
    }

    /**
     * Every metadata value maps to the default state and every state maps to 0, which holds
     * together because all three properties are recomputed from the tile instead of being saved.
     */
    @Override
    public IBlockState func_176203_a(int meta) {
        return func_176223_P();
    }

    @Override
    public int func_176201_c(IBlockState state) {
        return 0;
    }

    public TileEntity func_149915_a(World worldIn, int meta) {
        return new TileEntitySyzygyConsole();
    }

    public EnumBlockRenderType func_149645_b(IBlockState state) {
        return EnumBlockRenderType.MODEL;
    }

    public boolean func_180639_a(World world, BlockPos pos, IBlockState state, EntityPlayer player, EnumHand hand, EnumFacing facing, float hitX, float hitY, float hitZ) {
        // Any hand other than the main hand is answered with true and no action, so only main-hand
        // uses reach the logic below.
        if (hand != EnumHand.MAIN_HAND) return true;
        TileEntity tile = world.func_175625_s(pos);
        if (!(tile instanceof TileEntitySyzygyConsole)) return true;
        TileEntitySyzygyConsole console = (TileEntitySyzygyConsole) tile;

        // Nothing on the tile changes in this branch; a held item or a sneak is left to the other
        // branch's handling.
        if (world.field_72995_K) {
            if (player.func_184586_b(hand).func_190926_b() && !player.func_70093_af()) {
                BrisaLioMod.proxy.openSyzygyConsoleGui(pos);
            }
            return true;
        }

        // Insertion is tried before sneak-eject, so sneaking with an acceptable item inserts
        // rather than ejects; a false result from insertDisc is reported as the console already
        // holding a disc.
        if (!player.func_184586_b(hand).func_190926_b() && console.canAccept(player.func_184586_b(hand))) {
            if (console.insertDisc(player, player.func_184586_b(hand))) {
                player.func_145747_a(new TextComponentString("[Syzygy] Disc accepted. The sky has a clock signal."));
            } else {
                player.func_145747_a(new TextComponentString("[Syzygy] The console already contains a disc."));
            }
            return true;
        }

        if (player.func_70093_af()) {
            console.ejectDisc();
            player.func_145747_a(new TextComponentString("[Syzygy] Eject pulse sent."));
            return true;
        }

        // sendStatus needs an EntityPlayerMP, so other player types get no status, though the call
        // still returns true.
        if (player instanceof EntityPlayerMP) {
            console.sendStatus((EntityPlayerMP) player);
            player.func_145747_a(new TextComponentString("[Syzygy] Use the opened terminal for play/stop/GPIO/Sol commands."));
        }
        return true;
    }

    public boolean func_149740_M(IBlockState state) {
        return true;
    }

    public int func_180641_l(IBlockState blockState, World worldIn, BlockPos pos) {
        TileEntity tile = worldIn.func_175625_s(pos);
        if (!(tile instanceof TileEntitySyzygyConsole)) return 0;
        return ((TileEntitySyzygyConsole) tile).getComparatorOutput();
    }

    public boolean func_149744_f(IBlockState state) {
        return true;
    }

    /**
     * The incoming side is flipped with func_176734_d before the tile is asked, so getPowerForSide
     * receives the face opposite to the one passed here.
     */
    public int func_180656_a(IBlockState blockState, IBlockAccess blockAccess, BlockPos pos, EnumFacing side) {
        TileEntity tile = blockAccess.func_175625_s(pos);
        if (!(tile instanceof TileEntitySyzygyConsole)) return 0;
        return ((TileEntitySyzygyConsole) tile).getPowerForSide(side.func_176734_d());
    }

    @Override
    public void func_180663_b(World worldIn, BlockPos pos, IBlockState state) {
        TileEntity tile = worldIn.func_175625_s(pos);
        if (tile instanceof TileEntitySyzygyConsole) {
            ((TileEntitySyzygyConsole) tile).ejectDisc();
        }
        super.func_180663_b(worldIn, pos, state);
    }

    @SideOnly(Side.CLIENT)
    public void func_180655_c(IBlockState state, World world, BlockPos pos, Random random) {
        TileEntity tile = world.func_175625_s(pos);
        if (!(tile instanceof TileEntitySyzygyConsole) || !((TileEntitySyzygyConsole) tile).isPlaying()) return;
        // Radius ranges from 0.34 to 0.72 blocks around the center, and the angle moves 0.22
        // radians per unit of func_82737_E plus a random offset of 0 to 19. For example, time 100
        // with offset 5 gives 23.1 radians, so successive particles circle the block at 0.85 to
        // 1.3 above its base.
        double radius = 0.34D + random.nextDouble() * 0.38D;
        double angle = (world.func_82737_E() + random.nextInt(20)) * 0.22D;
        world.func_175688_a(random.nextBoolean() ? EnumParticleTypes.REDSTONE : EnumParticleTypes.PORTAL,
                pos.func_177958_n() + 0.5D + Math.cos(angle) * radius,
                pos.func_177956_o() + 0.85D + random.nextDouble() * 0.45D,
                pos.func_177952_p() + 0.5D + Math.sin(angle) * radius,
                0.12D, 0.02D, 0.18D);
    }
}
