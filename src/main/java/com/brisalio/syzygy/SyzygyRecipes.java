/*
 * Registers the shaped ore recipe for SolBlocks.SYZYGY_CONSOLE when the recipe registry event
 * fires. The 'M' ingredient is portalgun:item_miniature_black_hole when the item registry holds
 * it. Otherwise Items.field_151156_bN takes its place, and the recipe's registry name records
 * which of the two was chosen.
 */
package com.brisalio.syzygy;

import com.brisalio.block.SolBlocks;
import com.brisalio.item.SolItems;

import net.minecraft.init.Blocks;
import net.minecraft.init.Items;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.crafting.IRecipe;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.event.RegistryEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.oredict.ShapedOreRecipe;

@Mod.EventBusSubscriber(modid = "brisalio")
public final class SyzygyRecipes {
    private SyzygyRecipes() {
    }

    @SubscribeEvent
    public static void registerRecipes(RegistryEvent.Register<IRecipe> event) {
        registerConsoleRecipe(event);
    }

    private static void registerConsoleRecipe(RegistryEvent.Register<IRecipe> event) {
        // The lookup runs when the event fires, so the choice depends on what is registered at
        // that moment. A null result or Items.field_190931_a counts as absent.
        Item portalBlackHole = Item.field_150901_e.func_82594_a(new ResourceLocation("portalgun", "item_miniature_black_hole"));
        boolean hasPortalBlackHole = portalBlackHole != null && portalBlackHole != Items.field_190931_a;
        Object resonator = hasPortalBlackHole ? portalBlackHole : Items.field_151156_bN;
        ResourceLocation name = new ResourceLocation("brisalio", hasPortalBlackHole ? "syzygy_console_portalgun" : "syzygy_console_fallback");
        // The first ResourceLocation is the recipe group, shared by both variants, while the
        // registry name set below tells them apart.
        ShapedOreRecipe recipe = new ShapedOreRecipe(
                new ResourceLocation("brisalio", "syzygy_console"),
                new ItemStack(SolBlocks.SYZYGY_CONSOLE),
                "DCE",
                "NJM",
                "RSK",
                'D', Blocks.field_150453_bW,
                'C', SolItems.DAY_NIGHT_CLOCK,
                'E', Items.field_151061_bv,
                'N', Blocks.field_150323_B,
                'J', Blocks.field_150421_aI,
                'M', resonator,
                'R', Items.field_151132_bS,
                'S', SolItems.SOL_CORE_FRAGMENT,
                'K', Items.field_151113_aN
        );
        // Exactly one of the two names is used, so each registry event registers a single console
        // recipe.
        recipe.setRegistryName(name);
        event.getRegistry().register(recipe);
    }

}
