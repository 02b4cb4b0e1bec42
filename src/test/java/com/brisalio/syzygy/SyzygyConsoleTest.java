/*
 * Runs a server-only harness and exercises the Syzygy console through four routes: right-clicks,
 * /brisalio syzygy commands, the terminal packet that the GUI sends, and hand-played note blocks.
 * The tests check outcomes in the world itself: redstone power on each face through allFaces, item
 * entities dropped near the console, celestial targets, and the note events that NoteCounter
 * records. The player, the world, the note list and the static config are shared by all tests.
 * Each test therefore places its consoles at its own coordinates and puts back any config flag or
 * world time it changes in a finally block.
 */
package com.brisalio.syzygy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brisalio.BrisaLioMod;
import com.brisalio.ModHarness;
import com.brisalio.block.SolBlocks;
import com.brisalio.item.SolItems;
import com.brisalio.network.SolNetwork;
import com.brisalio.tile.TileEntitySyzygyConsole;

import host.Launcher;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.block.BlockJukebox;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.Entity;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.init.Blocks;
import net.minecraft.init.Items;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.crafting.IRecipe;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.nbt.NBTTagString;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tileentity.TileEntityNote;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.world.NoteBlockEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.registry.ForgeRegistries;
import net.minecraftforge.oredict.ShapedOreRecipe;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 15-19: /brisalio syzygy, the console block and its tick, its terminal packet, the note-block listener, the recipe. */
public class SyzygyConsoleTest {
    private static Launcher launcher;
    private static WorldServer world;
    /**
     * The four sides where the first test lays wire; the up and down faces are left out.
     */
    private static final EnumFacing[] HORIZONTAL = {EnumFacing.NORTH, EnumFacing.SOUTH, EnumFacing.EAST, EnumFacing.WEST};
    /**
     * Static and never cleared, so tests compare its size before and after instead of counting
     * from zero.
     */
    private static final List<BlockPos> NOTES_PLAYED = new ArrayList<BlockPos>();

    public static class NoteCounter {
        /**
         * Records the position of every note block play event on the Forge bus, whether it comes
         * from a hand, a console or any other source.
         */
        @SubscribeEvent
        public void onPlay(NoteBlockEvent.Play event) {
            NOTES_PLAYED.add(event.getPos());
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        launcher = ModHarness.start(false);
        world = launcher.server.func_71218_a(0);
        // Registered once for the whole class, before the first tick.
        MinecraftForge.EVENT_BUS.register(new NoteCounter());
        launcher.tick();
    }

    private static TileEntitySyzygyConsole place(BlockPos pos) {
        // Sets the console block and returns the tile entity the block creates there.
        world.func_180501_a(pos, SolBlocks.SYZYGY_CONSOLE.func_176223_P(), 3);
        return (TileEntitySyzygyConsole) world.func_175625_s(pos);
    }

    private static void set(BlockPos pos, Block block) {
        world.func_180501_a(pos, block.func_176223_P(), 3);
    }

    private static void hold(ItemStack stack) {
        launcher.player.func_184611_a(EnumHand.MAIN_HAND, stack);
    }

    private static String click(BlockPos pos) {
        // Right-clicks the top face and returns only the chat lines that click produced.
        int from = launcher.player.chatLines.size();
        launcher.rightClickBlock(pos, EnumFacing.UP);
        return ModHarness.since(launcher, from);
    }

    /** What the console's terminal GUI sends: a PacketSyzygyCommand to the server. */
    private static String term(BlockPos pos, String command) {
        // Counting chat lines first means only the replies to this packet are returned.
        int from = launcher.player.chatLines.size();
        SolNetwork.sendSyzygyCommand(pos, command);
        return ModHarness.since(launcher, from);
    }

    private static String cmd(String line) {
        return ModHarness.run(launcher, line);
    }

    private static String at(BlockPos pos) {
        return pos.func_177958_n() + " " + pos.func_177956_o() + " " + pos.func_177952_p();
    }

    /** Whether every face gives the power, as neighbours read it. */
    private static boolean allFaces(BlockPos pos, int power) {
        // Stops at the first face that differs; for example, power 6 on five faces and 0 on one
        // returns false.
        for (EnumFacing side : EnumFacing.values()) {
            if (world.func_175651_c(pos, side) != power) return false;
        }
        return true;
    }

