/*
 * Drives the archive commands against a daemon URL that nothing answers. The tests cover lore
 * chest scan, verify and ingest; listing, showing and forgetting books and memories; recovery of a
 * cut-short memory index; build provenance; and the narration profile's pacing. All tests share
 * one launcher and one archive folder, and most of them first move the player and summon the orb
 * at a spot of their own.
 */
package com.brisalio.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brisalio.BrisaLioMod;
import com.brisalio.ModHarness;

import host.Launcher;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.init.Blocks;
import net.minecraft.init.Items;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.nbt.NBTTagString;
import net.minecraft.tileentity.TileEntityChest;
import net.minecraft.util.math.BlockPos;

import org.junit.BeforeClass;
import org.junit.Test;

/** /sol books|lorechest|memory|builds|narration: the archive files under config/brisalio/archive, daemon down. */
public class ArchiveCommandsTest {
    private static Launcher launcher;

    @BeforeClass
    public static void start() throws Exception {
        // A socket on port 0 takes a free port and is closed at once, so the daemon URL points at
        // a port with no listener.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        launcher = ModHarness.start(false, "daemonUrl=http://127.0.0.1:" + closedPort + "/minecraft/event", "daemonTimeoutMs=2000");
    }

    private static void standAt(int x, int z) {
        // The half-block offsets put the player at the centre of the block.
        launcher.player.func_70012_b(x + 0.5D, 64.0D, z + 0.5D, 0.0F, 0.0F);
        ModHarness.run(launcher, "/sol summon");
        launcher.ticks(40); // the orb settles to its hover height beside the player
    }

    /**
     * Builds a written book's NBT directly; each page is stored as a string tag and is meant to
     * hold JSON text.
     */
    private static ItemStack book(String title, String author, String... pages) {
        NBTTagCompound tag = new NBTTagCompound();
        tag.func_74778_a("title", title);
        tag.func_74778_a("author", author);
        NBTTagList list = new NBTTagList();
        for (String page : pages) list.func_74742_a(new NBTTagString(page));
        tag.func_74782_a("pages", list);
        ItemStack stack = new ItemStack(Items.field_151164_bB);
        stack.func_77982_d(tag);
        return stack;
    }

    /** The id at the start of the first line told, after its [label]. */
    private static String firstId(String told) {
        Matcher m = Pattern.compile("^\\[[^\\]]+\\] (\\S+) ").matcher(told);
        assertTrue(told, m.find());
        return m.group(1);
    }

