/*
 * Holds the mod's three creative tabs as constants. The portal devices tab looks up portalgun
 * items by name only when its icon or listing is built. When those items are absent, it falls back
 * to the mod's own item.
 */
package com.brisalio.item;

import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.NonNullList;
import net.minecraft.util.ResourceLocation;

public final class SolCreativeTabs {
    public static final CreativeTabs CRAFTABLES = new CreativeTabs("brisalio") {
        @Override public ItemStack func_78016_d(){ return new ItemStack(SolItems.SOL_ENTITY); }
    };

    public static final CreativeTabs RECORDS = new CreativeTabs("brisalio.records") {
        @Override public ItemStack func_78016_d(){ return new ItemStack(SolItems.RECORD_RADIO_SKY_CHOIR); }
    };

    public static final CreativeTabs PORTAL_DEVICES = new CreativeTabs("brisalio.portal_devices") {
        @Override public ItemStack func_78016_d(){
            // Icon order: black hole item, then ender pearl dust, then the sol entity item.
            Item portal = findItem("portalgun", "item_miniature_black_hole");
            if(portal == null) portal = findItem("portalgun", "item_dust_ender_pearl");
            return portal == null ? new ItemStack(SolItems.SOL_ENTITY) : new ItemStack(portal);
        }

        @Override public void func_78018_a(NonNullList<ItemStack> items){
            // The portal gun is appended after the normal entries. Its own tab is cleared by the
            // portal integration, so the default listing leaves it out.
            super.func_78018_a(items);
            Item gun = findItem("portalgun", "item_portalgun");
            if(gun != null) items.add(new ItemStack(gun));
        }
    };

    private SolCreativeTabs(){}

    private static Item findItem(String namespace, String path){
        return Item.field_150901_e.func_82594_a(new ResourceLocation(namespace, path));
    }
}