    /**
     * Copies the entity list before walking it, and counts live item entities of that item whose
     * distance measure to pos is under 4.0, so drops left further away by other tests are not
     * counted.
     */
    private static int dropped(BlockPos pos, Item item) {
        int count = 0;
        for (Entity entity : new ArrayList<Entity>(world.field_72996_f)) {
            if (entity instanceof EntityItem && !entity.field_70128_L && ((EntityItem) entity).func_92059_d().func_77973_b() == item
                    && entity.func_174818_b(pos) < 4.0D) count++;
        }
        return count;
    }

    /**
     * A written book whose single page holds the SolScript text, stored in the 'pages' list tag.
     */
    private static ItemStack book(String page) {
        ItemStack book = new ItemStack(Items.field_151164_bB);
        NBTTagCompound tag = new NBTTagCompound();
        NBTTagList pages = new NBTTagList();
        pages.func_74742_a(new NBTTagString(page));
        tag.func_74782_a("pages", pages);
        book.func_77982_d(tag);
        return book;
    }

    @Test
    public void placedConsoleTakesARecordPlaysItOutputsAndEjectsOnSneak() {
        BlockPos pos = new BlockPos(4, 64, 0);
        // A stack of 2 is held so the placement can be seen to use exactly one.
        hold(new ItemStack(Item.func_150898_a(SolBlocks.SYZYGY_CONSOLE), 2));
        launcher.rightClickBlock(pos.func_177977_b(), EnumFacing.UP);
        assertEquals(SolBlocks.SYZYGY_CONSOLE, world.func_180495_p(pos).func_177230_c());
        assertEquals(1, launcher.player.func_184614_ca().func_190916_E());
        TileEntitySyzygyConsole console = (TileEntitySyzygyConsole) world.func_175625_s(pos);
        // Wire on all four sides lets the test read the console's output as wire power.
        for (EnumFacing side : HORIZONTAL) set(pos.func_177972_a(side), Blocks.field_150488_af);

        hold(new ItemStack(Items.field_151096_cd, 2));
        // One of the two records held goes in; the second click is refused and leaves the
        // remaining record in the hand.
        assertTrue(click(pos).contains("[Syzygy] Disc accepted."));
        assertEquals(1, launcher.player.func_184614_ca().func_190916_E());
        assertTrue(console.isPlaying());
        assertEquals("minecraft:record_13", console.getTrackId());
        assertTrue(click(pos).contains("already contains a disc"));
        assertEquals(1, launcher.player.func_184614_ca().func_190916_E());

        // 20 ticks let the amplitude build, and it then drives both the comparator reading and the
        // wire output.
        launcher.ticks(20);
        assertTrue(console.getAmplitude() > 0.1F);
        assertTrue(SolBlocks.SYZYGY_CONSOLE.func_180641_l(world.func_180495_p(pos), world, pos) > 0);
        int wirePower = 0;
        for (EnumFacing side : HORIZONTAL) wirePower += Blocks.field_150488_af.func_176201_c(world.func_180495_p(pos.func_177972_a(side)));
        assertTrue("no wire beside the playing console is powered", wirePower > 0);

        // An empty hand gets the status text and the terminal instead of inserting anything.
        hold(ItemStack.field_190927_a);
        String status = click(pos);
        assertTrue(status, status.contains("[Syzygy] Playing: true, track=minecraft:record_13"));
        assertTrue(status, status.contains("Use the opened terminal"));

        // Sneaking turns the click into an eject, which drops the record as one item entity near
        // the console and brings the comparator output down to 0.
        launcher.player.func_70095_a(true);
        assertTrue(click(pos).contains("[Syzygy] Eject pulse sent."));
        launcher.player.func_70095_a(false);
        assertFalse(console.hasDisc() || console.isPlaying());
        assertEquals(1, dropped(pos, Items.field_151096_cd));
        assertEquals(0, console.getComparatorOutput());

        // A Dynamic Sol Disc carrying SolScript runs it as it goes in; breaking the console gives its disc back.
        ItemStack scripted = new ItemStack(SolItems.DYNAMIC_SOL_DISC);
        NBTTagCompound tag = new NBTTagCompound();
        tag.func_74778_a("TrackId", "scripted");
        tag.func_74778_a("SolScript", "gpio set all 8");
        scripted.func_77982_d(tag);
        hold(scripted);
        // The SolScript tag runs as the disc goes in, and its one step sets every face to 8.
        assertTrue(click(pos).contains("[SolScript] disc: 1 step(s), 0 error(s)."));
        assertTrue(console.isPlaying());
        assertTrue(allFaces(pos, 8));
        // Breaking the block drops the scripted disc it held.
        world.func_175698_g(pos);
        assertEquals(1, dropped(pos, SolItems.DYNAMIC_SOL_DISC));
    }