    @Test
    public void loreChestBooksAreScannedVerifiedIngestedOnceAndForgotten() {
        standAt(-20, -20);
        Matcher at = Pattern.compile("\\[Sol archive\\] Sol Lore Chest initialized at (-?\\d+) (-?\\d+) (-?\\d+)\\.")
                .matcher(ModHarness.run(launcher, "/sol lorechest create"));
        // matches, not find, so the whole reply must be the initialization line.
        assertTrue(at.matches());
        BlockPos pos = new BlockPos(Integer.parseInt(at.group(1)), Integer.parseInt(at.group(2)), Integer.parseInt(at.group(3)));
        TileEntityChest chest = (TileEntityChest) launcher.player.field_70170_p.func_175625_s(pos);
        // Slot 0 has two valid pages, and its second page is a JSON array whose parts join into
        // "second page".
        chest.func_70299_a(0, book("Alpha", "Ann", "{\"text\":\"first page of alpha\"}", "[\"second\",\" page\"]"));
        // The JSON is cut short, so this book counts as malformed.
        chest.func_70299_a(1, book("Beta", "Bob", "{\"text\":"));
        // A non-book item, which scan leaves out.
        chest.func_70299_a(2, new ItemStack(Blocks.field_150348_b));
        // Reuses the title of slot 0, which gives "duplicate titles=1".
        chest.func_70299_a(3, book("Alpha", "Ann", "{\"text\":\"another alpha\"}"));
        // An ordinary chest, met first by the search, is not the lore chest.
        BlockPos plain = launcher.player.func_180425_c().func_177982_a(-8, -1, -8);
        launcher.player.field_70170_p.func_180501_a(plain, Blocks.field_150486_ae.func_176223_P(), 3);
        ((TileEntityChest) launcher.player.field_70170_p.func_175625_s(plain)).func_70299_a(0, book("Gamma", "Gil", "{\"text\":\"not lore\"}"));

        assertEquals("[Sol lore chest] slot 0: Alpha by Ann pages=2\n[Sol lore chest] slot 1: Beta by Bob pages=1 malformed\n"
                + "[Sol lore chest] slot 3: Alpha by Ann pages=1", ModHarness.run(launcher, "/sol lorechest scan"));
        assertEquals("[Sol lore chest verify] Lore chest books=3, malformed=1, duplicate titles=1, missing titles=0, low-density volumes=3.",
                ModHarness.run(launcher, "/sol lorechest verify"));
        assertEquals("[Sol lore chest ingest] Lore chest ingest complete: ingested=3, duplicates=0, malformed=1.",
                ModHarness.run(launcher, "/sol lorechest ingest"));
        // The second ingest adds nothing and counts all three as duplicates.
        assertEquals("[Sol lore chest ingest] Lore chest ingest complete: ingested=0, duplicates=3, malformed=1.",
                ModHarness.run(launcher, "/sol lorechest ingest"));

        // The expected order puts the last-ingested book first, so the third line is slot 0's
        // two-page book.
        String list = ModHarness.run(launcher, "/sol books list 3");
        assertTrue(list, list.matches("\\[Sol books\\] book-\\d+ Alpha by Ann pages=1 source=lore chest book\n"
                + "\\[Sol books\\] book-\\d+ Beta by Bob pages=1 source=lore chest book\n"
                + "\\[Sol books\\] book-\\d+ Alpha by Ann pages=2 source=lore chest book"));
        String id = firstId(list.split("\n")[2]);
        String show = ModHarness.run(launcher, "/sol books show " + id);
        assertTrue(show, show.contains("[Sol book] preview: \"Page 1: first page of alpha Page 2: second page\""));
        assertTrue(ModHarness.run(launcher, "/sol books verify").matches("\\[Sol books verify\\] Book entries=\\d+, duplicate checksums=0, malformed=1, .*"));
        // Forgetting needs the trailing "confirm"; without it only the usage is printed.
        assertEquals("Usage: /sol books forget <id> confirm", ModHarness.run(launcher, "/sol books forget " + id));
        assertEquals("[Sol archive] Book forget complete.", ModHarness.run(launcher, "/sol books forget " + id + " confirm"));
        // A second forget of the same id finds nothing.
        assertEquals("[Sol archive] Book forget found no matching id.", ModHarness.run(launcher, "/sol books forget " + id + " confirm"));
        assertEquals("[Sol book] No entry found for " + id + ".", ModHarness.run(launcher, "/sol books show " + id));
    }

    @Test
    public void loreChestCommandsWithoutAChest() {
        standAt(20, 20);
        assertEquals("[Sol archive] No Sol Lore Chest found nearby or at the remembered default.", ModHarness.run(launcher, "/sol lorechest scan"));
        assertEquals("[Sol lore chest ingest] No Sol Lore Chest found nearby or at default 147 64 238.", ModHarness.run(launcher, "/sol lorechest ingest"));
        assertEquals("Usage: /sol lorechest create|scan|ingest|verify", ModHarness.run(launcher, "/sol lorechest"));
    }

