// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.block.Block;
import net.minecraft.block.state.IBlockState;
import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Items;
import net.minecraft.util.ActionResult;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.registry.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistryEntry;

public class Item extends IForgeRegistryEntry.Impl<Item> {
    /** Name lookups over the item registry, as the game's REGISTRY. */
    public static final Registry field_150901_e = new Registry();
    static final Map<Block, Item> BLOCK_TO_ITEM = new HashMap<Block, Item>();
    private static final Map<Item, Integer> IDS = new HashMap<Item, Integer>();
    private static int nextModId = 4096;

    protected int field_77777_bU = 64;
    private CreativeTabs tab;
    private String unlocalizedName = "";

    public Item func_77625_d(int max) { this.field_77777_bU = max; return this; }
    public int getItemStackLimit() { return field_77777_bU; }
    public Item func_77637_a(CreativeTabs tab) { this.tab = tab; return this; }
    public CreativeTabs func_77640_w() { return tab; }
    /**
     * Unlike the game, which also matches the search tab, only the item's own tab counts here.
     */
    public boolean func_194125_a(CreativeTabs target) { return target != null && target == tab; }
    public Item func_77655_b(String name) { this.unlocalizedName = name; return this; }

    public String func_77653_i(ItemStack stack) {
        ResourceLocation id = getRegistryName();
        // Gives the registry path, falling back to the raw unlocalized name, where the game shows
        // the translated name.
        return id == null ? unlocalizedName : id.func_110623_a();
    }

    public EnumRarity func_77613_e(ItemStack stack) { return EnumRarity.COMMON; }
    public boolean func_77636_d(ItemStack stack) { return false; }
    public void func_77624_a(ItemStack stack, World world, List<String> tooltip, ITooltipFlag flag) {}

    public ActionResult<ItemStack> func_77659_a(World world, EntityPlayer player, EnumHand hand) {
        return new ActionResult<ItemStack>(EnumActionResult.PASS, player.func_184586_b(hand));
    }

    public EnumActionResult func_180614_a(EntityPlayer player, World world, BlockPos pos, EnumHand hand, EnumFacing facing, float hitX, float hitY, float hitZ) {
        return EnumActionResult.PASS;
    }

    public static Item func_150898_a(Block block) {
        Item item = BLOCK_TO_ITEM.get(block);
        return item == null ? Items.field_190931_a : item;
    }

    public static int func_150891_b(Item item) {
        assignId(item, -1);
        return IDS.get(item);
    }

    /** The item with the given numeric id, or null. */
    public static Item byId(int id) {
        for (Map.Entry<Item, Integer> entry : IDS.entrySet()) if (entry.getValue() == id) return entry.getKey();
        return null;
    }

    /** Gives the item its numeric id: the game's own for a vanilla item, the block's for a block item, the next free one for a mod's. */
    public static void assignId(Item item, int id) {
        if (item == null || IDS.containsKey(item)) return;
        if (id < 0) id = item instanceof ItemBlock ? Block.func_149682_b(((ItemBlock) item).func_179223_d()) : nextModId++;
        IDS.put(item, id);
    }

    @Override
    public String toString() { return "Item{" + getRegistryName() + "}"; }

    public static class Registry {
        public Item func_82594_a(ResourceLocation name) {
            return ForgeRegistries.ITEMS.containsKey(name) ? ForgeRegistries.ITEMS.getValue(name) : null;
        }
    }
}