    @Test
    public void tickAimsAtTheSkyAndRunsTheStoredProgramWhileAudioPlays() {
        BlockPos pos = new BlockPos(-4, 64, 0);
        TileEntitySyzygyConsole console = place(pos);
        // Saved so that the finally block can restore the world time for the other tests.
        long time = world.func_72820_D();
        try {
            world.func_72877_b(1000L);
            // Each check waits 21 ticks so the console re-aims after the time change; time 1000
            // gives SUN and time 18000 gives MOON.
            launcher.ticks(21);
            assertEquals(CelestialTarget.SUN, console.getCelestialTarget());
            world.func_72877_b(18000L);
            launcher.ticks(21);
            assertEquals(CelestialTarget.MOON, console.getCelestialTarget());
            set(pos.func_177981_b(3), Blocks.field_150348_b);
            launcher.ticks(21);
            // A block 3 above the console turns the target to CLOUDS even at night.
            assertEquals(CelestialTarget.CLOUDS, console.getCelestialTarget());
        } finally {
            world.func_72877_b(time);
        }

        // The program waits on audio: with no disc, 6 ticks give no output, and after a record
        // goes in the same 6 ticks give power 9 on every face.
        assertTrue(cmd("/brisalio syzygy program " + at(pos) + " on audio then gpio set all 9").contains("[Syzygy] Program stored."));
        launcher.ticks(6);
        assertFalse(allFaces(pos, 9));
        hold(new ItemStack(Items.field_151093_ce));
        click(pos);
        launcher.ticks(6);
        assertTrue(allFaces(pos, 9));
    }

    @Test
    public void brisalioSyzygyCommandsDriveTheConsoleAtCoordinates() {
        BlockPos pos = new BlockPos(0, 64, 6);
        TileEntitySyzygyConsole console = place(pos);
        String xyz = at(pos);
        hold(new ItemStack(Items.field_151094_cf));
        // A record is inserted so that status and stop have playback to act on.
        click(pos);

        String status = cmd("/brisalio syzygy status " + xyz);
        assertTrue(status, status.contains("[Syzygy] Playing: true, track=minecraft:record_blocks") && status.contains("[Syzygy] Redstone N="));
        assertTrue(cmd("/brisalio syzygy stop " + xyz).contains("Playback stopped."));
        assertFalse(console.isPlaying());
        assertTrue(cmd("/brisalio syzygy play " + xyz).contains("Playback started."));
        assertTrue(console.isPlaying());

        // script runs its text at once, and terminal accepts the same gpio text and runs it too,
        // leaving power 2.
        assertTrue(cmd("/brisalio syzygy script " + xyz + " gpio set all 7").contains("[SolScript] command: 1 step(s), 0 error(s)."));
        assertTrue(allFaces(pos, 7));
        cmd("/brisalio syzygy terminal " + xyz + " gpio set all 2");
        assertTrue(allFaces(pos, 2));

        // program with text stores it, and without text it reads the stored program back.
        cmd("/brisalio syzygy program " + xyz + " on note then target sun 20");
        assertTrue(cmd("/brisalio syzygy program " + xyz).contains("[Syzygy] Program: on note then target sun 20"));

        hold(ItemStack.field_190927_a);
        // book reads the player's held item, so an empty hand is refused.
        assertTrue(cmd("/brisalio syzygy book " + xyz).contains("Hold a written book"));
        hold(book("gpio set all 4"));
        assertTrue(cmd("/brisalio syzygy book " + xyz).contains("[SolScript] held item: 1 step(s), 0 error(s)."));
        assertTrue(allFaces(pos, 4));

        assertTrue(cmd("/brisalio syzygy eject " + xyz).contains("Disc ejected."));
        assertFalse(console.hasDisc());
        assertEquals(1, dropped(pos, Items.field_151094_cf));

        // Coordinates with no console, and commands missing arguments, return not-found or usage
        // text instead of acting.
        assertTrue(cmd("/brisalio syzygy status 30 64 30").contains("No Syzygy Console at"));
        assertTrue(cmd("/brisalio syzygy play").contains("/brisalio syzygy play <x> <y> <z>"));
        assertTrue(cmd("/brisalio syzygy terminal " + xyz).contains("/brisalio syzygy terminal <x> <y> <z> <command>"));

        // From a command block or the server console: no player, the command's own terminal.
        final List<String> told = new ArrayList<String>();
        // Plays the part of a command block: no player, every permission level allowed, replies
        // collected in told, and a position one above the console.
        ICommandSender block = new ICommandSender() {
            public String func_70005_c_() { return "@"; }
            public void func_145747_a(ITextComponent c) { told.add(c.func_150260_c()); }
            public boolean func_70003_b(int level, String name) { return true; }
            public World func_130014_f_() { return world; }
            public MinecraftServer func_184102_h() { return launcher.server; }
            public BlockPos func_180425_c() { return pos.func_177984_a(); }
        };
        launcher.server.func_71187_D().func_71556_a(block, "/brisalio syzygy script " + xyz + " gpio set all 3");
        assertTrue(told.toString(), told.contains("[SolScript] command: 1 step(s), 0 error(s).") && allFaces(pos, 3));
        launcher.server.func_71187_D().func_71556_a(block, "/brisalio syzygy terminal " + xyz + " status");
        assertTrue(told.toString(), told.contains("[Syzygy] Playing: false, track="));
        launcher.server.func_71187_D().func_71556_a(block, "/brisalio syzygy terminal " + xyz + " frobnicate");
        assertTrue(told.toString(), told.get(told.size() - 1).startsWith("Console terminal supports play, stop"));
        launcher.server.func_71187_D().func_71556_a(block, "/brisalio syzygy book " + xyz);
        // book needs a player's held item, so a sender that is not a player is refused.
        assertTrue(told.get(told.size() - 1).startsWith("Book execution requires an in-game player"));
    }

