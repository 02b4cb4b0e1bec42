// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.block;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import net.minecraft.block.material.Material;
import net.minecraft.block.properties.IProperty;
import net.minecraft.block.state.BlockStateContainer;
import net.minecraft.block.state.IBlockState;
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumBlockRenderType;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.registry.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistryEntry;

public class Block extends IForgeRegistryEntry.Impl<Block> {
    /** Name lookups over the block registry, as the game's REGISTRY. */
    public static final Registry field_149771_c = new Registry();
    private static final Map<Integer, Block> BY_ID = new HashMap<Integer, Block>();
    private static final Map<Block, Integer> IDS = new HashMap<Block, Integer>();
    private static int nextModId = 256;

    protected final Material field_149764_J;
    protected final BlockStateContainer field_176227_L;
    private IBlockState defaultState;
    private String unlocalizedName = "";
    protected boolean replaceable;
    protected float field_149782_v;
    protected CreativeTabs field_149772_a;

    public Block(Material material) {
        this.field_149764_J = material;
        this.field_176227_L = func_180661_e();
        this.defaultState = field_176227_L.func_177621_b();
    }

    protected BlockStateContainer func_180661_e() {
        return new BlockStateContainer(this, new IProperty[0]);
    }

    public Material func_149688_o(IBlockState state) { return field_149764_J; }

    public final IBlockState func_176223_P() { return defaultState; }
    protected final void func_180632_j(IBlockState state) { this.defaultState = state; }

    /**
     * The game's base method ignores meta and returns the default state; here meta 0-15 is kept,
     * so meta 5 gives a state with meta 5.
     */
    public IBlockState func_176203_a(int meta) {
        return ((BlockStateContainer.StateImplementation) defaultState).withMeta(meta);
    }

    /**
     * The game's base method throws for a block with properties; here the stored meta is returned,
     * or 0 for other states.
     */
    public int func_176201_c(IBlockState state) {
        return state instanceof BlockStateContainer.StateImplementation ? ((BlockStateContainer.StateImplementation) state).meta : 0;
    }

    public IBlockState func_176221_a(IBlockState state, IBlockAccess world, BlockPos pos) { return state; }

    public Block func_149663_c(String name) { this.unlocalizedName = name; return this; }
    /**
     * The game translates the unlocalized name; this stub title-cases the registry path, so
     * dark_oak_door reads Dark Oak Door.
     */
    public String func_149732_F() {
        String path = getRegistryName() == null ? unlocalizedName : getRegistryName().func_110623_a();
        StringBuilder out = new StringBuilder();
        for (String word : path.split("_")) {
            if (word.isEmpty()) continue;
            if (out.length() > 0) out.append(' ');
            out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return out.toString();
    }

    public Block func_149711_c(float hardness) { this.field_149782_v = hardness; return this; }
    /**
     * Resistance, light and sound are dropped here; the game stores them.
     */
    public Block func_149752_b(float resistance) { return this; }
    public Block func_149715_a(float light) { return this; }
    public Block func_149672_a(SoundType sound) { return this; }
    public Block func_149647_a(CreativeTabs tab) { this.field_149772_a = tab; return this; }

    public boolean func_176200_f(IBlockAccess world, BlockPos pos) { return replaceable; }

    public boolean isAir(IBlockState state, IBlockAccess world, BlockPos pos) { return this == net.minecraft.init.Blocks.field_150350_a; }

    public boolean hasTileEntity(IBlockState state) { return false; }
    public TileEntity createTileEntity(World world, IBlockState state) { return null; }

    public EnumBlockRenderType func_149645_b(IBlockState state) { return EnumBlockRenderType.MODEL; }

    public boolean func_180639_a(World world, BlockPos pos, IBlockState state, EntityPlayer player, EnumHand hand, EnumFacing facing, float hitX, float hitY, float hitZ) {
        return false;
    }

    public void func_176213_c(World world, BlockPos pos, IBlockState state) {}
    public void func_180663_b(World world, BlockPos pos, IBlockState state) {
        if (hasTileEntity(state)) world.func_175713_t(pos);
    }
    public void func_189540_a(IBlockState state, World world, BlockPos pos, Block neighbor, BlockPos from) {}
    public void func_180650_b(World world, BlockPos pos, IBlockState state, Random random) {}
    public void func_180655_c(IBlockState state, World world, BlockPos pos, Random random) {}

    public boolean func_149744_f(IBlockState state) { return false; }
    public int func_180656_a(IBlockState state, IBlockAccess world, BlockPos pos, EnumFacing side) { return 0; }
    public boolean func_149740_M(IBlockState state) { return false; }
    public int func_180641_l(IBlockState state, World world, BlockPos pos) { return 0; }

    public static int func_149682_b(Block block) {
        assignId(block, -1);
        return IDS.get(block);
    }

    /**
     * An unknown id gives null here; the game's registry defaults to air.
     */
    public static Block func_149729_e(int id) { return BY_ID.get(id); }

    /** Gives the block its numeric id: the game's own id for a vanilla block, the next free one for a mod's. */
    public static void assignId(Block block, int id) {
        if (IDS.containsKey(block)) return;
        if (id < 0) id = nextModId++;
        IDS.put(block, id);
        BY_ID.put(id, block);
    }

    @Override
    public String toString() { return "Block{" + getRegistryName() + "}"; }

    public static class Registry {
        public ResourceLocation func_177774_c(Block block) { return block == null ? null : block.getRegistryName(); }
        public Block func_82594_a(ResourceLocation name) { return ForgeRegistries.BLOCKS.getValue(name); }
    }
}
