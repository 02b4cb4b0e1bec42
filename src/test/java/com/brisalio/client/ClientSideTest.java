/*
 * Starts the game as a client and tests the screens and client state the mod adds: the replaced
 * title menu, the Syzygy console terminal, the build-site marker GUI, the orb GUI, and state fed
 * by server packets. Before start-up, JVM-wide HTTPS proxy properties point at a local socket that
 * only records each connection's first request line, so the title menu's outgoing status fetch can
 * be observed. Tests drive GUIs directly through key and mouse calls on the current screen and
 * read results from chat, tile entities or client-side state holders. The launcher, world and
 * client are shared by all tests, so orbs and placed blocks can carry over between them.
 */
package com.brisalio.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brisalio.ModHarness;
import com.brisalio.block.SolBlocks;
import com.brisalio.client.audio.SolMusicPulseClient;
import com.brisalio.client.gui.CloudflaredRouteMonitor;
import com.brisalio.client.gui.GuiSolArchiveMainMenu;
import com.brisalio.client.gui.GuiSolBuildSiteMarker;
import com.brisalio.client.gui.GuiSolOrb;
import com.brisalio.client.gui.GuiSyzygyConsole;
import com.brisalio.client.render.SolTrackerClientState;
import com.brisalio.client.render.SyzygyClientState;
import com.brisalio.client.render.SyzygySkyRenderHandler;
import com.brisalio.entity.EntitySolOrb;
import com.brisalio.inventory.ContainerSolOrb;
import com.brisalio.item.SolItems;
import com.brisalio.tile.TileEntitySyzygyConsole;
import com.brisalio.util.SolOrbUtil;

import host.DaemonStandIn;
import host.Launcher;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiMainMenu;
import net.minecraft.client.gui.GuiMultiplayer;
import net.minecraft.client.gui.GuiOptions;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.GuiWorldSelection;
import net.minecraft.init.Blocks;
import net.minecraft.init.Items;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.client.GuiModList;
import net.minecraftforge.fml.client.registry.RenderingRegistry;

import org.junit.BeforeClass;
import org.junit.Test;

/** The client side, started as a client: title menu, Syzygy console and build-site GUIs, orb GUI, client state from packets. */
public class ClientSideTest {
    /** First request lines seen by the local HTTPS proxy the title menu's clock-status fetch is pointed at. */
    private static final List<String> proxied = new CopyOnWriteArrayList<String>();
    /**
     * Shared by all tests; several tests summon or dismiss the orb as needed instead of assuming
     * its state.
     */
    private static Launcher launcher;
    private static WorldServer world;
    private static Minecraft mc;

