/*
 * Runs SolScript through /sol script commands and held items against two Syzygy Consoles near a
 * summoned, staying orb, then reads back console powers, stored programs and exact reply text.
 * Setup first checks the status reply with no orb, then places one console at (3, 64, 3), which
 * the tests expect to be picked as nearest, and one at (-6, 64, -6), which they expect to stay
 * untouched. Before each test both hands are emptied and a clear-all script resets the outputs.
 */
package com.brisalio.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brisalio.ModHarness;
import com.brisalio.block.SolBlocks;
import com.brisalio.item.SolItems;
import com.brisalio.tile.TileEntitySyzygyConsole;

import host.Launcher;

import net.minecraft.init.Items;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.nbt.NBTTagString;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.WorldServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class SolScriptTest {
    private static Launcher launcher;
    private static WorldServer world;
    /**
     * Console the scripts are expected to reach.
     */
    private static TileEntitySyzygyConsole near;
    /**
     * Console further away, whose outputs should remain unset at -1.
     */
    private static TileEntitySyzygyConsole far;

    @BeforeClass
    public static void start() throws Exception {
        launcher = ModHarness.start(false);
        world = launcher.server.func_71218_a(0);
        assertEquals("No Sol orb found. Use /sol summon first.", ModHarness.run(launcher, "/sol script status"));
        ModHarness.run(launcher, "/sol summon");
        ModHarness.run(launcher, "/sol stay");
        near = place(new BlockPos(3, 64, 3));
        far = place(new BlockPos(-6, 64, -6));
    }

    private static TileEntitySyzygyConsole place(BlockPos pos) {
        world.func_180501_a(pos, SolBlocks.SYZYGY_CONSOLE.func_176223_P(), 3);
        return (TileEntitySyzygyConsole) world.func_175625_s(pos);
    }

    @Before
    public void clearOutputs() {
        launcher.player.func_184611_a(EnumHand.MAIN_HAND, ItemStack.field_190927_a);
        launcher.player.func_184611_a(EnumHand.OFF_HAND, ItemStack.field_190927_a);
        // Running "clear all" before each test stops one test's outputs from leaking into
        // another's assertions.
        ModHarness.run(launcher, "/sol script run clear all");
    }

    /**
     * Builds a written book with only a pages list, one string tag per argument, and no title or
     * author.
     */
    private static ItemStack book(String... pages) {
        ItemStack book = new ItemStack(Items.field_151164_bB);
        NBTTagList list = new NBTTagList();
        for (String page : pages) list.func_74742_a(new NBTTagString(page));
        NBTTagCompound tag = new NBTTagCompound();
        tag.func_74782_a("pages", list);
        book.func_77982_d(tag);
        return book;
    }

    @Test
    public void scriptCommandsDriveTheNearestConsole() {
        assertTrue(ModHarness.run(launcher, "/sol script status").startsWith("[Syzygy] Disc: none\n[Syzygy] Playing: false"));
        // Commands split on ';' give two steps; pulse west 9 3 sets power 9 and lets it fall to 0
        // after 3 ticks.
        assertEquals("[SolScript] sol net: 2 step(s), 0 error(s).\n[SolScript] set 1 side(s) to 15\n[SolScript] pulsed 1 side(s)",
                ModHarness.run(launcher, "/sol script run set north 15; pulse west 9 3"));
        assertEquals(15, near.getPowerForSide(EnumFacing.NORTH));
        // -1 means no manual output was set on that side.
        assertEquals(-1, far.getGpioManualOutput(EnumFacing.NORTH));
        assertEquals(9, near.getPowerForSide(EnumFacing.WEST));
        launcher.ticks(3);
        assertEquals(0, near.getPowerForSide(EnumFacing.WEST));

        // program set stores the text on the nearest console without running it.
        assertEquals("[Sol] Nearest Syzygy Console program stored.", ModHarness.run(launcher, "/sol script program set east 4"));
        assertEquals("set east 4", near.getTerminalProgram());
        assertEquals("[Sol] Nearest console program: set east 4", ModHarness.run(launcher, "/sol script program"));
        // A program stored from a script keeps all its commands and comments, and runs none of them now.
        ModHarness.run(launcher, "/sol script run program set east 4; set up 9 # blink");
        assertEquals("set east 4; set up 9 # blink", near.getTerminalProgram());
        assertEquals(-1, near.getGpioManualOutput(EnumFacing.UP));

        // The first page is a JSON text component whose text starts with a solscript header line;
        // its command and the second page's give two steps.
        launcher.player.func_184611_a(EnumHand.MAIN_HAND, book("{\"text\":\"solscript\\nset west 7\"}", "set down 2"));
        assertEquals("[SolScript] sol held item: 2 step(s), 0 error(s).\n[SolScript] set 1 side(s) to 7\n[SolScript] set 1 side(s) to 2",
                ModHarness.run(launcher, "/sol script book"));
        assertEquals(7, near.getGpioManualOutput(EnumFacing.WEST));
        assertEquals(2, near.getGpioManualOutput(EnumFacing.DOWN));

        // A scripted disc in the off hand when the main hand holds no script.
        ItemStack disc = new ItemStack(SolItems.DYNAMIC_SOL_DISC);
        NBTTagCompound tag = new NBTTagCompound();
        tag.func_74778_a("SolScript", "set south 11");
        disc.func_77982_d(tag);
        // The main hand holds an item with no script, so held falls back to the scripted disc in
        // the off hand.
        launcher.player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(Items.field_151122_aG));
        launcher.player.func_184611_a(EnumHand.OFF_HAND, disc);
        ModHarness.run(launcher, "/sol script held");
        assertEquals(11, near.getGpioManualOutput(EnumFacing.SOUTH));
    }

    @Test
    public void missingConsoleScriptOrProgramIsExplained() {
        // With a radius of 1 no console is in reach.
        assertEquals("[Sol] No Syzygy Console is listening nearby.", ModHarness.run(launcher, "/sol script held 1"));
        assertEquals("[Sol] Hold a SolScript book or scripted Dynamic Sol Disc.", ModHarness.run(launcher, "/sol script held"));
        assertEquals("Usage: /sol script run <program>", ModHarness.run(launcher, "/sol script run"));
    }

    @Test
    public void scriptLinesFollowCommentsConditionsGuardsAndTheStepLimit() {
        // Text after #, // and -- is dropped as comment, the quoted command still runs, "north =
        // 6" sets north like a set, and the unknown side is the one error.
        String told = ModHarness.run(launcher, "/sol script run # note; set east 3 // why; if east == 0 then set west 5; if east > 0 then set west 9;"
                + " on note then set up 1; set sideways 2; 'set down 4' -- quoted; north = 6");
        assertTrue(told, told.startsWith("[SolScript] sol net: 6 step(s), 1 error(s).\n"));
        assertTrue(told, told.contains("[SolScript] ERROR unknown side: sideways"));
        assertEquals(3, near.getGpioManualOutput(EnumFacing.EAST));
        // West ends at 5, so the condition read east as 0 although east's manual output had just
        // been set to 3, and the > 0 branch did not run.
        assertEquals(5, near.getGpioManualOutput(EnumFacing.WEST));
        // The on note line does not run, leaving up unset.
        assertEquals(-1, near.getGpioManualOutput(EnumFacing.UP));
        assertEquals(4, near.getGpioManualOutput(EnumFacing.DOWN));
        assertEquals(6, near.getGpioManualOutput(EnumFacing.NORTH));

        StringBuilder many = new StringBuilder();
        for (int i = 0; i < 65; i++) many.append("set south 1;");
        // 65 commands are cut off at 64 steps, with one error reported.
        assertTrue(ModHarness.run(launcher, "/sol script run " + many).startsWith("[SolScript] sol net: 64 step(s), 1 error(s)."));
    }
}
