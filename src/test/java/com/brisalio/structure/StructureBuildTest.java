package com.brisalio.structure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brisalio.BrisaLioMod;
import com.brisalio.ModHarness;
import com.brisalio.block.SolBlocks;
import com.brisalio.item.SolCreativeTabs;
import com.brisalio.item.SolItems;
import com.brisalio.network.SolNetwork;

import com.sun.net.httpserver.HttpServer;

import host.DaemonStandIn;
import host.Launcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.init.Blocks;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntityChest;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.NonNullList;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.WorldServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Builds, temporary builds, undo, structure memory and schematics, reload, the build-site marker, the creative tabs. */
public class StructureBuildTest {
    private static Launcher launcher;
    private static HttpServer daemon;
    private static WorldServer world;

    @BeforeClass
    public static void start() throws Exception {
        daemon = DaemonStandIn.start(0);
        // daemonTimeoutMs=5000 is passed as an extra setting alongside the daemon URL.
        launcher = ModHarness.start(false, ModHarness.daemonUrl(daemon), "daemonTimeoutMs=5000");
        // Server world read with argument 0; block() and the direct block edits in the tests all
        // go through it.
        world = launcher.server.func_71218_a(0);
        // A structure record with schematic stages, picked up by /sol reload.
        File dir = Files.createTempDirectory("brisalio-schematics").toFile();
        // 2x2x1: stone, red wool (meta 14) / glowstone, glowstone's low byte raised by AddBlocks to id 345 that no block has.
        File a = schematic(new File(dir, "a.schematic"), 2, 2, 1, new byte[]{1, 35, 89, 89}, new byte[]{0, 14, 0, 0}, new byte[]{0, 0x10});
        // Stages b and c are single-cell schematics with no AddBlocks tag, and stage c's one id is
        // the one the build later refuses as unsafe.
        File b = schematic(new File(dir, "b.schematic"), 1, 1, 1, new byte[]{1}, new byte[]{0}, null);
        File c = schematic(new File(dir, "c.schematic"), 1, 1, 1, new byte[]{7}, new byte[]{0}, null);
        // Anchor x 101 is the high end of bounds 100..101, which decides how a stage's columns
        // line up with the build origin; 'Back Yard' is a bare-string region, and stage 'gone'
        // points at a file that is never written.
        String json = "{\"id\":\"testhall\",\"name\":\"Test Hall\",\"role\":\"a hall for tests\","
                + "\"anchor\":{\"x\":101,\"y\":50,\"z\":200},\"bounds\":{\"minX\":100,\"minY\":50,\"minZ\":200,\"maxX\":101,\"maxY\":51,\"maxZ\":200},"
                + "\"importantRegions\":[{\"id\":\"door\",\"label\":\"front door\",\"notes\":\"keep it\"},\"Back Yard\"],"
                + "\"protectedRegions\":[\"front door\"],\"allowedMutations\":[\"lamps\"],\"loreNotes\":[\"Built for the tests.\"],"
                + "\"stages\":[" + stage("a", a) + "," + stage("b", b) + "," + stage("c", c) + ","
                + stage("gone", new File(dir, "gone.schematic")) + "]}";
        // The record must be in the configured structure directory before the reload below, since
        // the reload is what reads it.
        Files.write(new File(BrisaLioMod.config.structureDir, "testhall.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
        // Every schematic and structure-stage test depends on this reload having read testhall; if
        // it fails, start() fails and no test runs.
        assertEquals("[Sol] Configuration reloaded.", ModHarness.run(launcher, "/sol reload"));
    }

    @AfterClass
    public static void stop() {
        daemon.stop(0);
    }

    private static String stage(String id, File file) {
        // Backslashes in the absolute path are doubled so Windows paths stay valid inside the JSON
        // string; the notes become 'n' plus the id, which is why stage listings end in '- na' or
        // '- ngone'.
        return "{\"id\":\"" + id + "\",\"label\":\"stage " + id + "\",\"path\":\"" + file.getAbsolutePath().replace("\\", "\\\\") + "\",\"notes\":\"n" + id + "\"}";
    }

    /**
     * Writes a minimal schematic as NBT through CompressedStreamTools: Width, Height and Length as
     * shorts, then the Blocks and Data arrays sized here to w*h*l (4 for the 2x2x1 stage), and
     * AddBlocks only when one is given.
     */
    private static File schematic(File file, int w, int h, int l, byte[] blocks, byte[] data, byte[] add) throws Exception {
        NBTTagCompound nbt = new NBTTagCompound();
        nbt.func_74777_a("Width", (short) w);
        nbt.func_74777_a("Height", (short) h);
        nbt.func_74777_a("Length", (short) l);
        nbt.func_74773_a("Blocks", blocks);
        nbt.func_74773_a("Data", data);
        if (add != null) nbt.func_74773_a("AddBlocks", add);
        try (OutputStream out = new FileOutputStream(file)) {
            CompressedStreamTools.func_74799_a(nbt, out);
        }
        return file;
    }

    /** Puts the player at (x, 64, z) facing south, so builds start at (x, 64, z + 3), and summons the orb there. */
    private static BlockPos standAt(int x, int z) {
        // The +0.5 offsets put the player at the centre of the block.
        launcher.player.func_70012_b(x + 0.5D, 64.0D, z + 0.5D, 0.0F, 0.0F);
        ModHarness.run(launcher, "/sol summon");
        // For standAt(-20, -20) this gives (-20, 64, -17), the position that the first test's
        // archive entry reports.
        return new BlockPos(x, 64, z + 3);
    }

    /** Ticks until the player was told the text (bounded), returning what was told since. */
    private static String tickUntil(int from, String text, int maxTicks) throws InterruptedException {
        // The text is checked before each tick, so nothing is ticked if it has already arrived;
        // maxTicks bounds the wait, with 40 for lamp posts and 1000 when the daemon has to answer.
        for (int i = 0; i < maxTicks && !ModHarness.since(launcher, from).contains(text); i++) {
            launcher.tick();
            Thread.sleep(5L); // daemon replies arrive from another thread
        }
        String told = ModHarness.since(launcher, from);
        // The failure message is everything told since 'from', so a refusal is visible when the
        // wait times out.
        assertTrue(told, told.contains(text));
        return told;
    }

    private static Block block(BlockPos pos) {
        return world.func_180495_p(pos).func_177230_c();
    }

    @Test
    public void buildLampPostInFrontOfThePlayerThenUndo() throws Exception {
        BlockPos origin = standAt(-20, -20);
        // The chat size before the command marks where the build's messages begin, because the
        // blocks are placed over later ticks rather than inside command().
        int from = launcher.player.chatLines.size();
        launcher.command("/sol build lamp_post");
        String told = tickUntil(from, "[Sol] Build completed: lamp_post", 40);
        assertTrue(told, told.startsWith("[Sol] A small structure. A polite intrusion into geometry."));
        assertTrue(told, told.contains("[Sol] I left a book explaining the build in a chest at "));
        assertEquals(Blocks.field_150417_aV, block(origin));
        // The lamp post is five blocks high, with the base at origin and the top at origin + 4,
        // and undo must clear all five.
        assertEquals(Blocks.field_150426_aN, block(origin.func_177981_b(4)));
        assertTrue(BrisaLioMod.archive.listEntries("builds", 1).get(0).contains(" completed lamp_post at -20 64 -17"));

        assertEquals("[Sol] The last intrusion has been withdrawn.", ModHarness.run(launcher, "/sol undo"));
        for (int dy = 0; dy < 5; dy++) assertEquals(Blocks.field_150350_a, block(origin.func_177981_b(dy)));
        // Only one build was made, so the second undo finds nothing to withdraw.
        assertEquals("[Sol] Nothing recent is left to unmake.", ModHarness.run(launcher, "/sol undo"));
    }

    @Test
    public void buildRefusalsAndUndoKeepsChangedBlocks() throws Exception {
        BlockPos origin = standAt(-20, 0);
        assertEquals("[Sol] I do not know that geometry.", ModHarness.run(launcher, "/sol build no_such_thing"));
        assertEquals("Usage: /sol build <blueprintName|structure:clocktower:stage>", ModHarness.run(launcher, "/sol build"));
        // Storage (and any solid block, allowOverwrite=false) in the footprint stops the build.
        world.func_180501_a(origin.func_177981_b(2), Blocks.field_150486_ae.func_176223_P(), 3);
        assertEquals("[Sol] I could build there, but I refuse to vandalize storage.", ModHarness.run(launcher, "/sol build lamp_post"));
        // The chest is removed so that the next build in the same footprint can pass validation.
        world.func_175698_g(origin.func_177981_b(2));

        int from = launcher.player.chatLines.size();
        launcher.command("/sol build lamp_post");
        tickUntil(from, "[Sol] Build completed: lamp_post", 40);
        // Changing one of the five placed blocks after the build makes undo skip it, so 5 placed
        // gives 4 restored and 1 skipped.
        world.func_180501_a(origin.func_177981_b(1), Blocks.field_150347_e.func_176223_P(), 3);
        assertEquals("[Sol] The last intrusion withdrew where it still owned the blocks. Restored 4, skipped 1 changed blocks.",
                ModHarness.run(launcher, "/sol undo"));
        assertEquals(Blocks.field_150347_e, block(origin.func_177981_b(1)));
        assertEquals(Blocks.field_150350_a, block(origin));

        ModHarness.run(launcher, "/sol dismiss");
        // With the orb dismissed, both build and tempbuild refuse without queuing anything.
        assertEquals("[Sol] Summon me first; geometry needs a witness.", ModHarness.run(launcher, "/sol build lamp_post"));
        assertEquals("[Sol] Summon me first; temporary geometry still needs a witness.", ModHarness.run(launcher, "/sol tempbuild lamp_post"));
        ModHarness.run(launcher, "/sol summon");
    }

    @Test
    public void storageBesideOrSetDownInsideTheSiteKeepsItsPlaceAndContents() throws Exception {
        // Origin is (0, 64, -17), so the chest beside it stands at (-1, 65, -18).
        BlockPos origin = standAt(0, -20);
        BlockPos beside = origin.func_177982_a(-1, 1, -1); // where the book's chest would go
        world.func_180501_a(beside, Blocks.field_150486_ae.func_176223_P(), 3);
        ((TileEntityChest) world.func_175625_s(beside)).func_70299_a(0, new ItemStack(Blocks.field_150348_b));
        int from = launcher.player.chatLines.size();
        launcher.command("/sol build lamp_post");
        // Set down in the footprint after the build was validated, before its blocks are placed.
        world.func_180501_a(origin.func_177981_b(2), Blocks.field_150486_ae.func_176223_P(), 3);
        String told = tickUntil(from, "[Sol] I left a book explaining the build in a chest at ", 40);
        // The chest set down mid-build is still there once the book message arrives, so the queued
        // placement did not overwrite it.
        assertEquals(Blocks.field_150486_ae, block(origin.func_177981_b(2)));
        assertEquals(Item.func_150898_a(Blocks.field_150348_b), ((TileEntityChest) world.func_175625_s(beside)).func_70301_a(0).func_77973_b());
        // The book's chest is reported at -1 66 -18, one above the filled spot (-1, 65, -18), and
        // the existing chest's first slot still holds its item.
        assertTrue(told, told.contains("in a chest at -1 66 -18."));
    }

    @Test
    public void temporaryBuildIsTakenDownAfterItsLifetime() throws Exception {
        BlockPos origin = standAt(-10, -20);
        // A lifetime of 4 is refused and 5 is accepted, so 5 is the smallest lifetime allowed.
        assertTrue(ModHarness.run(launcher, "/sol tempbuild lamp_post 4").contains("too small, it must be at least 5"));
        assertEquals("[Sol] Structure-memory builds are permanent-only until block-level diff restore is enabled.",
                ModHarness.run(launcher, "/sol tempbuild structure:testhall:a"));
        int from = launcher.player.chatLines.size();
        launcher.command("/sol tempbuild lamp_post 5");
        // The announcement is already the first chat line right after command(), before any tick,
        // while completion comes later.
        assertEquals("[Sol] A temporary structure. It will not keep its shape.", ModHarness.since(launcher, from).split("\n")[0]);
        tickUntil(from, "[Sol] Temporary build completed: lamp_post. It will unmake itself.", 40);
        // World time at completion, used to measure how long the build stood before it was
        // withdrawn.
        long done = world.func_82737_E();
        assertEquals(Blocks.field_150426_aN, block(origin.func_177981_b(4)));
        // Up to 140 ticks are allowed for the withdrawal, and all 5 blocks are restored because
        // none changed in between.
        String told = tickUntil(from, "[Sol] Temporary build withdrawn: lamp_post. Restored 5, skipped 0.", 140);
        // With a lifetime of 5, at least 100 world ticks must pass between completion and
        // withdrawal.
        assertTrue("lifetime " + (world.func_82737_E() - done), world.func_82737_E() - done >= 100);
        for (int dy = 0; dy < 5; dy++) assertEquals(Blocks.field_150350_a, block(origin.func_177981_b(dy)));
        assertTrue(told, BrisaLioMod.archive.listEntries("builds", 1).get(0).contains(" temporary_deconstructed lamp_post"));
    }

    @Test
    public void schematicCommandsOnTheStructureRecord() {
        String list = ModHarness.run(launcher, "/sol structure list");
        // The clocktower record is listed although start() never writes it; testhall shows 4
        // stages and 2 regions, the object 'door' and the bare string 'Back Yard'.
        assertTrue(list, list.contains("[Sol schematic] clocktower - Neoriris Clock Tower (6 stage(s), 6 region(s))"));
        assertTrue(list, list.contains("[Sol schematic] testhall - Test Hall (4 stage(s), 2 region(s))"));
        String show = ModHarness.run(launcher, "/sol schematic show testhall");
        assertTrue(show, show.contains("[Sol schematic] Role: a hall for tests"));
        // The anchor and bounds read back exactly as written in testhall.json.
        assertTrue(show, show.contains("anchor 101,50,200 bounds x:100..101 y:50..51 z:200..200"));
        assertTrue(show, show.contains("Stages: 4; protected regions: front door"));
        String stages = ModHarness.run(launcher, "/sol schematic stages testhall");
        // Each stage line gives the id, the label, the file size and a 16-hex-digit sha256 value,
        // then the notes.
        assertTrue(stages, stages.matches("(?s)\\[Sol stage\\] a :: stage a :: \\d+ bytes sha256:[0-9a-f]{16} - na\n.*"));
        // Stage 'gone' reads as missing because its file was never written.
        assertTrue(stages, stages.endsWith("[Sol stage] gone :: stage gone :: missing - ngone"));
        // The clocktower record's archive export stage has no file either, and the build test
        // later refuses it.
        assertTrue(ModHarness.run(launcher, "/sol schematic stages clocktower").contains(":: archive export :: missing"));
        // Regions keep their written order; the bare string 'Back Yard' gets the id back_yard and
        // no notes.
        assertEquals("[Sol region] door :: front door - keep it\n[Sol region] back_yard :: Back Yard\n[Sol schematic] Protected: front door",
                ModHarness.run(launcher, "/sol schematic regions testhall"));
        String compare = ModHarness.run(launcher, "/sol schematic compare testhall a b");
        // b is the smaller file, so the size delta from a to b is negative.
        assertTrue(compare, compare.matches("\\[Sol schematic\\] a -> b: size delta -\\d+ bytes, hash [0-9a-f]{16} -> [0-9a-f]{16}\\..*"));
        assertTrue(ModHarness.run(launcher, "/sol schematic compare testhall a a").contains("a and a have identical schematic hashes"));
        // The flags say which of the two files exist: a does, gone does not.
        assertEquals("[Sol schematic] Cannot compare missing stage file(s): a=true, gone=false",
                ModHarness.run(launcher, "/sol schematic compare testhall a gone"));
        assertEquals("[Sol schematic] Unknown stage. Use /sol schematic stages testhall",
                ModHarness.run(launcher, "/sol schematic compare testhall a zz"));
        // annotate joins the role, the lore notes, the allowed mutations and the protected regions
        // from the record.
        assertEquals("[Sol schematic] Test Hall is a hall for tests.\n[Sol note] Built for the tests.\n"
                + "[Sol schematic] Allowed mutations: lamps\n[Sol schematic] Protected regions: front door",
                ModHarness.run(launcher, "/sol schematic annotate testhall"));
        assertEquals("Unknown structure memory: nothere", ModHarness.run(launcher, "/sol schematic show nothere"));
        // Giving only one stage after compare produces the usage text instead of a comparison.
        assertEquals("Usage: /sol schematic compare <structure> <stageA> <stageB>", ModHarness.run(launcher, "/sol schematic compare testhall a"));
    }

    @Test
    public void buildStructureStageFromItsSchematic() throws Exception {
        // Origin is (10, 64, -17).
        BlockPos origin = standAt(10, -20);
        int from = launcher.player.chatLines.size();
        launcher.command("/sol build structure:testhall:a");
        // A 2x2x1 stage has 4 cells; the one id raised to 345 is skipped, which leaves 3 blocks,
        // all placed in one tick at 8 per tick.
        assertEquals("[Sol] Structure stage queued: Test Hall / a (2x2x1, 3 blocks at 8/tick; skipped 1 unknown block ids).",
                ModHarness.since(launcher, from).split("\n")[0]);
        tickUntil(from, "[Sol] Build completed: structure:testhall:a", 20);
        // The anchor (x 101) is the schematic's second column: that column lands on the origin.
        assertEquals(Blocks.field_150348_b, block(origin.func_177982_a(-1, 0, 0)));
        // Compared as a full block state, so the Data value 14 must carry through and not only the
        // block.
        assertEquals(Blocks.field_150325_L.func_176203_a(14), world.func_180495_p(origin));
        assertEquals(Blocks.field_150426_aN, block(origin.func_177982_a(-1, 1, 0)));
        assertEquals(Blocks.field_150486_ae, block(origin.func_177984_a())); // the skipped id's place stays free: the reason-book chest takes it

        // Stage c is refused before anything is queued.
        assertEquals("[Sol] That structure contains an unsafe block type.", ModHarness.run(launcher, "/sol build structure:testhall:c"));
        assertEquals("[Sol] That structure stage file is missing.", ModHarness.run(launcher, "/sol build structure:testhall:gone"));
        // A clocktower stage whose file is absent gets the same refusal as testhall's 'gone'
        // stage.
        assertEquals("[Sol] That structure stage file is missing.", ModHarness.run(launcher, "/sol build structure:clocktower:archive_export"));
    }

    @Test
    public void reloadPicksUpNewBlueprintsAndConfig() throws Exception {
        BlockPos origin = standAt(-10, 0);
        // A 1x2x1 blueprint of two layers, each holding one palette block.
        String stub = "{\"name\":\"stub_post\",\"size\":{\"x\":1,\"y\":2,\"z\":1},\"palette\":{\"s\":\"minecraft:stonebrick\"},\"layers\":[[\"s\"],[\"s\"]]}";
        Files.write(new File(BrisaLioMod.config.blueprintDir, "stub_post.json").toPath(), stub.getBytes(StandardCharsets.UTF_8));
        // Refused at load: a block off the allowed list, a footprint over maxBlueprintWidth.
        Files.write(new File(BrisaLioMod.config.blueprintDir, "tnt_post.json").toPath(), stub.replace("stub_post", "tnt_post")
                .replace("minecraft:stonebrick", "minecraft:tnt").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(BrisaLioMod.config.blueprintDir, "wide_post.json").toPath(), stub.replace("stub_post", "wide_post")
                .replace("\"x\":1", "\"x\":10").replace("\"s\"]", "\"ssssssssss\"]").getBytes(StandardCharsets.UTF_8));
        // APPEND adds blocksPlacedPerTick=2 after the existing settings, so the rest of
        // brisalio.cfg stays as it was.
        Files.write(new File(BrisaLioMod.config.solDir, "brisalio.cfg").toPath(), Arrays.asList("blocksPlacedPerTick=2"), StandardCharsets.UTF_8, java.nio.file.StandardOpenOption.APPEND);
        // Writing the file alone changes nothing, and the build fails until a reload reads the
        // blueprint directory.
        assertEquals("[Sol] I do not know that geometry.", ModHarness.run(launcher, "/sol build stub_post"));
        assertEquals("[Sol] Configuration reloaded.", ModHarness.run(launcher, "/sol reload"));
        assertEquals(2, BrisaLioMod.config.blocksPlacedPerTick);
        List<String> targets = BrisaLioMod.structureBuilder.buildTargetNames();
        // Only stub_post is loaded; tnt_post and wide_post are refused at load and never become
        // build targets.
        assertTrue(targets.toString(), targets.contains("stub_post") && !targets.contains("tnt_post") && !targets.contains("wide_post"));
        ModHarness.run(launcher, "/sol build stub_post");
        // One tick is enough because at 2 blocks per tick both layers of stub_post land at once,
        // so origin + 1 holds the top layer.
        launcher.tick();
        assertEquals(Blocks.field_150417_aV, block(origin.func_177984_a()));
    }

    @Test
    public void buildSiteMarkerPromptGoesToTheDaemonOrBuildsAStructureLocally() throws Exception {
        standAt(20, -20);
        // The marker at z -14 lies south of the player, who stands at z -19.5.
        BlockPos marker = new BlockPos(20, 64, -14);
        launcher.player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(Item.func_150898_a(SolBlocks.BUILD_SITE_MARKER), 2));
        // Right-clicking the top face of the block below places the marker there and uses one of
        // the two held.
        assertEquals(EnumActionResult.SUCCESS, launcher.rightClickBlock(marker.func_177977_b(), EnumFacing.UP));
        assertEquals(SolBlocks.BUILD_SITE_MARKER, block(marker));
        assertEquals(1, launcher.player.func_184586_b(EnumHand.MAIN_HAND).func_190916_E());

        int from = launcher.player.chatLines.size();
        SolNetwork.sendBuildSitePrompt(marker, "lamp_post", "a lamp please");
        tickUntil(from, "[Sol] build_site_marker: Build site marker prompt: a lamp please Preferred approved blueprint: lamp_post.", 1000);
        // The daemon's reply leaves the marker in place.
        assertEquals(SolBlocks.BUILD_SITE_MARKER, block(marker));

        // Whitespace-only text counts as no description.
        assertEquals("[Sol] The marker waits for a description.", prompt(marker, "lamp_post", "  "));
        // There is no marker one block east of the real one.
        assertEquals("[Sol] The build site marker is no longer present.", prompt(marker.func_177982_a(1, 0, 0), "lamp_post", "here"));
        launcher.player.func_70012_b(20.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        // At z 0.5 the player is about 14.5 blocks from the marker, which the marker refuses as
        // too far.
        assertEquals("[Sol] You are too far from the marker for it to hear you.", prompt(marker, "lamp_post", "here"));
        // Moving back beside the marker means the next refusal comes only from the missing orb.
        launcher.player.func_70012_b(20.5D, 64.0D, -19.5D, 0.0F, 0.0F);
        ModHarness.run(launcher, "/sol dismiss");
        assertEquals("[Sol] Summon me first; the marker needs a witness.", prompt(marker, "lamp_post", "here"));
        ModHarness.run(launcher, "/sol summon");

        from = launcher.player.chatLines.size();
        // A structure: target is queued locally without the daemon, so the reply comes back at
        // once.
        assertEquals("[Sol] Build site marker accepted structure memory. Structure stage queued: Test Hall / b (1x1x1, 1 blocks at 8/tick).",
                prompt(marker, "structure:testhall:b", "the hall"));
        tickUntil(from, "[Sol] Build completed: structure:testhall:b", 10);
        // Stage b's single stone cell lands on the marker's own position and replaces the marker.
        assertEquals(Blocks.field_150348_b, block(marker));
    }

    private static String prompt(BlockPos marker, String blueprint, String text) {
        // Sends one prompt and returns only the first chat line it produced.
        int from = launcher.player.chatLines.size();
        SolNetwork.sendBuildSitePrompt(marker, blueprint, text);
        return ModHarness.since(launcher, from).split("\n")[0];
    }

    @Test
    public void creativeTabsListTheModsItemsAndPortalTabStandsEmptyWithoutPortalGun() {
        // Compared as sets, because the tab's order is not asserted.
        assertEquals(new HashSet<String>(Arrays.asList("brisalio:build_site_marker", "brisalio:syzygy_console", "brisalio:sol_entity",
                "brisalio:sol_core_fragment", "brisalio:day_night_clock")), new HashSet<String>(names(SolCreativeTabs.CRAFTABLES)));
        assertEquals(new HashSet<String>(Arrays.asList("brisalio:record_radio_sky_choir", "brisalio:record_four_twenty", "brisalio:dynamic_sol_disc")),
                new HashSet<String>(names(SolCreativeTabs.RECORDS)));
        // No portalgun items are registered in this class, so Portal Devices lists nothing yet
        // still has an icon.
        assertTrue(names(SolCreativeTabs.PORTAL_DEVICES).isEmpty());
        assertEquals(SolItems.SOL_ENTITY, SolCreativeTabs.PORTAL_DEVICES.func_78016_d().func_77973_b());
        assertEquals(SolItems.RECORD_RADIO_SKY_CHOIR, SolCreativeTabs.RECORDS.func_78016_d().func_77973_b());
    }

    /**
     * Package-private so PortalTabIntegrationTest can reuse it; fills a fresh NonNullList through
     * the tab and maps each stack to its item's registry name in the tab's order, giving an empty
     * list for an empty tab.
     */
    static List<String> names(CreativeTabs tab) {
        NonNullList<ItemStack> items = NonNullList.func_191196_a();
        tab.func_78018_a(items);
        List<String> names = new ArrayList<String>();
        for (ItemStack stack : items) names.add(stack.func_77973_b().getRegistryName().toString());
        return names;
    }
}
