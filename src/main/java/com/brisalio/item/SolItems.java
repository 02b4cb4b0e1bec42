/*
 * Creates the mod's six items once as static constants and registers them through Forge events.
 * The item registry handler first gives each item its registry name and translation key, then
 * registers all six at once. The client model handler then binds each item's inventory model to
 * that registry name, so it depends on the names already being set. A helper also picks a music
 * disc for loot, preferring the custom catalog when that is enabled.
 */
package com.brisalio.item;

import com.brisalio.BrisaLioMod;
import com.brisalio.sound.SolSounds;

import java.util.Random;

import net.minecraft.client.renderer.block.model.ModelResourceLocation;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraftforge.client.event.ModelRegistryEvent;
import net.minecraftforge.client.model.ModelLoader;
import net.minecraftforge.event.RegistryEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

@Mod.EventBusSubscriber(modid = "brisalio")
public final class SolItems {
    public static final ItemSolEntity SOL_ENTITY = new ItemSolEntity();
    public static final ItemSolRecord RECORD_RADIO_SKY_CHOIR = new ItemSolRecord("radio_sky_choir", SolSounds.RECORD_RADIO_SKY_CHOIR);
    public static final ItemSolRecord RECORD_FOUR_TWENTY = new ItemSolRecord("four_twenty", SolSounds.RECORD_FOUR_TWENTY);
    public static final ItemDynamicSolDisc DYNAMIC_SOL_DISC = new ItemDynamicSolDisc();
    public static final ItemSyzygyComponent SOL_CORE_FRAGMENT = new ItemSyzygyComponent("A small interpreter shard. It hums when redstone is nearby.");
    public static final ItemSyzygyComponent DAY_NIGHT_CLOCK = new ItemSyzygyComponent("A clock that reports which sky-object currently has authority.");

    private SolItems(){}

    /**
     * Has no body; calling it only forces this class to load, which builds the static item
     * instances.
     */
    public static void init(){}

    @SubscribeEvent
    public static void registerItems(RegistryEvent.Register<Item> event){
        SOL_ENTITY.setRegistryName("brisalio", "sol_entity").func_77655_b("brisalio.sol_entity");
        RECORD_RADIO_SKY_CHOIR.setRegistryName("brisalio", "record_radio_sky_choir").func_77655_b("brisalio.record_radio_sky_choir");
        RECORD_FOUR_TWENTY.setRegistryName("brisalio", "record_four_twenty").func_77655_b("brisalio.record_four_twenty");
        DYNAMIC_SOL_DISC.setRegistryName("brisalio", "dynamic_sol_disc").func_77655_b("brisalio.dynamic_sol_disc");
        SOL_CORE_FRAGMENT.setRegistryName("brisalio", "sol_core_fragment").func_77655_b("brisalio.sol_core_fragment");
        DAY_NIGHT_CLOCK.setRegistryName("brisalio", "day_night_clock").func_77655_b("brisalio.day_night_clock");
        // Each name above must be set before this call, because the registry keys items by their
        // registry name.
        event.getRegistry().registerAll(SOL_ENTITY, RECORD_RADIO_SKY_CHOIR, RECORD_FOUR_TWENTY, DYNAMIC_SOL_DISC, SOL_CORE_FRAGMENT, DAY_NIGHT_CLOCK);
    }

    @SubscribeEvent
    @SideOnly(Side.CLIENT)
    public static void registerModels(ModelRegistryEvent event){
        registerModel(SOL_ENTITY);
        registerModel(RECORD_RADIO_SKY_CHOIR);
        registerModel(RECORD_FOUR_TWENTY);
        registerModel(DYNAMIC_SOL_DISC);
        registerModel(SOL_CORE_FRAGMENT);
        registerModel(DAY_NIGHT_CLOCK);
    }

    public static ItemStack randomSolRecord(Random random){
        // A custom disc is tried only when the catalog exists, drops are enabled and a float draw
        // falls below the base chance. For example, with a chance of 0.2, a draw of 0.15 tries the
        // catalog and a draw of 0.3 skips it. The float is drawn only when the first two checks
        // pass.
        if(BrisaLioMod.customDiscCatalog != null && BrisaLioMod.config.customDiscDropsEnabled && random.nextFloat() < BrisaLioMod.config.customDiscBaseDropChance){
            ItemStack custom = BrisaLioMod.customDiscCatalog.randomDrop(random);
            // An empty stack from the catalog falls through to the built-in discs.
            if(!custom.func_190926_b()) return custom;
        }
        // Fallback: an even coin flip between the two built-in records.
        return new ItemStack(random.nextBoolean() ? RECORD_RADIO_SKY_CHOIR : RECORD_FOUR_TWENTY);
    }

    @SideOnly(Side.CLIENT)
    private static void registerModel(Item item){
        // Uses metadata 0 and the inventory variant at the item's registry name, so every item
        // needs a model at that path.
        ModelLoader.setCustomModelResourceLocation(item, 0, new ModelResourceLocation(item.getRegistryName(), "inventory"));
    }
}