    @Test
    public void terminalPacketPlaysProgramsScriptsAndGuardsItsInput() {
        BlockPos pos = new BlockPos(0, 64, -6);
        TileEntitySyzygyConsole console = place(pos);
        // A record starts playback so that the terminal's status, stop and play have something to
        // report.
        hold(new ItemStack(Items.field_151091_cg));
        click(pos);

        assertTrue(term(pos, "help").contains("[Syzygy Help] Topics: help note | gpio | script | disc | commands"));
        assertTrue(term(pos, "status").contains("[Syzygy] Playing: true, track=minecraft:record_chirp"));
        assertTrue(term(pos, "stop").contains("Playback stopped."));
        assertFalse(console.isPlaying());
        assertTrue(term(pos, "play").contains("Playback started."));
        assertTrue(console.isPlaying());

        assertTrue(term(pos, "program on audio then gpio set all 3").contains("Program stored."));
        launcher.ticks(6);
        // The stored program fires on audio within 6 ticks and sets 3 on every face.
        assertTrue(allFaces(pos, 3));
        assertTrue(term(pos, "program").contains("[Syzygy] Program: on audio then gpio set all 3"));
        term(pos, "program clear");
        // program clear leaves an empty string, not null.
        assertEquals("", console.getTerminalProgram());
        assertTrue(term(pos, "script gpio set all 2").contains("[SolScript] terminal: 1 step(s), 0 error(s)."));
        assertTrue(allFaces(pos, 2));
        hold(book("gpio set all 4"));
        // book through the terminal reads the book held by the sending player.
        term(pos, "book");
        assertTrue(allFaces(pos, 4));
        hold(ItemStack.field_190927_a);
        assertTrue(term(pos, "book").contains("Hold a written book"));

        assertTrue(term(pos, "eject").contains("Disc ejected."));
        assertEquals(1, dropped(pos, Items.field_151091_cg));
        assertTrue(term(pos, "frobnicate").contains("[Syzygy] Unknown command: frobnicate."));
        assertTrue(term(pos, "sol say hello").contains("No Sol shell is present."));
        // 'mc' forwards a raw server command only while syzygyAllowCommandExecution is on, and the
        // flag is set back in finally because the config is static.
        assertTrue(term(pos, "mc brisalio discs list").contains("Raw command execution is disabled."));
        BrisaLioMod.config.syzygyAllowCommandExecution = true;
        try {
            assertTrue(term(pos, "mc brisalio discs list").contains("[BrisaLio discs] Catalog is empty."));
        } finally {
            BrisaLioMod.config.syzygyAllowCommandExecution = false;
        }
        BrisaLioMod.config.syzygyAllowTerminal = false;
        try {
            // With the terminal disallowed the gpio command does nothing, so every face keeps the
            // 4 left by the book.
            assertTrue(term(pos, "gpio set all 9").contains("[Syzygy] Permission denied."));
            assertTrue(allFaces(pos, 4));
        } finally {
            BrisaLioMod.config.syzygyAllowTerminal = true;
        }

        assertTrue(term(pos, "").contains("The console waits for input."));
        // (2, 64, -2) holds no console.
        assertTrue(term(new BlockPos(2, 64, -2), "status").contains("The console is no longer present."));
        BlockPos far = new BlockPos(20, 64, 20);
        place(far);
        // The console at far exists, so the refusal can only come from distance.
        assertTrue(term(far, "status").contains("You are too far from the console."));
    }