    @BeforeClass
    public static void start() throws Exception {
        // Listens on loopback only, on an ephemeral port, with a backlog of 50.
        ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        // Records the first line of each connection, then closes it without answering, so the
        // fetch fails after being seen. Any exception, such as the socket closing, ends the loop.
        Thread accept = new Thread(() -> {
            while (true) {
                try (Socket socket = proxy.accept()) {
                    proxied.add(new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII)).readLine());
                } catch (Exception e) {
                    return;
                }
            }
        });
        // A daemon thread, so the endless accept loop does not keep the JVM alive.
        accept.setDaemon(true);
        accept.start();
        // Set before the client starts, so the HTTPS fetch goes through this proxy and opens with
        // a CONNECT line.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
        launcher = ModHarness.start(true, ModHarness.daemonUrl(DaemonStandIn.start(0)));
        world = launcher.server.func_71218_a(0);
        mc = Minecraft.func_71410_x();
    }

    @Test
    public void titleMenuIsTheArchiveMenuWhoseButtonsOpenTheVanillaScreens() throws Exception {
        // Asking for the vanilla main menu must yield the mod's archive menu in its place.
        mc.func_147108_a(new GuiMainMenu());
        GuiScreen menu = mc.field_71462_r;
        assertTrue(menu instanceof GuiSolArchiveMainMenu);
        String[] labels = {"Singleplayer", "Multiplayer", "Mods", "Options"};
        Class<?>[] screens = {GuiWorldSelection.class, GuiMultiplayer.class, GuiModList.class, GuiOptions.class};
        for (int i = 0; i < labels.length; i++) {
            // Reopens the menu each round because every click moves to another screen.
            mc.func_147108_a(menu);
            click(labels[i]);
            assertSame(labels[i], screens[i], mc.field_71462_r.getClass());
        }
        // Key code 1 is Escape, which closes the opened screen and returns to the menu.
        mc.field_71462_r.typeKey((char) 0, 1);
        assertSame(menu, mc.field_71462_r);
        click("Quit");
        assertFalse(mc.isRunning());

        // Route panel: without the Cloudflared Helper the monitor reports a failure instead of staying on "Finding".
        // Clock panel: its status fetch went out, through the local proxy only.
        for (int i = 0; i < 100 && (CloudflaredRouteMonitor.INSTANCE.snapshot().phase != CloudflaredRouteMonitor.Phase.FAILED || proxied.isEmpty()); i++) {
            Thread.sleep(50L);
        }
        CloudflaredRouteMonitor.Snapshot route = CloudflaredRouteMonitor.INSTANCE.snapshot();
        assertEquals(CloudflaredRouteMonitor.Phase.FAILED, route.phase);
        assertFalse(route.ready);
        // The first recorded line proves the status fetch tunnelled through the local proxy.
        assertEquals("CONNECT status.archive.example:443 HTTP/1.1", proxied.get(0));
        // Closes the screen so later tests start with none open.
        mc.func_147108_a(null);
    }

    @Test
    public void consoleTerminalSendsTheFieldAndShowsSyzygyReplies() throws Exception {
        BlockPos pos = new BlockPos(3, 64, 0);
        world.func_180501_a(pos, SolBlocks.SYZYGY_CONSOLE.func_176223_P(), 3);
        TileEntitySyzygyConsole console = (TileEntitySyzygyConsole) world.func_175625_s(pos);
        // Holds a vanilla record, so the right-click inserts it instead of opening the terminal.
        hold(new ItemStack(Items.field_151096_cd));
        launcher.rightClickBlock(pos, EnumFacing.UP);
        assertNull("a held disc goes in, no terminal", mc.field_71462_r);
        assertTrue(console.isPlaying());

        hold(ItemStack.field_190927_a);
        // Chat lines after this index must stay empty while the terminal takes the console's
        // replies.
        int chat = launcher.player.chatLines.size();
        launcher.rightClickBlock(pos, EnumFacing.UP);
        GuiScreen gui = mc.field_71462_r;
        assertTrue(gui instanceof GuiSyzygyConsole);
        assertTrue(output(gui).contains("[Syzygy] Playing: true, track=minecraft:record_13"));
        assertEquals("the status went to the terminal, not the chat", "", ModHarness.since(launcher, chat));

        type(gui, "stop");
        // Key code 28 is Enter, which sends the field like the Send button does.
        gui.typeKey('\r', 28);
        // One tick lets the server run the command before the console is checked.
        launcher.tick();
        assertFalse(console.isPlaying());
        type(gui, "play");
        click("Send");
        launcher.tick();
        assertTrue(console.isPlaying());
        // Wrapped output lines are joined with spaces, which is why commands and replies read as
        // one line here.
        assertTrue(output(gui).contains("> stop [Syzygy] Playback stopped. > play [Syzygy] Playback started."));
        launcher.chat("hello");
        assertEquals("only non-Syzygy lines reach the chat", "<Player> hello", ModHarness.since(launcher, chat));

        // Escape closes the terminal; later Syzygy replies go to chat again.
        gui.typeKey((char) 0, 1);
        assertNull(mc.field_71462_r);
        // A sneaking right-click with an empty hand ejects the disc and opens nothing.
        launcher.player.func_70095_a(true);
        launcher.rightClickBlock(pos, EnumFacing.UP);
        launcher.player.func_70095_a(false);
        assertNull("sneaking opens no terminal", mc.field_71462_r);
        assertTrue("a closed terminal no longer takes the replies", ModHarness.since(launcher, chat).endsWith("[Syzygy] Eject pulse sent."));
        assertFalse(console.hasDisc());
    }

    @Test
    public void buildSiteMarkerGuiSendsPresetAndPrompt() throws Exception {
        // Without an orb, the marker's request must be refused.
        if (orb() != null) launcher.command("/sol dismiss");
        int chat = launcher.player.chatLines.size();
        // Clicking the top of the ground block at y 63 places the marker at y 64.
        placeMarker(new BlockPos(-3, 63, 0));
        assertEquals(SolBlocks.BUILD_SITE_MARKER, world.func_180495_p(new BlockPos(-3, 64, 0)).func_177230_c());
        click("Lamp Post");
        click("Ask Sol to Build");
        assertNull(mc.field_71462_r);
        launcher.tick();
        assertEquals("[Sol] Summon me first; the marker needs a witness.", ModHarness.since(launcher, chat));

        launcher.command("/sol summon");
        chat = launcher.player.chatLines.size();
        placeMarker(new BlockPos(-3, 63, 3));
        click("Signal Spire");
        // Clicks 28 pixels above the Ask button, where the text typed next is taken as the prompt.
        clickAbove("Ask Sol to Build", 28);
        type(mc.field_71462_r, "Raise a tall spire.");
        // Enter sends the prompt and closes the GUI.
        mc.field_71462_r.typeKey('\r', 28);
        assertNull(mc.field_71462_r);
        // Up to 250 ticks, 20 ms apart, for the daemon's echo of the prompt to reach chat.
        for (int i = 0; i < 250 && ModHarness.since(launcher, chat).isEmpty(); i++) {
            launcher.tick();
            Thread.sleep(20L);
        }
        assertEquals("[Sol] build_site_marker: Build site marker prompt: Raise a tall spire. Preferred approved blueprint: signal_spire.",
                ModHarness.since(launcher, chat));
    }

    @Test
    public void syzygyStatePacketsDriveClientStateAndSky() throws Exception {
        BlockPos pos = new BlockPos(0, 64, -4);
        world.func_180501_a(pos, SolBlocks.SYZYGY_CONSOLE.func_176223_P(), 3);
        TileEntitySyzygyConsole console = (TileEntitySyzygyConsole) world.func_175625_s(pos);
        hold(new ItemStack(Items.field_151096_cd));
        launcher.rightClickBlock(pos, EnumFacing.UP);
        // 12 ticks let the console's state packets reach the client.
        launcher.ticks(12);
        SyzygyClientState.State state = SyzygyClientState.strongest();
        assertNotNull(state);
        assertEquals(pos, state.pos);
        assertEquals(0, state.dimension);
        assertEquals(console.getCelestialTarget(), state.target);
        // The client amplitude may lag the server's, so it only has to lie within 0.1 of it.
        assertTrue(state.amplitude > 0.05F && Math.abs(state.amplitude - console.getAmplitude()) < 0.1F);
        assertSame(SyzygySkyRenderHandler.INSTANCE, world.field_73011_w.getSkyRenderer());

        // Ejecting stops the console, so its client state and sky renderer must be released.
        eject(pos);
        launcher.ticks(8);
        assertNull("a stopped console's state is dropped", SyzygyClientState.strongest());
        assertNull("the sky renderer is given back", world.field_73011_w.getSkyRenderer());
    }

    @Test
    public void orbTrackerStateAndInventoryGuiOnTheClient() throws Exception {
        assertTrue(RenderingRegistry.FACTORIES.containsKey(EntitySolOrb.class));
        if (orb() == null) launcher.command("/sol summon");
        // A few ticks let the tracker packet reach the client.
        launcher.ticks(6);
        EntitySolOrb orb = orb();
        assertEquals(orb.func_145782_y(), SolTrackerClientState.current().entityId);

        hold(ItemStack.field_190927_a);
        launcher.player.func_70095_a(true);
        // A sneaking right-click on the orb with an empty hand opens its inventory GUI and
        // container.
        launcher.rightClickEntity(orb);
        launcher.player.func_70095_a(false);
        assertTrue(mc.field_71462_r instanceof GuiSolOrb);
        assertTrue(launcher.player.field_71070_bA instanceof ContainerSolOrb);
        mc.func_147108_a(null);

        launcher.command("/sol dismiss");
        launcher.tick();
        // Dismissing the orb clears the tracker state on the client.
        assertNull(SolTrackerClientState.current());
    }

    @Test
    public void notesAndRecordsPlayedNearTheOrbPulseItOnTheClient() throws Exception {
        if (orb() == null) launcher.command("/sol summon");
        launcher.ticks(30);
        EntitySolOrb orb = orb();
        // 30 blocks away along x is outside the orb's pulse range, while near is a few blocks from
        // it.
        BlockPos far = new BlockPos(30, 64, 0);
        BlockPos near = new BlockPos(1, 64, 3);
        world.func_180501_a(far, Blocks.field_150323_B.func_176223_P(), 3);
        world.func_180501_a(near, Blocks.field_150323_B.func_176223_P(), 3);
        launcher.rightClickBlock(far, EnumFacing.UP);
        assertEquals("out of the orb's range", 0.0F, SolMusicPulseClient.getAmplitude(orb, 0.0F), 0.0F);
        launcher.rightClickBlock(near, EnumFacing.UP);
        assertTrue(SolMusicPulseClient.getAmplitude(orb, 0.0F) > 0.5F);
        assertEquals("NOTE", SolMusicPulseClient.describe(orb, 0.0F).type);
        launcher.ticks(20);
        // After 20 ticks the note pulse has decayed fully to zero.
        assertEquals("the note pulse has faded", 0.0F, SolMusicPulseClient.getAmplitude(orb, 0.0F), 0.0F);

        BlockPos console = new BlockPos(-2, 64, 3);
        world.func_180501_a(console, SolBlocks.SYZYGY_CONSOLE.func_176223_P(), 3);
        // Both a mod record and a vanilla record must drive a music pulse.
        for (ItemStack record : new ItemStack[]{new ItemStack(SolItems.RECORD_RADIO_SKY_CHOIR), new ItemStack(Items.field_151096_cd)}) {
            hold(record);
            launcher.rightClickBlock(console, EnumFacing.UP);
            launcher.ticks(3);
            assertEquals(record.func_77973_b().toString(), "MUSIC", SolMusicPulseClient.describe(orb, 0.0F).type);
            eject(console);
            launcher.ticks(3);
            assertNotEquals("ejecting ends the record's pulse", "MUSIC", SolMusicPulseClient.describe(orb, 0.0F).type);
        }
        // Removes the console so it does not affect later tests.
        world.func_175698_g(console);
    }

    private static EntitySolOrb orb() {
        return SolOrbUtil.findOrb(launcher.server, launcher.player.func_110124_au());
    }

    private static void hold(ItemStack stack) {
        launcher.player.func_184611_a(EnumHand.MAIN_HAND, stack);
    }

    /** Sneak-right-clicks the console with an empty hand, which ejects its disc. */
    private static void eject(BlockPos console) {
        // Empties the hand first, because a held disc would be inserted instead of ejecting.
        hold(ItemStack.field_190927_a);
        launcher.player.func_70095_a(true);
        launcher.rightClickBlock(console, EnumFacing.UP);
        launcher.player.func_70095_a(false);
    }

    private static void placeMarker(BlockPos ground) {
        hold(new ItemStack(SolBlocks.BUILD_SITE_MARKER));
        launcher.rightClickBlock(ground, EnumFacing.UP);
        // Placing a marker must open its GUI at once; the button clicks that follow rely on it.
        assertTrue(mc.field_71462_r instanceof GuiSolBuildSiteMarker);
    }

    private static void click(String label) throws Exception {
        clickAbove(label, 0);
    }

    /** Clicks the given height above a button's top left corner (0: the button itself). */
    private static void clickAbove(String label, int dy) throws Exception {
        for (GuiButton button : mc.field_71462_r.field_146292_n) {
            if (button.field_146126_j.equals(label)) {
                // Clicks one pixel inside the button's top-left corner, shifted up by dy; button 0
                // is the left button.
                mc.field_71462_r.clickMouse(button.field_146128_h + 1, button.field_146129_i + 1 - dy, 0);
                return;
            }
        }
        // Fails when no button on the current screen has the label.
        throw new AssertionError("no button " + label);
    }

    /** Clears the screen's text field with End and Backspace, then types the text. */
    private static void type(GuiScreen screen, String text) throws Exception {
        // Key codes 207 and 14 are End and Backspace; 250 backspaces clear fields of up to 250
        // characters. Typed characters are sent with key code 0.
        screen.typeKey((char) 0, 207);
        for (int i = 0; i < 250; i++) screen.typeKey('\b', 14);
        for (char c : text.toCharArray()) screen.typeKey(c, 0);
    }

    /** The terminal's output lines, joined again where they were wrapped. */
    @SuppressWarnings("unchecked")
    private static String output(GuiScreen console) throws Exception {
        // The output list is private, so reflection reads the field and opens access to it.
        Field field = GuiSyzygyConsole.class.getDeclaredField("output");
        field.setAccessible(true);
        return String.join(" ", (List<String>) field.get(console));
    }
}
