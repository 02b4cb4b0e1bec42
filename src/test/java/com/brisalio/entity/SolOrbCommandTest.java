/*
 * Drives `/sol` mode commands and the Sol entity item through a launcher whose daemon URL points
 * at loopback port 1, where no daemon server is started. The tests share one player and check that
 * at most one live orb per owner exists, using orbCount. Later tests move the player to fresh
 * positions and clear or reuse the orb left by earlier ones.
 */
package com.brisalio.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brisalio.ModHarness;
import com.brisalio.advancement.SolAdvancements;
import com.brisalio.item.SolItems;
import com.brisalio.util.SolOrbUtil;
import com.google.common.base.Predicate;

import host.Launcher;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumHand;
import net.minecraft.world.GameType;

import org.junit.BeforeClass;
import org.junit.Test;

/** `/sol summon|dismiss|follow|stay|roam|status` and the Sol entity item, from the launcher. */
public class SolOrbCommandTest {
    private static Launcher launcher;
    private static EntityPlayerMP player;

    @BeforeClass
    public static void start() throws Exception {
        launcher = ModHarness.start(false, "daemonUrl=http://127.0.0.1:1/minecraft/event");
        player = launcher.player;
    }

    @Test
    public void summonStayFollowRoamStatusAndDismiss() {
        // A summoned orb appears 2.4 blocks above the player and 1 block along z, which gives 0.5,
        // 66.4, 1.5 for a player at 0.5, 64, 0.5.
        player.func_70012_b(0.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        assertTrue(ModHarness.run(launcher, "/sol summon").contains("[Sol] Local shell active."));
        EntitySolOrb orb = orb();
        assertEquals(player.func_110124_au(), orb.getOwnerUuid());
        assertEquals(SolMode.FOLLOWING_PLAYER, orb.getSolMode());
        assertEquals(0.5D, orb.field_70165_t, 0.001D);
        assertEquals(66.4D, orb.field_70163_u, 0.001D);
        assertEquals(1.5D, orb.field_70161_v, 0.001D);

        assertTrue(ModHarness.run(launcher, "/sol stay").contains("[Sol] This place has been noticed."));
        assertEquals(SolMode.STAYING, orb.getSolMode());
        // Once the player is 12 blocks away, a staying orb must keep x within 0.1 of 0.5 after 40
        // ticks.
        player.func_70107_b(12.5D, 64.0D, 0.5D);
        launcher.ticks(40);
        assertEquals(0.5D, orb.field_70165_t, 0.1D);

        assertTrue(ModHarness.run(launcher, "/sol follow").contains("[Sol] I will follow."));
        assertEquals(SolMode.FOLLOWING_PLAYER, orb.getSolMode());
        launcher.ticks(60);
        // A squared distance under 9 means a following orb got within 3 blocks.
        assertTrue(orb.func_70068_e(player) < 9.0D);

        assertTrue(ModHarness.run(launcher, "/sol roam").contains("[Sol] Free roam armed"));
        assertEquals(SolMode.AUTONOMOUS, orb.getSolMode());
        String status = ModHarness.run(launcher, "/sol status");
        assertTrue(status, status.contains("Sol mode: AUTONOMOUS") && status.contains("Owner: " + player.func_110124_au())
                && status.contains("Inventory: 3 items in 3/36 slots"));

        // Summoning again reuses the existing orb, resets it to FOLLOWING_PLAYER and leaves only
        // one live owned orb.
        ModHarness.run(launcher, "/sol summon");
        assertSame(orb, orb());
        assertEquals(1, orbCount());
        assertEquals(SolMode.FOLLOWING_PLAYER, orb.getSolMode());

        assertTrue(ModHarness.run(launcher, "/sol dismiss").contains("[Sol] Dismissed."));
        // The dismissed orb is marked dead, and commands that need an orb now report none, with
        // status showing DORMANT.
        assertTrue(orb.field_70128_L);
        assertNull(orb());
        assertTrue(ModHarness.run(launcher, "/sol follow").contains("No Sol orb found. Use /sol summon first."));
        status = ModHarness.run(launcher, "/sol status");
        assertTrue(status, status.contains("Sol mode: DORMANT") && status.contains("Owner: none"));
    }

    @Test
    public void aModeCommandWithdrawsTheActiveBuild() {
        player.func_70012_b(-15.5D, 64.0D, -15.5D, 0.0F, 0.0F);
        ModHarness.run(launcher, "/sol summon");
        assertTrue(ModHarness.run(launcher, "/sol build lamp_post").contains("[Sol] A small structure."));
        // Any mode command withdraws the active build, so the queue reports 0 active behaviours
        // and 0 pending blocks.
        assertTrue(ModHarness.run(launcher, "/sol stay").contains("[Sol] Mode override withdrew 1 active build behavior(s)."));
        assertTrue(ModHarness.run(launcher, "/sol status").contains("Build queue: 0 active, 0 pending blocks"));
    }

    @Test
    public void solEntityItemSummonsAndIsSpentOutsideCreative() {
        // Killing any existing orb makes the item create a new one.
        if (orb() != null) orb().func_70106_y();
        player.func_70012_b(15.5D, 64.0D, 15.5D, 0.0F, 0.0F);
        player.func_71033_a(GameType.SURVIVAL);
        player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(SolItems.SOL_ENTITY));
        int from = player.chatLines.size();
        // In survival the item summons an orb 1 block along z from the player (15.5 to 16.5),
        // grants the root advancement and is used up, leaving the main hand empty.
        launcher.useItem(EnumHand.MAIN_HAND);
        assertTrue(ModHarness.since(launcher, from).contains("[Sol] A body answers the recipe."));
        EntitySolOrb orb = orb();
        assertEquals(player.func_110124_au(), orb.getOwnerUuid());
        assertEquals(16.5D, orb.field_70161_v, 0.001D);
        assertTrue(SolAdvancements.has(player, SolAdvancements.ROOT));
        assertTrue(player.func_184614_ca().func_190926_b());

        player.func_71033_a(GameType.CREATIVE);
        player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(SolItems.SOL_ENTITY));
        player.func_70107_b(10.5D, 64.0D, 15.5D);
        // In creative the same orb is moved to the player's x of 10.5 instead of a second one
        // spawning, and the item stays in hand.
        launcher.useItem(EnumHand.MAIN_HAND);
        assertSame(orb, orb());
        assertEquals(1, orbCount());
        assertEquals(10.5D, orb.field_70165_t, 0.001D);
        assertSame(SolItems.SOL_ENTITY, player.func_184614_ca().func_77973_b());
        // Survival mode and an empty hand are restored for later tests.
        player.func_71033_a(GameType.SURVIVAL);
        player.func_184611_a(EnumHand.MAIN_HAND, ItemStack.field_190927_a);
    }

    private static EntitySolOrb orb() {
        return SolOrbUtil.findOrb(launcher.server, player.func_110124_au());
    }

    private static int orbCount() {
        // Counts orbs in dimension 0 that are owned by this player and not marked dead, so an orb
        // that was dismissed but not yet removed is excluded.
        return launcher.server.func_71218_a(0).func_175644_a(EntitySolOrb.class, new Predicate<EntitySolOrb>() {
            @Override
            public boolean apply(EntitySolOrb orb) {
                return !orb.field_70128_L && player.func_110124_au().equals(orb.getOwnerUuid());
            }
        }).size();
    }
}
