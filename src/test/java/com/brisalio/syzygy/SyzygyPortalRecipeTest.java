/*
 * Checks that the mod, started with an item registered under the portalgun namespace, has the
 * portalgun console recipe and no fallback recipe. The item goes into the item registry before
 * ModHarness.start runs. The recipe is then matched against a full grid, and against the same grid
 * with one slot changed.
 */
package com.brisalio.syzygy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brisalio.ModHarness;
import com.brisalio.item.SolItems;

import net.minecraft.init.Blocks;
import net.minecraft.init.Items;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.common.registry.ForgeRegistries;
import net.minecraftforge.oredict.ShapedOreRecipe;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 19 with PortalGun installed: its miniature black hole takes the nether star's place in the console recipe. */
public class SyzygyPortalRecipeTest {
    private static final Item BLACK_HOLE = new Item();

    @BeforeClass
    public static void start() throws Exception {
        // This runs before ModHarness.start, so the item is already in the registry when the mod
        // starts.
        BLACK_HOLE.setRegistryName("portalgun", "item_miniature_black_hole");
        ForgeRegistries.ITEMS.register(BLACK_HOLE);
        ModHarness.start(false);
    }

    @Test
    public void portalgunRecipeTakesTheBlackHole() {
        assertNull(ForgeRegistries.RECIPES.getValue(new ResourceLocation("brisalio", "syzygy_console_fallback")));
        ShapedOreRecipe recipe = (ShapedOreRecipe) ForgeRegistries.RECIPES.getValue(new ResourceLocation("brisalio", "syzygy_console_portalgun"));
        // Nine stacks in row order for a 3x3 grid. Index 5 is the right cell of the middle row,
        // where the black hole sits.
        ItemStack[] grid = {
                new ItemStack(Blocks.field_150453_bW), new ItemStack(SolItems.DAY_NIGHT_CLOCK), new ItemStack(Items.field_151061_bv),
                new ItemStack(Blocks.field_150323_B), new ItemStack(Blocks.field_150421_aI), new ItemStack(BLACK_HOLE),
                new ItemStack(Items.field_151132_bS), new ItemStack(SolItems.SOL_CORE_FRAGMENT), new ItemStack(Items.field_151113_aN)};
        assertTrue(recipe.matches(grid));
        // The same grid with only slot 5 changed must fail, so that slot depends on the black
        // hole.
        grid[5] = new ItemStack(Items.field_151156_bN);
        assertFalse(recipe.matches(grid));
    }
}