    @Test
    public void terminalPacketDrivesGpioNotesJukeboxTargetAndNet() {
        BlockPos pos = new BlockPos(6, 64, -6);
        // The note block sits one block east at (7, 64, -6), which note read reports, and the peer
        // console sits two blocks north at (6, 64, -8).
        BlockPos note = pos.func_177982_a(1, 0, 0);
        TileEntitySyzygyConsole console = place(pos);
        set(note, Blocks.field_150323_B);
        TileEntitySyzygyConsole peer = place(pos.func_177982_a(0, 0, -2));

        assertTrue(term(pos, "note read").contains("->7,64,-6"));
        int played = NOTES_PLAYED.size();
        // The one note block beside the console gives exactly one play event, at the note block's
        // position.
        assertTrue(term(pos, "note play all").contains("Activated/scheduled 1 note trigger(s)."));
        assertEquals(played + 1, NOTES_PLAYED.size());
        assertEquals(note, NOTES_PLAYED.get(played));
        assertTrue(console.isIndicatorPulseActive());
        assertTrue(term(pos, "note tune all 7").contains("Tuned 1 note block(s)."));
        assertEquals(7, ((TileEntityNote) world.func_175625_s(note)).field_145879_a);

        term(pos, "gpio set all 6");
        assertTrue(allFaces(pos, 6));
        // Pulses to 12 for 3 ticks; after 4 ticks the faces fall back to the 6 set before.
        term(pos, "gpio pulse all 12 3");
        assertTrue(allFaces(pos, 12));
        launcher.ticks(4);
        assertTrue(allFaces(pos, 6));
        assertTrue(term(pos, "gpio mode all read").contains("Mode updated."));
        // In read mode the faces stop driving power, so every face reads 0.
        assertTrue(allFaces(pos, 0));
        assertTrue(term(pos, "gpio status").contains("[Syzygy GPIO] Modes   N=read S=read E=read W=read U=read D=read"));
        term(pos, "gpio mode all auto");
        term(pos, "gpio clear all");
        // After switching back to auto and clearing, the 6 is gone.
        assertFalse(allFaces(pos, 6));
        assertTrue(term(pos, "gpio frob").contains("[Syzygy GPIO] Supported:"));
        assertTrue(term(pos, "selftest").contains("[Syzygy] Self-test passed and pulsed"));

        // An explicit target holds through 25 ticks of automatic aiming.
        assertTrue(term(pos, "target moon 100").contains("target MOON"));
        assertEquals(CelestialTarget.MOON, console.getCelestialTarget());
        launcher.ticks(25);
        assertEquals(CelestialTarget.MOON, console.getCelestialTarget());
        term(pos, "syzygy both 5");
        assertEquals(CelestialTarget.BOTH, console.getCelestialTarget());

        assertTrue(term(pos, "net status").contains("nodes="));
        // net set reaches the one other console in range, the peer, and leaves the sender's own
        // faces alone.
        assertTrue(term(pos, "net set all 5 3").contains("wireless set reached 1 console(s)"));
        assertTrue(allFaces(peer.func_174877_v(), 5));
        assertFalse(allFaces(pos, 5));

        // A jukebox beside a console with no disc feeds its audio from the record's signal.
        BlockPos jukeboxConsole = new BlockPos(-6, 64, -6);
        TileEntitySyzygyConsole listener = place(jukeboxConsole);
        set(jukeboxConsole.func_177982_a(-1, 0, 0), Blocks.field_150421_aI);
        ((BlockJukebox.TileEntityJukebox) world.func_175625_s(jukeboxConsole.func_177982_a(-1, 0, 0))).func_145857_a(new ItemStack(Items.field_151093_ce));
        launcher.ticks(10);
        assertTrue(term(jukeboxConsole, "jukebox read").contains("=2 circuit=2"));
        assertTrue(listener.isVisualizerActive() && listener.getAmplitude() > 0.03F);
    }

