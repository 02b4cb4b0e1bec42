/*
 * Checks the custom-disc pipeline end to end through a started mod harness. Test audio is made
 * with ffmpeg in the inbox folder, then imported either by the scan command or by the periodic
 * watcher. The tests check the track, waveform and archive files that result, the command replies,
 * the persisted catalog and how a Syzygy console reacts. All tests share one launcher and one disc
 * directory set up once, so the catalog accumulates across tests. The tests use distinct file
 * names so their imports do not collide.
 */
package com.brisalio.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brisalio.BrisaLioMod;
import com.brisalio.ModHarness;
import com.brisalio.block.SolBlocks;
import com.brisalio.item.ItemDynamicSolDisc;
import com.brisalio.item.SolItems;
import com.brisalio.tile.TileEntitySyzygyConsole;

import host.Launcher;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.WorldServer;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 14: /brisalio discs scan|list|give|enable|disable|drops, the inbox watcher, custom-disc analysis in the console. */
public class CustomDiscTest {
    /**
     * Shared by every test; started once, so catalog entries and config changes persist between
     * tests unless a test restores them.
     */
    private static Launcher launcher;
    /**
     * Root of the disc layout that the assertions inspect: inbox, tracks, waveforms, archive and
     * catalog.json.
     */
    private static File discDir;

    @BeforeClass
    public static void start() throws Exception {
        // The 1 MB cap is what the huge.wav case crosses by one byte. The 5-second scan interval
        // is what the watcher test waits out by ticking 101 times (100 ticks at Minecraft's 20
        // ticks per second, plus one).
        launcher = ModHarness.start(false, "customDiscMaxFileSizeMB=1", "customDiscRuntimeWatcherEnabled=true", "customDiscScanIntervalSeconds=5");
        discDir = new File(BrisaLioMod.config.solDir, "custom_discs");
    }

