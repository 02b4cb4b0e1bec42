package com.brisalio.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brisalio.ModHarness;
import com.brisalio.advancement.SolAdvancements;
import com.brisalio.block.SolBlocks;
import com.brisalio.client.gui.GuiSolOrb;
import com.brisalio.inventory.ContainerSolOrb;
import com.brisalio.item.SolItems;
import com.brisalio.lore.SolBookUtil;
import com.brisalio.lore.SolReasonBook;
import com.brisalio.structure.BlockSnapshot;
import com.brisalio.syzygy.CelestialTarget;
import com.brisalio.tile.TileEntitySyzygyConsole;
import com.brisalio.util.SolOrbUtil;
import com.mojang.authlib.GameProfile;
import com.sun.net.httpserver.HttpServer;

import host.DaemonStandIn;
import host.Launcher;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLiving;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.Blocks;
import net.minecraft.init.Items;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The orb as its owner handles it, on a client launcher (GUI and client packets run) with the daemon stand-in answering. */
public class SolOrbInteractionTest {
    private static HttpServer daemon;
    private static Launcher launcher;
    private static EntityPlayerMP player;
    /**
     * Second player who does not control the orb, used to check that strikes and clicks from
     * anyone else are refused or ignored.
     */
    private static EntityPlayerMP stranger;
    private static WorldServer world;