    @Test
    public void handPlayedNotesPulseConsolesInRangeButNotTheirOwnTriggers() {
        // The note block is 3 blocks east of near and 12 blocks from far at (-19, 64, 10), and
        // only near reacts.
        BlockPos near = new BlockPos(-10, 64, 10);
        BlockPos note = near.func_177982_a(3, 0, 0);
        TileEntitySyzygyConsole console = place(near);
        TileEntitySyzygyConsole far = place(near.func_177982_a(-9, 0, 0));
        set(note, Blocks.field_150323_B);
        cmd("/brisalio syzygy program " + at(near) + " on note then target void 100");
        // Both consoles hold the same program, so only their distance from the note block decides
        // which one reacts.
        cmd("/brisalio syzygy program " + at(far.func_174877_v()) + " on note then target void 100");
        launcher.ticks(30);

        hold(ItemStack.field_190927_a);
        // An empty-handed click on the note block plays it the way a player would.
        click(note);
        assertEquals(CelestialTarget.VOID, console.getCelestialTarget());
        assertTrue(console.isIndicatorPulseActive() && console.getAmplitude() >= 0.3F);
        assertNotEquals(CelestialTarget.VOID, far.getCelestialTarget());
        assertFalse(far.isIndicatorPulseActive());

        // A face set to write does not listen.
        cmd("/brisalio syzygy terminal " + at(near) + " target auto");
        // With every face in write mode the console stops hearing notes; the target auto before it
        // clears the VOID set earlier.
        cmd("/brisalio syzygy terminal " + at(near) + " gpio mode all write");
        launcher.ticks(30);
        click(note);
        assertNotEquals(CelestialTarget.VOID, console.getCelestialTarget());
        assertFalse(console.isIndicatorPulseActive());

        // The console's own note play is not heard back as a hand-played note.
        BlockPos self = new BlockPos(10, 64, 10);
        TileEntitySyzygyConsole player = place(self);
        set(self.func_177982_a(1, 0, 0), Blocks.field_150323_B);
        cmd("/brisalio syzygy program " + at(self) + " on note then target void 100");
        launcher.ticks(30);
        int played = NOTES_PLAYED.size();
        // The console's own note play fires one event, but the console's program does not react to
        // it.
        cmd("/brisalio syzygy terminal " + at(self) + " note play all");
        assertEquals(played + 1, NOTES_PLAYED.size());
        assertNotEquals(CelestialTarget.VOID, player.getCelestialTarget());
        launcher.ticks(10);
        // Ten ticks later a hand click on the same note block still triggers the program, so only
        // the console's own play is ignored.
        click(self.func_177982_a(1, 0, 0));
        assertEquals(CelestialTarget.VOID, player.getCelestialTarget());
    }

    @Test
    public void fallbackRecipeMakesTheConsoleFromItsPattern() {
        // The portalgun recipe is absent in this class while the fallback recipe is registered.
        assertNull(ForgeRegistries.RECIPES.getValue(new ResourceLocation("brisalio", "syzygy_console_portalgun")));
        IRecipe recipe = ForgeRegistries.RECIPES.getValue(new ResourceLocation("brisalio", "syzygy_console_fallback"));
        assertNotNull(recipe);
        assertEquals(Item.func_150898_a(SolBlocks.SYZYGY_CONSOLE), recipe.func_77571_b().func_77973_b());
        ItemStack[] grid = {
                new ItemStack(Blocks.field_150453_bW), new ItemStack(SolItems.DAY_NIGHT_CLOCK), new ItemStack(Items.field_151061_bv),
                new ItemStack(Blocks.field_150323_B), new ItemStack(Blocks.field_150421_aI), new ItemStack(Items.field_151156_bN),
                new ItemStack(Items.field_151132_bS), new ItemStack(SolItems.SOL_CORE_FRAGMENT), new ItemStack(Items.field_151113_aN)};
        // The full 3x3 grid, listed in row order, matches.
        assertTrue(((ShapedOreRecipe) recipe).matches(grid));
        // Giving slot 5, the right cell of the middle row, the item from slot 2 breaks the match,
        // so that cell is checked.
        grid[5] = new ItemStack(Items.field_151061_bv);
        assertFalse(((ShapedOreRecipe) recipe).matches(grid));
    }
}
