/*
 * Moves two portalgun component items onto the portal devices tab, takes the portal gun off every
 * tab, then logs how many components were moved. Items the registry does not return are skipped,
 * so the count runs from zero to two. Before portalgun's items are registered, the method changes
 * nothing.
 */
package com.brisalio.item;

import com.brisalio.BrisaLioMod;

import net.minecraft.item.Item;
import net.minecraft.util.ResourceLocation;

public final class SolPortalIntegration {
    private static final String[] PORTAL_ITEMS = {
        "item_dust_ender_pearl",
        "item_miniature_black_hole"
    };

    private SolPortalIntegration(){}

    public static void attachCreativeTabs(){
        int attached = 0;
        for(String path : PORTAL_ITEMS){
            Item item = Item.field_150901_e.func_82594_a(new ResourceLocation("portalgun", path));
            if(item != null){
                item.func_77637_a(SolCreativeTabs.PORTAL_DEVICES);
                attached++;
            }
        }

        // The PortalGun itself is taken off its own creative tab; the Portal Devices tab lists it separately.
        Item portalGun = Item.field_150901_e.func_82594_a(new ResourceLocation("portalgun", "item_portalgun"));
        if(portalGun != null) portalGun.func_77637_a(null);

        BrisaLioMod.logger.info("BrisaLio attached {} PortalGun component item(s) to the Portal Devices creative tab", attached);
    }
}
