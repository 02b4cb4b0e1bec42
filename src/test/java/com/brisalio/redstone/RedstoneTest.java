/*
 * Runs /sol redstone commands against levers and buttons placed two blocks below a summoned orb
 * that is told to stay, checking exact chat replies and block states. The orb's block position is
 * read once in setup and every placement is offset from it, so the radii in the commands are
 * measured from a fixed point. Commands append to a journal kept across calls, which the tests
 * read newest first and finally clear with confirmation.
 */
package com.brisalio.redstone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brisalio.ModHarness;
import com.brisalio.util.SolOrbUtil;

import host.Launcher;

import net.minecraft.block.Block;
import net.minecraft.block.BlockButton;
import net.minecraft.block.BlockLever;
import net.minecraft.init.Blocks;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.WorldServer;

import org.junit.BeforeClass;
import org.junit.Test;

public class RedstoneTest {
    private static Launcher launcher;
    private static WorldServer world;
    /**
     * Block position of the staying orb; place offsets new blocks from here.
     */
    private static BlockPos orb;

    @BeforeClass
    public static void start() throws Exception {
        launcher = ModHarness.start(false);
        world = launcher.server.func_71218_a(0);
        ModHarness.run(launcher, "/sol summon");
        ModHarness.run(launcher, "/sol stay");
        orb = SolOrbUtil.findOrb(launcher.server, launcher.player.func_110124_au()).func_180425_c();
    }

    private static BlockPos place(int dx, int dz, Block block) {
        // Placed two blocks down, so even dx 1 lies sqrt(1 + 4) ≈ 2.24 blocks away.
        BlockPos pos = orb.func_177982_a(dx, -2, dz);
        // Flag 3 notifies neighbours and sends the change to clients.
        world.func_180501_a(pos, block.func_176223_P(), 3);
        return pos;
    }

    private static String at(BlockPos pos) {
        return pos.func_177958_n() + ", " + pos.func_177956_o() + ", " + pos.func_177952_p();
    }

    @Test
    public void nearestFlipsLeverAndMemoryRememberedJournalFollow() {
        BlockPos lever = place(1, 0, Blocks.field_150442_at);
        BlockPos button = place(-3, 0, Blocks.field_150430_aB);
        try {
            // Radius 1 finds nothing, since the lever is about 2.24 away.
            assertEquals("No lever or button within 1 blocks of Sol.", ModHarness.run(launcher, "/sol redstone nearest 1"));

            // Within 6, the lever at about 2.24 is chosen over the button at sqrt(9 + 4) ≈ 3.6 and
            // turned on, and the button stays unpressed.
            assertEquals("[Sol] Flipped minecraft:lever at " + at(lever) + ": now on.", ModHarness.run(launcher, "/sol redstone nearest 6"));
            assertTrue(world.func_180495_p(lever).func_177229_b(BlockLever.field_176359_b));
            assertFalse(world.func_180495_p(button).func_177229_b(BlockButton.field_176584_b));
            assertEquals("[Sol memory] flipped minecraft:lever at " + at(lever) + " to on, for Player", ModHarness.run(launcher, "/sol redstone memory 1"));

            // The remembered command targets the lever from memory and toggles it back off.
            assertEquals("[Sol] Flipped the remembered minecraft:lever at " + at(lever) + ": now off.",
                    ModHarness.run(launcher, "/sol redstone remembered"));
            assertFalse(world.func_180495_p(lever).func_177229_b(BlockLever.field_176359_b));

            String journal = ModHarness.run(launcher, "/sol redstone journal 2");
            // Entries are listed newest first, each with a redstone-N id, the action, the block,
            // its new state and a repeat count.
            assertTrue(journal, journal.matches("\\[Sol redstone journal\\] (redstone-\\d+) activate_remembered minecraft:lever off x1\n"
                    + "\\[Sol redstone journal\\] redstone-\\d+ activate_nearest minecraft:lever on x1"));
            // Split on spaces, index 3 is the redstone-N id of the newest entry.
            String id = journal.split(" ")[3];
            String shown = ModHarness.run(launcher, "/sol redstone show " + id);
            assertTrue(shown, shown.contains("[Sol redstone event] position: {\"x\":" + lever.func_177958_n() + ",\"y\":" + lever.func_177956_o()));
        } finally {
            world.func_175698_g(lever);
            world.func_175698_g(button);
        }
    }

