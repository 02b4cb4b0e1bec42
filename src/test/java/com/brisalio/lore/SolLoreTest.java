/*
 * Checks the lore join message and the default lore books on a server-only launcher with an
 * overridden daemon URL. The login test rebuilds the same player from its saved data and joins it
 * again, then takes it back out of the player list and world. The orb test edits a summoned orb's
 * inventory and reloads it from NBT, showing that a matching lore version keeps the edits while a
 * different one restores the defaults.
 */
package com.brisalio.lore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brisalio.ModHarness;
import com.brisalio.entity.EntitySolOrb;
import com.brisalio.util.SolOrbUtil;

import host.Launcher;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.Items;
import net.minecraft.inventory.InventoryBasic;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.server.management.PlayerList;
import net.minecraft.world.WorldServer;

import org.junit.BeforeClass;
import org.junit.Test;

/** The lore join message on login and the default lore books in a summoned orb's inventory. */
public class SolLoreTest {
    private static Launcher launcher;

    @BeforeClass
    public static void start() throws Exception {
        launcher = ModHarness.start(false, "daemonUrl=http://127.0.0.1:1/minecraft/event");
    }

    @Test
    public void loginShowsTheLoreJoinMessageOnlyOnce() {
        // The first chat line after login is the join message.
        assertEquals("[Sol] I absorbed The Black Hole With A Halo Problem: 3 physical volumes, 6 pages, no orphaned words."
                + " The archive is now part of my default inventory.", launcher.player.chatLines.get(0));

        // The same player logging in again from saved data is not told twice.
        WorldServer world = launcher.server.func_71218_a(0);
        PlayerList players = launcher.server.func_184103_al();
        EntityPlayerMP returning = new EntityPlayerMP(launcher.server, world, launcher.player.func_146103_bH());
        // The returning entity is loaded from the original player's saved NBT, so it joins as the
        // same player carrying the same stored data.
        returning.func_70020_e(launcher.player.func_189511_e(new NBTTagCompound()));
        players.func_72377_c(returning);
        // Removing it from the player list and the world again keeps this extra entity from
        // affecting other tests.
        players.func_181057_v().remove(returning);
        world.field_72996_f.remove(returning);
        assertTrue(returning.chatLines.toString(), returning.chatLines.isEmpty());
    }

    @Test
    public void summonedOrbHoldsTheLoreBooksWhichALoadedOrbKeepsOrRestores() {
        ModHarness.run(launcher, "/sol summon");
        EntitySolOrb orb = SolOrbUtil.findOrb(launcher.server, launcher.player.func_110124_au());
        InventoryBasic inventory = orb.getSolInventory();
        // Slots 0 to 2 hold the three lore volumes in order, each a written book of two pages.
        String[] titles = {"Halo Problem 01: Accretion", "Halo Problem 02: The Ring", "Halo Problem 03: Return"};
        for (int i = 0; i < titles.length; i++) {
            ItemStack book = inventory.func_70301_a(i);
            assertSame(Items.field_151164_bB, book.func_77973_b());
            assertEquals(titles[i], book.func_77978_p().func_74779_i("title"));
            // Tag type 8 is the NBT string type, the form the pages are stored in.
            assertEquals(2, book.func_77978_p().func_150295_c("pages", 8).func_74745_c());
        }
        for (int i = titles.length; i < inventory.func_70302_i_(); i++) assertTrue(inventory.func_70301_a(i).func_190926_b());

        ItemStack kept = SolBookUtil.createWrittenBook("Kept", "Player", "Stays across a save.");
        inventory.func_70299_a(5, kept);
        inventory.func_70299_a(0, ItemStack.field_190927_a);
        // With the lore version left as saved, the reload keeps the added book in slot 5 and the
        // emptied slot 0.
        NBTTagCompound saved = orb.func_189511_e(new NBTTagCompound());
        EntitySolOrb loaded = new EntitySolOrb(orb.field_70170_p);
        loaded.func_70020_e(saved);
        assertTrue(ItemStack.func_77970_a(kept, loaded.getSolInventory().func_70301_a(5)));
        assertTrue(loaded.getSolInventory().func_70301_a(0).func_190926_b());

        // Any other version string makes the load restore the default books into slot 0 and drop
        // slot 5's book.
        saved.func_74778_a("SolLoreInventoryVersion", "older-lore");
        loaded = new EntitySolOrb(orb.field_70170_p);
        loaded.func_70020_e(saved);
        assertFalse(loaded.getSolInventory().func_70301_a(0).func_190926_b());
        assertTrue(loaded.getSolInventory().func_70301_a(5).func_190926_b());
        ModHarness.run(launcher, "/sol dismiss");
    }
}