    @BeforeClass
    public static void start() throws Exception {
        // ModHarness.daemonUrl builds the launcher's daemon URL from this running server, so no
        // address is fixed in the test.
        daemon = DaemonStandIn.start(0);
        // The overrides give a 1200-tick disc interval with zero jitter, which makes the exact
        // tick counts in solShedsAMusicDisc hold.
        launcher = ModHarness.start(true, ModHarness.daemonUrl(daemon),
                "solDiscDropMinIntervalTicks=1200", "solDiscDropJitterTicks=0");
        player = launcher.player;
        world = launcher.server.func_71218_a(0);
        // The UUID is the name-based one made from "OfflinePlayer:" plus the name. The stranger
        // stands at (-28.5, -28.5) and is added to the player list so it receives chat and can act
        // as a damage source.
        stranger = new EntityPlayerMP(launcher.server, world, new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Stranger".getBytes(StandardCharsets.UTF_8)), "Stranger"));
        stranger.func_70107_b(-28.5D, 64.0D, -28.5D);
        launcher.server.func_184103_al().func_72377_c(stranger);
    }

    @AfterClass
    public static void stop() {
        daemon.stop(0);
    }

    @Test
    public void hitsCycleModesAndAQuickSecondHitTogglesAwareness() {
        EntitySolOrb orb = fresh(-20, -20);
        // The starting awareness flag is read rather than assumed, so the toggle checks hold
        // whichever default the orb has.
        boolean aware = orb.isAwarenessProjectionEnabled();
        int from = player.chatLines.size();
        launcher.hitEntity(orb);
        assertEquals(SolMode.STAYING, orb.getSolMode());
        // A second hit straight after the first does not advance the mode; it flips the awareness
        // display instead.
        launcher.hitEntity(orb);
        assertEquals(SolMode.STAYING, orb.getSolMode());
        assertEquals(!aware, orb.isAwarenessProjectionEnabled());
        // Waiting 13 ticks puts the next hit outside the quick-hit window, so it advances STAYING
        // to AUTONOMOUS and the one after to FOLLOWING_PLAYER, and the flipped awareness survives
        // both.
        launcher.ticks(13);
        launcher.hitEntity(orb);
        assertEquals(SolMode.AUTONOMOUS, orb.getSolMode());
        launcher.ticks(13);
        launcher.hitEntity(orb);
        assertEquals(SolMode.FOLLOWING_PLAYER, orb.getSolMode());
        assertEquals(!aware, orb.isAwarenessProjectionEnabled());
        String told = ModHarness.since(launcher, from);
        // The autonomous step is checked through its "Free roam armed" text rather than through a
        // mode line.
        assertTrue(told, told.contains("[Sol] Mode: staying in place.") && told.contains("Free roam armed")
                && told.contains("[Sol] Mode: following player.")
                && told.contains("[Sol] Floating awareness display " + (aware ? "disabled." : "enabled.")));

        // Damage from the stranger, applied directly to the orb, leaves the mode alone and only
        // sends the stranger a refusal line.
        orb.func_70097_a(DamageSource.func_76365_a(stranger), 1.0F);
        assertEquals(SolMode.FOLLOWING_PLAYER, orb.getSolMode());
        assertTrue(stranger.chatLines.contains("[Sol] The floating display ignores the strike."));
    }

    @Test
    public void emptyHandRightClickTalksToTheDaemonAndStrangersAreRefused() throws Exception {
        EntitySolOrb orb = fresh(-20, 0);
        int from = player.chatLines.size();
        // Of two clicks in a row, one answer is the local "last ripple" line; the daemon's reply
        // containing right_click is then awaited off the server thread.
        launcher.rightClickEntity(orb);
        launcher.rightClickEntity(orb);
        assertTrue(ModHarness.since(launcher, from).contains("[Sol] The surface keeps its last ripple."));
        assertTrue(awaitChat(from, "right_click"));

        hold(stranger, new ItemStack(Items.field_151122_aG));
        int stored = orb.getStoredItemCount();
        // The stranger's interaction is called on the orb directly rather than through the
        // launcher; it is refused and nothing is taken from its hand into storage.
        orb.func_184230_a(stranger, EnumHand.MAIN_HAND);
        assertTrue(stranger.chatLines.contains("[Sol] It does not turn toward you."));
        assertEquals(stored, orb.getStoredItemCount());
    }

    @Test
    public void rightClickWithABookStoresItAndTellsTheDaemon() throws Exception {
        EntitySolOrb orb = fresh(-20, 20);
        ItemStack book = SolBookUtil.createWrittenBook("Orb Test Notes", "Player", "Some words for Sol to read.");
        int stored = orb.getStoredItemCount();
        int from = player.chatLines.size();
        // A copy is held so the original stays available for the duplicate check below.
        hold(player, book.func_77946_l());
        launcher.rightClickEntity(orb);
        // Storing the book empties the main hand and grows the stored count by one, and a
        // book_ingested reply from the daemon follows.
        assertTrue(player.func_184614_ca().func_190926_b());
        assertEquals(stored + 1, orb.getStoredItemCount());
        assertTrue(ModHarness.since(launcher, from).contains("[Sol] The book passes beneath the surface."));
        assertTrue(awaitChat(from, "book_ingested"));

        from = player.chatLines.size();
        hold(player, book.func_77946_l());
        // The same book content offered again is recognised as already in the archive.
        launcher.rightClickEntity(orb);
        assertTrue(ModHarness.since(launcher, from).contains("[Sol] The book is already in the archive: "));

        // Every empty slot is filled with a full 64-item stack so no slot is left for the next
        // book.
        for (int i = 0; i < orb.getSolInventory().func_70302_i_(); i++) {
            if (orb.getSolInventory().func_70301_a(i).func_190926_b()) orb.getSolInventory().func_70299_a(i, new ItemStack(Items.field_151137_ax, 64));
        }
        hold(player, new ItemStack(Items.field_151122_aG));
        from = player.chatLines.size();
        launcher.rightClickEntity(orb);
        assertTrue(ModHarness.since(launcher, from).contains("[Sol] The inventory beneath the surface is full."));
        // The refused book stays in the player's hand.
        assertSame(Items.field_151122_aG, player.func_184614_ca().func_77973_b());
        // The filler stacks are removed and the hand emptied again so they do not linger in the
        // orb's inventory or the shared player.
        for (int i = 0; i < orb.getSolInventory().func_70302_i_(); i++) {
            if (orb.getSolInventory().func_70301_a(i).func_77973_b() == Items.field_151137_ax) orb.getSolInventory().func_70299_a(i, ItemStack.field_190927_a);
        }
        hold(player, ItemStack.field_190927_a);
    }

    @Test
    public void sneakRightClickOpensTheInventoryGuiAndAReasonBookPutInIsRebuilt() {
        EntitySolOrb orb = fresh(0, -20);
        // Sneaking just for this click makes the right-click open the orb's inventory instead of
        // the normal interaction.
        player.func_70095_a(true);
        launcher.rightClickEntity(orb);
        player.func_70095_a(false);
        assertTrue(player.field_71070_bA instanceof ContainerSolOrb);
        assertTrue(Minecraft.func_71410_x().field_71462_r instanceof GuiSolOrb);
        // Drawing the open screen once checks that the GUI renders with this container.
        Minecraft.func_71410_x().field_71462_r.func_73863_a(0, 0, 0.0F);
        ContainerSolOrb container = (ContainerSolOrb) player.field_71070_bA;
        // The shifts below show container slot 0 is the orb's first slot and slot 71 is the
        // player's inventory index 8.
        assertEquals(72, container.field_75151_b.size());
        assertTrue(container.func_75145_c(player));

        ItemStack volume = orb.getSolInventory().func_70301_a(0).func_77946_l();
        assertFalse(volume.func_190926_b());
        // Shift-clicking orb slot 0 moves its stack into the player's inventory at index 8.
        container.func_82846_b(player, 0);
        assertTrue(orb.getSolInventory().func_70301_a(0).func_190926_b());
        assertTrue(ItemStack.func_77970_a(volume, player.field_71071_by.func_70301_a(8)));

        int books = reasonBooks(orb);
        player.field_71071_by.func_70299_a(8, reasonBook());
        // Shift-clicking slot 71 moves the reason book from inventory index 8 into the orb.
        container.func_82846_b(player, 71);
        assertTrue(player.field_71071_by.func_70301_a(8).func_190926_b());
        assertEquals(books + 1, reasonBooks(orb));
        int lamps = count(Blocks.field_150426_aN);
        int from = player.chatLines.size();
        // Closing the container is what triggers the rebuild of the newly added reason book; its
        // lamp appears within 10 ticks.
        container.func_75134_a(player);
        assertTrue(ModHarness.since(launcher, from), ModHarness.since(launcher, from).contains("[Sol] Reason book Sol inventory slot: "));
        launcher.ticks(10);
        assertEquals(lamps + 1, count(Blocks.field_150426_aN));

        // Standing about 20 blocks from the orb makes the container report it can no longer be
        // used.
        player.func_70107_b(20.5D, 64.0D, -20.5D);
        assertFalse(container.func_75145_c(player));
        // Puts the original slot-0 stack back and clears the hotbar slot for later tests.
        orb.getSolInventory().func_70299_a(0, volume);
        player.field_71071_by.func_70299_a(8, ItemStack.field_190927_a);
    }

    @Test
    public void reasonBookHandedToSolIsRebuiltUnlessTampered() {
        EntitySolOrb orb = fresh(20, -20);
        int lamps = count(Blocks.field_150426_aN);
        int from = player.chatLines.size();
        hold(player, reasonBook());
        launcher.rightClickEntity(orb);
        // Ten ticks give the rebuild time to place its blocks before the lamp count is read.
        launcher.ticks(10);
        assertTrue(ModHarness.since(launcher, from).contains("[Sol] Reason book inventory book: "));
        assertEquals(lamps + 1, count(Blocks.field_150426_aN));
        // Handing over a reason book also grants both reason advancements.
        assertTrue(SolAdvancements.has(player, SolAdvancements.REASON_IN_HAND) && SolAdvancements.has(player, SolAdvancements.REASON_REPLAYED));

        ItemStack tampered = reasonBook();
        // Changing the stored design name breaks the book's checksum, so nothing is built and the
        // lamp count stays at +1.
        tampered.func_77978_p().func_74778_a("SolDesignName", "edited");
        hold(player, tampered);
        from = player.chatLines.size();
        launcher.rightClickEntity(orb);
        launcher.ticks(10);
        assertTrue(ModHarness.since(launcher, from).contains("encoded design no longer matches its checksum"));
        assertEquals(lamps + 1, count(Blocks.field_150426_aN));

        from = player.chatLines.size();
        // The chat request first answers with a prompt because the hand is empty; holding a book
        // and asking again rebuilds it, bringing the count to +2.
        launcher.chat("Sol, rebuild this reason book");
        assertTrue(ModHarness.since(launcher, from).contains("[Sol] Hold the reusable reason book you want me to rebuild."));
        hold(player, reasonBook());
        launcher.chat("Sol, rebuild this reason book");
        launcher.ticks(10);
        assertTrue(ModHarness.since(launcher, from).contains("[Sol] Reason book held reason book prompt: "));
        assertEquals(lamps + 2, count(Blocks.field_150426_aN));
        hold(player, ItemStack.field_190927_a);
    }

    @Test
    public void booksDroppedNearSolAreTakenButOnlyItsControllersBooksAreActedOn() {
        EntitySolOrb orb = fresh(20, 0);
        // Staying mode keeps the orb where the items are dropped beside it.
        ModHarness.run(launcher, "/sol stay");
        int lamps = count(Blocks.field_150426_aN);
        int stored = orb.getStoredItemCount();
        int from = player.chatLines.size();
        // A book thrown by "Stranger" is picked up within 25 ticks and stored but not rebuilt, so
        // the lamp count is unchanged.
        EntityItem dropped = drop(orb, reasonBook(), "Stranger");
        launcher.ticks(25);
        assertTrue(dropped.field_70128_L);
        assertEquals(stored + 1, orb.getStoredItemCount());
        assertFalse(ModHarness.since(launcher, from).contains("Reason book dropped book"));
        assertEquals(lamps, count(Blocks.field_150426_aN));

        // The same book thrown under the owner's name "Player" is picked up and rebuilt.
        dropped = drop(orb, reasonBook(), "Player");
        launcher.ticks(25);
        assertTrue(dropped.field_70128_L);
        assertTrue(ModHarness.since(launcher, from).contains("[Sol] Reason book dropped book: "));
        assertEquals(lamps + 1, count(Blocks.field_150426_aN));
    }

    @Test
    public void carriedSolIsPlacedOnAClickedBlockOrWhereItFloats() {
        EntitySolOrb orb = fresh(0, 20);
        ModHarness.run(launcher, "/sol stay");
        int from = player.chatLines.size();
        // Right-clicking a staying orb with an empty hand picks it up.
        launcher.rightClickEntity(orb);
        assertTrue(orb.isCarriedBy(player));
        player.func_70107_b(3.5D, 64.0D, 20.5D);
        launcher.ticks(10);
        // Carried, it floats 0.95 ahead of the player facing yaw 0: 20.5 + 0.95 = 21.45 on z, with
        // x unchanged.
        assertEquals(3.5D, orb.field_70165_t, 0.01D);
        assertEquals(21.45D, orb.field_70161_v, 0.01D);

        // Right-clicking the top face of (5, 63, 23) sets the orb down centred above it at (5.5,
        // 64, 23.5) in staying mode, where it remains after the player walks off.
        assertEquals(net.minecraft.util.EnumActionResult.SUCCESS, launcher.rightClickBlock(new BlockPos(5, 63, 23), EnumFacing.UP));
        assertFalse(orb.isCarriedBy(player));
        assertEquals(SolMode.STAYING, orb.getSolMode());
        player.func_70107_b(-3.5D, 64.0D, 17.5D);
        launcher.ticks(20);
        assertEquals(5.5D, orb.field_70165_t, 0.01D);
        assertEquals(64.0D, orb.field_70163_u, 0.01D);
        assertEquals(23.5D, orb.field_70161_v, 0.01D);

        launcher.rightClickEntity(orb);
        launcher.ticks(10);
        // With pitch 90, looking straight down, the click places the carried orb at the player's
        // own position (-3.5, 64, 17.5).
        player.field_70125_A = 90.0F;
        launcher.rightClickEntity(orb);
        assertEquals(-3.5D, orb.field_70165_t, 0.01D);
        assertEquals(64.0D, orb.field_70163_u, 0.01D);
        assertEquals(17.5D, orb.field_70161_v, 0.01D);
        player.field_70125_A = 0.0F;

        launcher.ticks(10);
        launcher.rightClickEntity(orb);
        launcher.ticks(10);
        assertTrue(orb.isCarriedBy(player));
        // Using the empty main hand releases the orb where it floats, 17.5 + 0.95 = 18.45 on z,
        // and it stays there after the player moves.
        launcher.useItem(EnumHand.MAIN_HAND);
        assertFalse(orb.isCarriedBy(player));
        player.func_70107_b(0.5D, 64.0D, 20.5D);
        launcher.ticks(20);
        assertEquals(-3.5D, orb.field_70165_t, 0.01D);
        assertEquals(18.45D, orb.field_70161_v, 0.01D);
        String told = ModHarness.since(launcher, from);
        // Splitting with limit -1 keeps the trailing piece, so length minus one counts the
        // "Placed." lines; three placements give three.
        assertEquals(told, 3, told.split("\\[Sol\\] Placed\\.", -1).length - 1);
    }

    @Test
    public void scriptItemRunsOnTheNearestConsole() {
        EntitySolOrb orb = fresh(-28, 28);
        ItemStack script = new ItemStack(SolItems.SOL_CORE_FRAGMENT);
        NBTTagCompound tag = new NBTTagCompound();
        // The SolScript tag holds a header line and then one command, which is the single step
        // reported below.
        tag.func_74778_a("SolScript", "solscript\ntarget moon 200");
        script.func_77982_d(tag);
        hold(player, script);
        int from = player.chatLines.size();
        launcher.rightClickEntity(orb);
        // With no console placed yet, the held script finds nothing listening.
        assertTrue(ModHarness.since(launcher, from).contains("[Sol] No Syzygy Console is listening nearby."));

        // The console goes two blocks from the orb's column; flag 3 notifies neighbours and sends
        // the change to clients.
        BlockPos pos = new BlockPos(-26, 64, 28);
        world.func_180501_a(pos, SolBlocks.SYZYGY_CONSOLE.func_176223_P(), 3);
        launcher.rightClickEntity(orb);
        assertEquals(CelestialTarget.MOON, ((TileEntitySyzygyConsole) world.func_175625_s(pos)).getCelestialTarget());
        assertTrue(ModHarness.since(launcher, from).contains("[SolScript] Sol held item: 1 step(s), 0 error(s)."));
        hold(player, ItemStack.field_190927_a);
    }

    @Test
    public void solShedsAMusicDiscOncePerConfiguredInterval() {
        fresh(0, 0);
        int before = discs();
        int waited = 0;
        while (discs() == before && waited++ <= 1201) launcher.tick();
        assertEquals(before + 1, discs());
        // 1198 more ticks bring no second disc and 2 more do, so discs come exactly 1200 ticks
        // apart with zero jitter.
        launcher.ticks(1198);
        assertEquals(before + 1, discs());
        launcher.ticks(2);
        assertEquals(before + 2, discs());
    }

    @Test
    public void solFlingsWhoeverHurtsItsOwnerAndKeepsTheOwnerAlive() throws Exception {
        EntitySolOrb orb = fresh(20, 20);
        ModHarness.run(launcher, "/sol stay");
        // The raider stands 2 blocks east of the player.
        Raider raider = new Raider(world);
        raider.func_70107_b(22.5D, 64.0D, 20.5D);
        player.func_70606_j(10.0F);
        int from = player.chatLines.size();
        // A 15-point hit on 10 health would kill the owner; instead the owner is left at 4, the
        // raider is thrown up by at least 1.35 and away along +x, and the staying orb switches to
        // following.
        player.func_70097_a(DamageSource.func_76365_a(raider), 15.0F);
        assertEquals(4.0F, player.func_110143_aJ(), 0.001F);
        assertTrue(raider.field_70181_x >= 1.35D && raider.field_70159_w > 0.0D);
        assertEquals(SolMode.FOLLOWING_PLAYER, orb.getSolMode());
        // 100 points of fall damage leave the flung raider at 2 health rather than dead.
        raider.func_70097_a(DamageSource.field_76379_h, 100.0F);
        assertEquals(2.0F, raider.func_110143_aJ(), 0.001F);

        Raider second = new Raider(world);
        second.func_70107_b(18.5D, 64.0D, 20.5D);
        player.func_70606_j(10.0F);
        // A 3-point hit from the west side is applied in full, 10 - 3 = 7, and this raider is not
        // flung.
        player.func_70097_a(DamageSource.func_76365_a(second), 3.0F);
        assertEquals(7.0F, player.func_110143_aJ(), 0.001F);
        assertEquals(0.0D, second.field_70181_x, 0.0D);
        // Health is restored before the daemon's owner_attacked reply is awaited.
        player.func_70606_j(20.0F);
        assertTrue(awaitChat(from, "owner_attacked"));
    }

    /** Some mob that strikes the owner. */
    static class Raider extends EntityLiving {
        Raider(World world) {
            super(world);
        }
    }

    /**
     * Resets sneaking and the main hand, stands the player at the centre of (x, 64, z) facing yaw
     * 0 and pitch 0, summons, and waits 45 ticks before looking up the orb owned by the player's
     * UUID.
     */
    private static EntitySolOrb fresh(int x, int z) {
        player.func_70095_a(false);
        hold(player, ItemStack.field_190927_a);
        player.func_70012_b(x + 0.5D, 64.0D, z + 0.5D, 0.0F, 0.0F);
        ModHarness.run(launcher, "/sol summon");
        launcher.ticks(45);
        return SolOrbUtil.findOrb(launcher.server, player.func_110124_au());
    }

    private static void hold(EntityPlayerMP who, ItemStack stack) {
        who.func_184611_a(EnumHand.MAIN_HAND, stack);
    }

    /**
     * Built anew on each call with the lamp_post design at the origin and no snapshots; the tests
     * expect each rebuild of it to add one lamp block to count.
     */
    private static ItemStack reasonBook() {
        return SolReasonBook.create("Why Sol Raised A Lamp", "A lamp for the path.", null, "lamp_post", "Lamp Post",
                "lamp_post", false, BlockPos.field_177992_a, Collections.<BlockSnapshot>emptyList());
    }

    /**
     * The thrower name set here is the only difference between the stranger's and the owner's
     * drops in the pickup test.
     */
    private static EntityItem drop(EntitySolOrb orb, ItemStack stack, String thrower) {
        EntityItem item = new EntityItem(world, orb.field_70165_t, orb.field_70163_u, orb.field_70161_v, stack);
        item.func_145799_b(thrower);
        world.func_72838_d(item);
        return item;
    }

    /**
     * Sums stack sizes, not slots, of reason books in the orb's inventory.
     */
    private static int reasonBooks(EntitySolOrb orb) {
        int found = 0;
        for (int i = 0; i < orb.getSolInventory().func_70302_i_(); i++) {
            if (SolReasonBook.isReasonBook(orb.getSolInventory().func_70301_a(i))) found += orb.getSolInventory().func_70301_a(i).func_190916_E();
        }
        return found;
    }

    /**
     * Scans x and z from -32 to 32 and y from 64 to 72, 65 × 65 × 9 = 38025 positions, which
     * covers every spot the tests use.
     */
    private static int count(net.minecraft.block.Block block) {
        int found = 0;
        for (int x = -32; x <= 32; x++) {
            for (int z = -32; z <= 32; z++) {
                for (int y = 64; y <= 72; y++) if (world.func_180495_p(new BlockPos(x, y, z)).func_177230_c() == block) found++;
            }
        }
        return found;
    }

    /**
     * Counts dropped items of the three disc kinds within the player's box grown by 64 blocks each
     * way.
     */
    private static int discs() {
        int found = 0;
        for (Entity entity : world.func_72872_a(EntityItem.class, player.func_174813_aQ().func_186662_g(64.0D))) {
            Item item = ((EntityItem) entity).func_92059_d().func_77973_b();
            if (item == SolItems.RECORD_RADIO_SKY_CHOIR || item == SolItems.RECORD_FOUR_TWENTY || item == SolItems.DYNAMIC_SOL_DISC) found++;
        }
        return found;
    }

    /** Ticks until the player was told the text (the daemon answers off the server thread). */
    private static boolean awaitChat(int from, String text) throws InterruptedException {
        // At most 250 rounds of one tick plus a 20 ms sleep, about five seconds; the final check
        // reports whether the text arrived.
        for (int i = 0; i < 250 && !ModHarness.since(launcher, from).contains(text); i++) {
            launcher.tick();
            Thread.sleep(20L);
        }
        return ModHarness.since(launcher, from).contains(text);
    }
}