    /** Makes an audio file of at most 4 s in the inbox with ffmpeg from a lavfi source. */
    private static File audio(String name, String source, String codec) throws Exception {
        // Written into the inbox, where both the scan command and the watcher look for new files.
        File out = new File(discDir, "inbox/" + name);
        // `-t 4` caps the output at 4 seconds whatever the lavfi source's own length; an endless
        // source like anullsrc needs this to end at all. `-y` overwrites an existing file of the
        // same name, and `-v error` keeps ffmpeg's merged output short.
        Process process = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", source, "-t", "4",
                "-c:a", codec, out.getAbsolutePath()).redirectErrorStream(true).start();
        // A nonzero exit code, for example when ffmpeg is not installed, fails the test here and
        // names the file being made.
        assertEquals("ffmpeg " + name, 0, process.waitFor());
        return out;
    }

    private static File tone(String name, String codec) throws Exception {
        // A 3-second 440 Hz sine, so with the 4-second cap the file lasts 3 seconds.
        return audio(name, "sine=frequency=440:duration=3", codec);
    }

    private static int discsOf(String trackId) {
        // Adds up the amounts of all matching stacks, so 1 means exactly one disc for that track
        // id is in the inventory.
        int count = 0;
        for (ItemStack stack : launcher.player.field_71071_by.field_70462_a) {
            // Empty slots and non-dynamic items are skipped before the track id is read.
            if (stack != null && stack.func_77973_b() instanceof ItemDynamicSolDisc
                    && trackId.equals(SolItems.DYNAMIC_SOL_DISC.getTrackId(stack))) count += stack.func_190916_E();
        }
        return count;
    }

    @Test
    public void scanImportsOggAndMp3RefusesTheRestAndListAndGiveThem() throws Exception {
        // "Tone One.ogg" is expected to become id tone_one: lowercased, space to underscore,
        // extension dropped.
        tone("Tone One.ogg", "libvorbis");
        tone("beep.mp3", "libmp3lame");
        Files.write(new File(discDir, "inbox/notes.txt").toPath(), "not audio".getBytes());
        // 1024 * 1024 + 1 = 1048577 bytes, one byte over the 1 MB cap, which the reply still
        // prints as "1.0 MB".
        Files.write(new File(discDir, "inbox/huge.wav").toPath(), new byte[1024 * 1024 + 1]);

        String scan = ModHarness.run(launcher, "/brisalio discs scan");
        assertTrue(scan, scan.contains("Imported Tone One.ogg as tone_one"));
        // The mp3 is converted, so its track is stored as tracks/beep.ogg while the original mp3
        // goes to the archive.
        assertTrue(scan, scan.contains("Imported beep.mp3 as beep") && scan.contains("converted to ogg"));
        assertTrue(scan, scan.contains("Refused notes.txt: not a supported audio file"));
        assertTrue(scan, scan.contains("Refused huge.wav: 1.0 MB is over customDiscMaxFileSizeMB=1"));
        // Each import writes a track, a waveform JSON under the new id, and an archive copy under
        // the original file name.
        for (String path : new String[]{"tracks/tone_one.ogg", "tracks/beep.ogg", "waveforms/tone_one.json", "waveforms/beep.json",
                "archive/Tone One.ogg", "archive/beep.mp3"}) {
            assertTrue(path, new File(discDir, path).isFile());
        }
        // An imported original no longer stays in the inbox.
        assertFalse(new File(discDir, "inbox/beep.mp3").exists());

        String list = ModHarness.run(launcher, "/brisalio discs list");
        assertTrue(list, list.contains("tone_one title='Tone One' enabled=true drops=true valid=true"));
        assertTrue(list, list.contains("beep title='beep' enabled=true drops=true valid=true"));
        // Refused files never get a catalog entry.
        assertFalse(list, list.contains("notes") || list.contains("huge"));

        assertTrue(ModHarness.run(launcher, "/brisalio discs give Player beep").contains("Gave beep to Player."));
        assertEquals(1, discsOf("beep"));
        // An unknown id gives no disc and a message instead of an error.
        assertTrue(ModHarness.run(launcher, "/brisalio discs give Player no_such_track").contains("Unknown or invalid track: no_such_track"));
        assertEquals(0, discsOf("no_such_track"));

        // A later file of the same name gets an id of its own instead of replacing the track.
        tone("beep.mp3", "libmp3lame");
        // The id beep is already taken, so the second beep.mp3 gets the suffixed id beep_2.
        assertTrue(ModHarness.run(launcher, "/brisalio discs scan").contains("Imported beep.mp3 as beep_2"));
    }

    @Test
    public void enableDisableAndDropsChangeTheListingAndWhatCanBeGiven() throws Exception {
        tone("Switch.ogg", "libvorbis");
        assertTrue(ModHarness.run(launcher, "/brisalio discs scan").contains("Imported Switch.ogg as switch"));

        assertTrue(ModHarness.run(launcher, "/brisalio discs disable switch").contains("switch enabled=false"));
        assertTrue(ModHarness.run(launcher, "/brisalio discs list").contains("switch title='Switch' enabled=false drops=true"));
        // A disabled track is refused by give with the same message as an unknown one.
        assertTrue(ModHarness.run(launcher, "/brisalio discs give Player switch").contains("Unknown or invalid track: switch"));
        assertEquals(0, discsOf("switch"));

        assertTrue(ModHarness.run(launcher, "/brisalio discs enable switch").contains("switch enabled=true"));
        ModHarness.run(launcher, "/brisalio discs give Player switch");
        assertEquals(1, discsOf("switch"));

        // "off" is accepted as false here, while "maybe" below is rejected.
        assertTrue(ModHarness.run(launcher, "/brisalio discs drops switch off").contains("switch drops=false"));
        assertTrue(ModHarness.run(launcher, "/brisalio discs list").contains("switch title='Switch' enabled=true drops=false"));
        assertTrue(ModHarness.run(launcher, "/brisalio discs drops switch maybe").contains("Expected true or false."));

        // Each of the three switches answers an unknown id with the same message.
        assertTrue(ModHarness.run(launcher, "/brisalio discs enable ghost").contains("Unknown track: ghost"));
        assertTrue(ModHarness.run(launcher, "/brisalio discs disable ghost").contains("Unknown track: ghost"));
        assertTrue(ModHarness.run(launcher, "/brisalio discs drops ghost true").contains("Unknown track: ghost"));

        // The catalog is kept: read back at the next start it still holds the changes, past a malformed track.
        File catalog = new File(discDir, "catalog.json");
        // Read as UTF-8 so it can be rewritten with the same encoding.
        String json = new String(Files.readAllBytes(catalog.toPath()), StandardCharsets.UTF_8);
        // Puts the string "oops" first in the tracks array, so the reload meets a malformed entry
        // before the real ones and must skip it rather than stop loading.
        Files.write(catalog.toPath(), json.replaceFirst("\"tracks\"\\s*:\\s*\\[", "\"tracks\": [\"oops\",").getBytes(StandardCharsets.UTF_8));
        // Re-reads the catalog from disk as a fresh start would.
        BrisaLioMod.customDiscCatalog.init();
        assertTrue(ModHarness.run(launcher, "/brisalio discs list").contains("switch title='Switch' enabled=true drops=false valid=true"));
    }

    @Test
    public void dynamicDiscDrivesTheConsoleFromItsWaveform() throws Exception {
        // volume=8 amplifies the sine so that its analysed amplitude clears the 0.5 threshold
        // checked below.
        audio("loud.ogg", "sine=frequency=440:duration=4,volume=8", "libvorbis");
        // anullsrc is silent mono at 44100 Hz; it gives a track whose waveform is all silence.
        audio("hush.ogg", "anullsrc=r=44100:cl=mono", "libvorbis");
        audio("gone.ogg", "sine=frequency=220:duration=3", "libvorbis");
        String scan = ModHarness.run(launcher, "/brisalio discs scan");
        // The trailing spaces stop a match on a longer id that starts with the same word.
        assertTrue(scan, scan.contains("as loud ") && scan.contains("as hush ") && scan.contains("as gone "));
        // The waveform keeps the track's own time: the 4 s tone still sounds at 3 s.
        assertTrue(BrisaLioMod.customDiscCatalog.sample("loud", 3.0F).amplitude > 0.5F);
        // At the next start the waveforms are read back from their files; a track whose ogg went is no longer valid.
        assertTrue(new File(discDir, "tracks/gone.ogg").delete());
        BrisaLioMod.customDiscCatalog.init();
        assertTrue(ModHarness.run(launcher, "/brisalio discs list").contains("gone title='gone' enabled=true drops=true valid=false"));
        assertTrue(ModHarness.run(launcher, "/brisalio discs give Player gone").contains("Unknown or invalid track: gone"));

        // Dimension 0; the tile entity and its redstone output are read from this world.
        WorldServer world = launcher.server.func_71218_a(0);
        BlockPos pos = new BlockPos(-20, 64, -20);
        launcher.player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(Item.func_150898_a(SolBlocks.SYZYGY_CONSOLE)));
        // Places the console on top of the block under pos, so the tile entity is found at pos
        // next.
        launcher.rightClickBlock(pos.func_177977_b(), EnumFacing.UP);
        TileEntitySyzygyConsole console = (TileEntitySyzygyConsole) world.func_175625_s(pos);

        // A dynamic disc stack for loud; right-clicking the console with it inserts it.
        launcher.player.func_184611_a(EnumHand.MAIN_HAND, BrisaLioMod.customDiscCatalog.createDiscStack("loud"));
        launcher.rightClickBlock(pos, EnumFacing.UP);
        assertEquals("loud", console.getTrackId());
        // 15 ticks let the console advance playback and update amplitude and outputs from the
        // waveform.
        launcher.ticks(15);
        assertTrue("amplitude " + console.getAmplitude(), console.getAmplitude() > 0.5F);
        assertTrue(console.getComparatorOutput() > 5);
        int strongest = 0;
        // The strongest value over all six faces is taken, so the check does not depend on which
        // side the console powers.
        for (EnumFacing side : EnumFacing.values()) strongest = Math.max(strongest, world.func_175651_c(pos, side));
        assertTrue(strongest > 5);

        // Sneaking with an empty hand ejects loud, so the console is empty before hush goes in.
        launcher.player.func_70095_a(true);
        launcher.player.func_184611_a(EnumHand.MAIN_HAND, ItemStack.field_190927_a);
        launcher.rightClickBlock(pos, EnumFacing.UP);
        launcher.player.func_70095_a(false);
        launcher.player.func_184611_a(EnumHand.MAIN_HAND, BrisaLioMod.customDiscCatalog.createDiscStack("hush"));
        launcher.rightClickBlock(pos, EnumFacing.UP);
        assertEquals("hush", console.getTrackId());
        launcher.ticks(15);
        // Silence in the waveform: not the built-in profile a disc without analysis would get.
        assertTrue(console.isPlaying());
        // A silent waveform must give near-zero amplitude and comparator output 0 while the disc
        // still counts as playing.
        assertTrue("amplitude " + console.getAmplitude(), console.getAmplitude() < 0.02F);
        assertEquals(0, console.getComparatorOutput());
    }

    @Test
    public void inboxWatcherImportsOnItsOwnAndTellsOpsOnlyOfImports() throws Exception {
        // Not audio; the watcher refuses it silently, which the assertion on "Refused" below
        // checks.
        Files.write(new File(discDir, "inbox/readme.md").toPath(), "no".getBytes());
        tone("Watched.ogg", "libvorbis");
        // Only chat lines added after this index are read back.
        int from = launcher.player.chatLines.size();
        // 101 ticks cover one 5-second scan interval.
        launcher.ticks(101);
        String told = ModHarness.since(launcher, from);
        assertTrue(told, told.contains("[BrisaLio discs] Imported Watched.ogg as watched"));
        assertFalse(told, told.contains("Refused"));
        assertTrue(ModHarness.run(launcher, "/brisalio discs list").contains("watched title='Watched'"));
    }

    @Test
    public void nonOggIsRefusedWhenFfmpegCannotRun() throws Exception {
        // Saved and restored in finally, because the config object is shared with every other
        // test.
        String path = BrisaLioMod.config.ffmpegPath;
        // A path that does not exist under the disc directory, so starting ffmpeg fails.
        BrisaLioMod.config.ffmpegPath = new File(discDir, "no-ffmpeg-here").getAbsolutePath();
        try {
            // A non-ogg file under the size cap, so importing it would need ffmpeg to convert it.
            Files.write(new File(discDir, "inbox/raw.flac").toPath(), new byte[4096]);
            String scan = ModHarness.run(launcher, "/brisalio discs scan");
            // The refusal names the ffmpeg path tried and the setting that makes ffmpeg mandatory
            // for non-ogg input.
            assertTrue(scan, scan.contains("Refused raw.flac: ffmpeg could not be run at") && scan.contains("(requireFfmpegForNonOgg=true)"));
            assertFalse(ModHarness.run(launcher, "/brisalio discs list").contains("raw "));
        } finally {
            BrisaLioMod.config.ffmpegPath = path;
            // Removed so a later scan or the watcher does not meet it again.
            new File(discDir, "inbox/raw.flac").delete();
        }
    }
}
