/*
 * Holds the mod's two block singletons and registers them through static Forge event handlers.
 * Blocks first get registry and unlocalized names, item blocks then copy those registry names, and
 * on the client each item's metadata 0 is bound to the inventory variant of the same name. init is
 * called separately to register the console's tile entity class, since the event bus does not
 * drive it.
 */
package com.brisalio.block;

import com.brisalio.tile.TileEntitySyzygyConsole;

import net.minecraft.block.Block;
import net.minecraft.client.renderer.block.model.ModelResourceLocation;
import net.minecraft.item.Item;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.event.ModelRegistryEvent;
import net.minecraftforge.client.model.ModelLoader;
import net.minecraftforge.event.RegistryEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.registry.GameRegistry;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

@Mod.EventBusSubscriber(modid = "brisalio")
public final class SolBlocks {
    /**
     * Created once when the class loads, so the block, item and model handlers all work on these
     * same instances.
     */
    public static final BlockSolBuildSiteMarker BUILD_SITE_MARKER = new BlockSolBuildSiteMarker();
    public static final BlockSyzygyConsole SYZYGY_CONSOLE = new BlockSyzygyConsole();

    private SolBlocks() {
    }

    /**
     * The mod's setup code has to call this, because nothing here subscribes it to an event.
     */
    public static void init() {
        GameRegistry.registerTileEntity(TileEntitySyzygyConsole.class, new ResourceLocation("brisalio", "syzygy_console"));
    }

    @SubscribeEvent
    public static void registerBlocks(RegistryEvent.Register<Block> event) {
        BUILD_SITE_MARKER.setRegistryName("brisalio", "build_site_marker").func_149663_c("brisalio.build_site_marker");
        SYZYGY_CONSOLE.setRegistryName("brisalio", "syzygy_console").func_149663_c("brisalio.syzygy_console");
        event.getRegistry().registerAll(BUILD_SITE_MARKER, SYZYGY_CONSOLE);
    }

    @SubscribeEvent
    public static void registerItemBlocks(RegistryEvent.Register<Item> event) {
        // Copies the block's registry name, so it relies on the block registry event having run
        // first and named both blocks.
        ItemBlockSolBuildSiteMarker item = new ItemBlockSolBuildSiteMarker(BUILD_SITE_MARKER);
        item.setRegistryName(BUILD_SITE_MARKER.getRegistryName());
        ItemBlockSyzygyConsole syzygyItem = new ItemBlockSyzygyConsole(SYZYGY_CONSOLE);
        syzygyItem.setRegistryName(SYZYGY_CONSOLE.getRegistryName());
        event.getRegistry().registerAll(item, syzygyItem);
    }

    @SubscribeEvent
    @SideOnly(Side.CLIENT)
    public static void registerModels(ModelRegistryEvent event) {
        // Looks up the item already registered for each block, so registerItemBlocks must have
        // run; both models use the block's registry name with the inventory variant.
        Item item = Item.func_150898_a(BUILD_SITE_MARKER);
        ModelLoader.setCustomModelResourceLocation(item, 0, new ModelResourceLocation(BUILD_SITE_MARKER.getRegistryName(), "inventory"));
        Item syzygyItem = Item.func_150898_a(SYZYGY_CONSOLE);
        ModelLoader.setCustomModelResourceLocation(syzygyItem, 0, new ModelResourceLocation(SYZYGY_CONSOLE.getRegistryName(), "inventory"));
    }
}