    @Test
    public void daemonEventsAreRememberedShownExportedAndForgotten() throws Exception {
        standAt(0, -20);
        // An index cut short (an interrupted write) is kept aside, not overwritten.
        File index = new File(BrisaLioMod.config.solDir, "archive/memory_index.json");
        // Writes an index cut short mid-object before any memory command.
        Files.write(index.toPath(), "{\"entries\":[{\"id\":\"memory-1\"".getBytes(StandardCharsets.UTF_8));
        ModHarness.run(launcher, "/sol say remember the lantern");
        File[] kept = index.getParentFile().listFiles((dir, name) -> name.startsWith("memory_index.json.unreadable-"));
        assertEquals(1, kept.length);
        // The kept copy must match the cut-short bytes exactly.
        assertEquals("{\"entries\":[{\"id\":\"memory-1\"", new String(Files.readAllBytes(kept[0].toPath()), StandardCharsets.UTF_8));
        String list = ModHarness.run(launcher, "/sol memory list 1");
        assertTrue(list, list.startsWith("[Sol memory] memory-") && list.contains(" player_message {"));
        String id = firstId(list);
        assertTrue(ModHarness.run(launcher, "/sol memory show " + id).contains("[Sol memory] message: \"{"));
        String exported = ModHarness.run(launcher, "/sol memory export");
        assertTrue(exported, exported.startsWith("[Sol archive] Memory metadata exported to "));
        // The export path is whatever follows the fixed prefix of the reply.
        File file = new File(exported.substring("[Sol archive] Memory metadata exported to ".length()));
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("remember the lantern"));
        assertTrue(ModHarness.run(launcher, "/sol memory verify").matches("\\[Sol memory verify\\] memory entries=\\d+, missing/duplicate ids=0\\."));
        assertEquals("[Sol archive] Memory forget complete. Daemon forget requested if online.",
                ModHarness.run(launcher, "/sol memory forget " + id + " confirm"));
        assertEquals("[Sol memory] No entry found for " + id + ".", ModHarness.run(launcher, "/sol memory show " + id));
    }

    @Test
    public void buildProvenanceIsListedAndShown() throws Exception {
        standAt(0, 20);
        // The count is taken before the build starts, because "Build completed" arrives on a later
        // tick; the wait is capped at 40 ticks.
        int from = launcher.player.chatLines.size();
        launcher.command("/sol build lamp_post");
        for (int i = 0; i < 40 && !ModHarness.since(launcher, from).contains("Build completed"); i++) launcher.tick();
        String list = ModHarness.run(launcher, "/sol builds list 1");
        assertTrue(list, list.matches("\\[Sol builds\\] build-\\d+ completed lamp_post at 0 64 23"));
        String show = ModHarness.run(launcher, "/sol builds show " + firstId(list));
        assertTrue(show, show.contains("[Sol build] placed_blocks: 5") && show.contains("[Sol build] requesting_player: \"Player\""));
        assertTrue(ModHarness.run(launcher, "/sol builds verify").matches("\\[Sol builds verify\\] builds entries=\\d+, missing/duplicate ids=0\\."));
        assertEquals("Usage: /sol builds list|show|verify", ModHarness.run(launcher, "/sol builds what"));
    }

    @Test
    public void narrationProfileIsStoredAndPacesIdleObservations() {
        assertEquals("[Sol archive] Narration profile: normal", ModHarness.run(launcher, "/sol narration"));
        // The profile name is matched without regard to case and is stored in lower case.
        assertEquals("[Sol archive] Narration profile set to cinematic.", ModHarness.run(launcher, "/sol narration Cinematic"));
        assertEquals("[Sol archive] Narration profile: cinematic", ModHarness.run(launcher, "/sol narration status"));
        // With a base of 900 ticks, cinematic gives 450 (half) and quiet gives 3600 (four times).
        assertEquals(450, BrisaLioMod.archive.idleObservationIntervalTicks(launcher.player.func_110124_au(), 900));
        // An unknown profile prints the usage and does not change the stored profile.
        assertEquals("Usage: /sol narration quiet|normal|cinematic|deranged|status", ModHarness.run(launcher, "/sol narration loud"));
        ModHarness.run(launcher, "/sol narration quiet");
        assertEquals(3600, BrisaLioMod.archive.idleObservationIntervalTicks(launcher.player.func_110124_au(), 900));
    }
}
