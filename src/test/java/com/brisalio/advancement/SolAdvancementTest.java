/*
 * Starts the mod with a daemon URL on loopback, then lets separate players earn each advancement
 * as a player would. One player lists and earns the root, one earns a reward by carrying a reason
 * book, and the main player runs the automatic design and mutation. Each player stands at its own
 * z so the tests do not share a spot.
 */
package com.brisalio.advancement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brisalio.ModHarness;
import com.brisalio.lore.SolBookUtil;
import com.brisalio.lore.SolReasonBook;
import com.brisalio.structure.BlockSnapshot;
import com.mojang.authlib.GameProfile;

import host.Launcher;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;

import org.junit.BeforeClass;
import org.junit.Test;

/** `/sol achievements` and the grants of the six BrisaLio advancements, each earned as a player earns it. */
public class SolAdvancementTest {
    private static Launcher launcher;

    @BeforeClass
    public static void start() throws Exception {
        launcher = ModHarness.start(false, "daemonUrl=http://127.0.0.1:1/minecraft/event");
    }

    @Test
    public void achievementsListAllSixOpenUntilSummonEarnsRoot() {
        EntityPlayerMP newcomer = join("Newcomer", 10.5D);
        String list = command(newcomer, "/sol achievements");
        String[] titles = {"Higher Processes", "Reason in Hand", "Architecture Remembers", "Thought Made Block", "Nothing Kept Its Shape", "Memory, Revised"};
        for (String title : titles) assertTrue(list, list.contains("[Sol advancement] [open] " + title + " - "));
        // Exactly six lines, one per advancement.
        assertEquals(6, list.split("\n").length);

        command(newcomer, "/sol summon");
        assertTrue(SolAdvancements.has(newcomer, SolAdvancements.ROOT));
        list = command(newcomer, "/sol achievements");
        // Splitting on "[open]" with limit -1 gives one more piece than there are matches, so 5
        // means only the root is earned.
        assertTrue(list, list.contains("[earned] Higher Processes") && list.split("\\[open\\]", -1).length - 1 == 5);
    }

    @Test
    public void carryingAReasonBookEarnsReasonInHand() {
        EntityPlayerMP reader = join("Reader", -10.5D);
        // A plain written book from SolBookUtil must not count, even after 40 ticks.
        reader.field_71071_by.func_70299_a(3, SolBookUtil.createWrittenBook("Why Sol Waits", "Sol", "Only reason-like."));
        launcher.ticks(40);
        assertFalse(SolAdvancements.has(reader, SolAdvancements.REASON_IN_HAND));
        // A SolReasonBook in the inventory earns the advancement within 20 ticks and the root with
        // it.
        reader.field_71071_by.func_70299_a(4, reasonBook());
        launcher.ticks(20);
        assertTrue(SolAdvancements.has(reader, SolAdvancements.REASON_IN_HAND));
        assertTrue(SolAdvancements.has(reader, SolAdvancements.ROOT));

        EntityPlayerMP other = join("OffHand", -20.5D);
        // Holding the book in the off hand also counts.
        other.func_184611_a(EnumHand.OFF_HAND, reasonBook());
        launcher.ticks(20);
        assertTrue(SolAdvancements.has(other, SolAdvancements.REASON_IN_HAND));
    }

    @Test
    public void generatedStructuresEarnThoughtMadeBlockThenTheirWithdrawalAndMutationsTheRest() {
        EntityPlayerMP player = launcher.player;
        player.func_70012_b(0.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        ModHarness.run(launcher, "/sol summon");
        assertFalse(SolAdvancements.has(player, SolAdvancements.THOUGHT_MADE_BLOCK));
        ModHarness.run(launcher, "/sol auto design");
        // Each wait is bounded by a tick count, so a grant that never comes fails the assertion
        // instead of hanging the test.
        for (int i = 0; i < 600 && !SolAdvancements.has(player, SolAdvancements.THOUGHT_MADE_BLOCK); i++) launcher.tick();
        assertTrue(SolAdvancements.has(player, SolAdvancements.THOUGHT_MADE_BLOCK));
        assertFalse(SolAdvancements.has(player, SolAdvancements.REVERSIBLE_ARCHITECT));
        for (int i = 0; i < 3000 && !SolAdvancements.has(player, SolAdvancements.REVERSIBLE_ARCHITECT); i++) launcher.tick();
        assertTrue(SolAdvancements.has(player, SolAdvancements.REVERSIBLE_ARCHITECT));

        // The mutation runs with the player moved to a second spot.
        player.func_70107_b(-15.5D, 64.0D, -15.5D);
        assertFalse(SolAdvancements.has(player, SolAdvancements.MEMORY_REVISED));
        ModHarness.run(launcher, "/sol auto mutate");
        for (int i = 0; i < 600 && !SolAdvancements.has(player, SolAdvancements.MEMORY_REVISED); i++) launcher.tick();
        assertTrue(SolAdvancements.has(player, SolAdvancements.MEMORY_REVISED));
    }

    private static EntityPlayerMP join(String name, double z) {
        // The UUID is derived from "OfflinePlayer:" plus the name, the form the server uses for
        // offline players, so a name always maps to the same player.
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        EntityPlayerMP player = new EntityPlayerMP(launcher.server, launcher.server.func_71218_a(0), profile);
        player.func_70107_b(20.5D, 64.0D, z);
        launcher.server.func_184103_al().func_72377_c(player);
        return player;
    }

    /**
     * Runs the line as that player and returns the chat lines it added, joined by newlines.
     */
    private static String command(EntityPlayerMP player, String line) {
        int from = player.chatLines.size();
        launcher.server.func_71187_D().func_71556_a(player, line);
        return String.join("\n", player.chatLines.subList(from, player.chatLines.size()));
    }

    /**
     * A reason book for the lamp_post blueprint at BlockPos.field_177992_a, with no block
     * snapshots.
     */
    private static ItemStack reasonBook() {
        return SolReasonBook.create("Why Sol Raised A Lamp", "A lamp for the path.", null, "lamp_post", "Lamp Post",
                "lamp_post", false, BlockPos.field_177992_a, Collections.<BlockSnapshot>emptyList());
    }
}