    @Test
    public void buttonsPressReleaseAndRepeatCollapseInTheJournal() {
        BlockPos stone = place(0, 4, Blocks.field_150430_aB);
        try {
            // A stone button is pressed and releases after 1.0 s, 20 ticks; asking again while it
            // is pressed is refused.
            assertEquals("[Sol] Pressed minecraft:stone_button at " + at(stone) + "; it releases in 1.0s.", ModHarness.run(launcher, "/sol redstone nearest 6"));
            assertTrue(world.func_180495_p(stone).func_177229_b(BlockButton.field_176584_b));
            assertEquals("The minecraft:stone_button at " + at(stone) + " is already pressed.", ModHarness.run(launcher, "/sol redstone nearest 6"));
            launcher.ticks(20);
            assertFalse(world.func_180495_p(stone).func_177229_b(BlockButton.field_176584_b));
            assertTrue(ModHarness.run(launcher, "/sol redstone journal 1").endsWith(" activate_nearest minecraft:stone_button pressed x1"));
            // Pressing it again after release raises the newest entry to x2 instead of adding a
            // line.
            ModHarness.run(launcher, "/sol redstone nearest 6");
            assertTrue(ModHarness.run(launcher, "/sol redstone journal 1").endsWith(" activate_nearest minecraft:stone_button pressed x2"));
            launcher.ticks(20);

            world.func_175698_g(stone);
            BlockPos wood = place(0, 4, Blocks.field_150471_bO);
            // A wooden button reports 1.5 s, and nearest with no radius still reaches it at
            // sqrt(16 + 4) ≈ 4.47 blocks.
            assertEquals("[Sol] Pressed minecraft:wooden_button at " + at(wood) + "; it releases in 1.5s.", ModHarness.run(launcher, "/sol redstone nearest"));
        } finally {
            world.func_175698_g(stone);
        }
    }

    @Test
    public void rememberedMatchesQueryExplainsWhatIsGoneAndClearNeedsConfirm() {
        BlockPos lever = place(-4, -4, Blocks.field_150442_at);
        try {
            ModHarness.run(launcher, "/sol redstone nearest 6");
            // The query can be the x,y,z of the remembered block; a query matching nothing is
            // reported as such.
            String coords = lever.func_177958_n() + "," + lever.func_177956_o() + "," + lever.func_177952_p();
            assertEquals("No remembered lever or button matches \"nowhere\".", ModHarness.run(launcher, "/sol redstone remembered nowhere"));
            assertTrue(ModHarness.run(launcher, "/sol redstone remembered " + coords).endsWith(": now off."));
            // Once the lever is removed, the remembered entry is still found but reported as no
            // longer a lever or button.
            world.func_175698_g(lever);
            assertEquals("The remembered minecraft:lever at " + at(lever) + " is no longer a lever or button.",
                    ModHarness.run(launcher, "/sol redstone remembered " + coords));
        } finally {
            world.func_175698_g(lever);
        }
        // Clearing needs the confirm word; without it the journal keeps its entries.
        assertEquals("Usage: /sol redstone clear confirm", ModHarness.run(launcher, "/sol redstone clear"));
        assertFalse(ModHarness.run(launcher, "/sol redstone journal").contains("No entries"));
        assertTrue(ModHarness.run(launcher, "/sol redstone clear confirm").startsWith("[Sol archive] Redstone journal cleared: "));
        assertEquals("[Sol redstone journal] No entries.", ModHarness.run(launcher, "/sol redstone journal"));
    }
}
