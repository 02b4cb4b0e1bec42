/*
 * Checks how the Portal Devices creative tab fills when three portalgun items are already in the
 * Forge item registry as the harness starts. start() fixes that order, and the single test reads
 * the tab's contents through StructureBuildTest.names, then checks the gun's own tab reading and
 * the tab's icon stack.
 */
package com.brisalio.structure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brisalio.ModHarness;
import com.brisalio.item.SolCreativeTabs;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.init.Items;
import net.minecraft.item.Item;
import net.minecraftforge.fml.common.registry.ForgeRegistries;

import org.junit.BeforeClass;
import org.junit.Test;

/** The Portal Devices tab when the portalgun mod's items are registered before BrisaLio's postInit. */
public class PortalTabIntegrationTest {
    /**
     * Only GUN is handed a vanilla CreativeTabs value at construction; DUST and HOLE start with
     * none.
     */
    private static final Item GUN = new Item().setRegistryName("portalgun", "item_portalgun").func_77637_a(CreativeTabs.field_78028_d);
    private static final Item DUST = new Item().setRegistryName("portalgun", "item_dust_ender_pearl");
    private static final Item HOLE = new Item().setRegistryName("portalgun", "item_miniature_black_hole");

    @BeforeClass
    public static void start() throws Exception {
        // Calling getClass() on a field of Items is only there to force that class's static
        // initialisation before registerAll runs.
        Items.field_190931_a.getClass(); // the game's items first, then the portalgun mod's, then BrisaLio (postInit)
        ForgeRegistries.ITEMS.registerAll(GUN, DUST, HOLE);
        ModHarness.start(false);
    }

    @Test
    public void portalDevicesTabTakesThePortalGunItems() {
        List<String> listed = StructureBuildTest.names(SolCreativeTabs.PORTAL_DEVICES);
        // The first two entries are compared as a set, so either order of the two crafting items
        // passes, but the gun must come after both.
        assertEquals(new HashSet<String>(Arrays.asList("portalgun:item_dust_ender_pearl", "portalgun:item_miniature_black_hole")),
                new HashSet<String>(listed.subList(0, 2)));
        assertEquals(Arrays.asList("portalgun:item_portalgun"), listed.subList(2, listed.size()));
        assertNull(GUN.func_77640_w());
        assertEquals(HOLE, SolCreativeTabs.PORTAL_DEVICES.func_78016_d().func_77973_b());
    }
}
