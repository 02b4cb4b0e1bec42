/*
 * Builds the mod's settings from three files in a "brisalio" folder under the directory passed to
 * the constructor: a key=value properties file, a JSON array of allowed block ids, and a JSON
 * object of builder and admin UUIDs. Calling load first creates any missing folders and default
 * files. It then reads the properties into the public fields and clamps them to fixed ranges, and
 * then refills the allowed-block and permission sets. Until load runs, the fields hold their
 * initializer values and the sets are empty. Other code reads the public fields directly and uses
 * isAllowedBlock, isBuilder and isAdmin for the set lookups; setClockTowerBridgeAssistEnabled is
 * the only method here that writes a setting back to disk.
 */
package com.brisalio;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brisalio.util.JsonUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import net.minecraft.util.ResourceLocation;

public class SolConfig {

    /**
     * Used twice: defaultAllowedBlocksJson writes these ids into the first allowed-blocks file,
     * and loadAllowedBlocks adds them to the set when that file can't be read. Each id must be in
     * "namespace:path" form, because isAllowedBlock compares against ResourceLocation.toString().
     */
    private static final String[] DEFAULT_ALLOWED_BLOCKS = {
        "minecraft:air",
        "minecraft:stone",
        "minecraft:cobblestone",
        "minecraft:mossy_cobblestone",
        "minecraft:stonebrick",
        "minecraft:obsidian",
        "minecraft:glowstone",
        "minecraft:redstone_lamp",
        "minecraft:torch",
        "minecraft:glass",
        "minecraft:stained_glass",
        "minecraft:iron_bars",
        "minecraft:wooden_slab",
        "minecraft:planks",
        "minecraft:fence",
        "minecraft:cobblestone_wall",
        "minecraft:quartz_block",
        "minecraft:stone_slab"
    };

    /**
     * Directory given by the caller; every other path is built beneath it, and the mkdirs calls on
     * the subfolders create it along the way if needed.
     */
    private final File baseDir;

    /**
     * Root of all files this class manages; the three subfolders and the three settings files sit
     * directly inside it.
     */
    public final File solDir;
    public final File blueprintDir;
    public final File structureDir;
    public final File generatedDesignDir;
    /**
     * Properties file read by loadProperties and rewritten line by line by updateProperty.
     */
    private final File configFile;
    private final File allowedBlocksFile;
    /**
     * JSON object with "builders" and "admins" arrays of UUID strings, read by loadPermissions.
     */
    private final File permissionsFile;

    /**
     * Taken from the file as-is, with no trimming or checks, unlike ffmpegPath and
     * customDiscSyncMode.
     */
    public String daemonUrl = "http://127.0.0.1:3737/minecraft/event";
    public int daemonTimeoutMs = 60000;
    public int maxBlueprintWidth = 9;
    public int maxBlueprintHeight = 9;
    public int maxBlueprintDepth = 9;
    public int maxBlocksPerBuild = 256;
    public int blocksPlacedPerTick = 1;
    public int maxStructureBlocksPerBuild = 80000;
    public int structureBlocksPlacedPerTick = 8;
    public boolean requireOpForStructureBuild = true;
    public boolean solAutonomyEnabled = true;
    public boolean solAutonomyAllowLlmGuidance = true;
    public boolean solAutonomyAllowStructureDesign = true;
    public boolean solAutonomyRequireOpForStructureDesign = true;
    public int solFreeRoamInitialDecisionDelayTicks = 100; // 5 seconds
    public int solFreeRoamDecisionIntervalTicks = 900; // 45 seconds
    public int solFreeRoamDecisionJitterTicks = 900; // up to 45 seconds more
    public int solFreeRoamContextChangeCooldownTicks = 600; // 30 seconds
    public int solAutonomyTickIntervalTicks = 4;
    public int solAutonomyObservationIntervalTicks = 200;
    public int solAutonomyMaxGoalRange = 128;
    public int solAutonomyMaxWanderRadius = 64;
    public double solAutonomyMoveSpeed = 0.10D;
    public double solAutonomyArrivalDistance = 2.0D;
    public int solAutonomyGeneratedBuildLingerTicks = 2400;
    public int maxGeneratedStructureBlocks = 512;
    public int generatedStructureBlocksPlacedPerTick = 1;
    public boolean allowOverwrite = false;
    public boolean allowOwnerBuild = true;
    public boolean requireOpForBuild = false;
    public boolean particleEffects = true;
    public boolean debugLogging = true;

    /**
     * Ambient build timing on load: the interval is raised to at least 1200 ticks, the jitter to
     * at least 0, and the lifetime is kept between 100 and maxTemporaryBuildLifetimeTicks.
     */
    public boolean ambientTemporaryBuilds = false;
    public boolean ambientTemporaryBuildNotify = false;
    public int ambientTemporaryBuildIntervalTicks = 12000;
    public int ambientTemporaryBuildJitterTicks = 6000;
    public int temporaryBuildLifetimeTicks = 3600;
    public int maxTemporaryBuildLifetimeTicks = 12000;
    /**
     * Blueprint names; listProp replaces this list only when the file gives at least one name made
     * of letters, digits, underscores or hyphens. The six defaults match the six blueprint files
     * that ensureDefaults copies into blueprintDir.
     */
    public List<String> ambientTemporaryBlueprints = new ArrayList<String>(Arrays.asList(
            "black_marker",
            "lamp_post",
            "small_terminal",
            "signal_spire",
            "watcher_ring",
            "archive_node"
    ));

    public boolean llmIdleObservations = false;
    public int idleObservationIntervalTicks = 900;
    public int idleObservationJitterTicks = 900;

    /**
     * Retaliation numbers are clamped on load: cooldown at least 20 ticks, launch Y 0.2–2.0,
     * horizontal push 0–0.75, minimum health at least 1, and owner heal and owner minimum health
     * 0–20.
     */
    public boolean retaliationEnabled = true;
    public int retaliationCooldownTicks = 40;
    public double retaliationLaunchY = 1.35D;
    public double retaliationHorizontalPush = 0.24D;
    public float retaliationMinHealth = 2.0F;
    public float retaliationOwnerHeal = 6.0F;
    public float retaliationOwnerMinHealth = 4.0F;
    public boolean retaliationLlmSpeech = true;

    public boolean solDiscDrops = true;
    public int solDiscDropMinIntervalTicks = 12000;
    public int solDiscDropJitterTicks = 24000;

    /**
     * Chunk bounds; loadProperties swaps a min/max pair that arrives reversed, so min ≤ max holds
     * after load.
     */
    public boolean clockTowerChunkObserverEnabled = true;
    public int clockTowerChunkObserverDimension = 0;
    public int clockTowerChunkMinX = 6;
    public int clockTowerChunkMaxX = 10;
    public int clockTowerChunkMinZ = 10;
    public int clockTowerChunkMaxZ = 15;
    public boolean clockTowerBridgeAssistEnabled = true;
    public boolean clockTowerTimingTapEnabled = true;
    public int clockTowerTemporaryFaceDurationTicks = 300;
    public int clockTowerTimingTapDimension = 0;
    public int clockTowerTimingTapX = 159;
    public int clockTowerTimingTapY = 98;
    public int clockTowerTimingTapZ = 218;
    public int clockTowerTimingTapPollIntervalTicks = 5;
    public int clockTowerTimingTapCooldownTicks = 900;
    public boolean clockTowerWorldTimeSyncEnabled = true;
    public int clockTowerWorldTimeSyncIntervalTicks = 1;

    /**
     * On load, intensity, pulse scales and saturation boost are clamped to 0–2 and the two
     * smoothing factors to 0.01–1; max structure blocks is at least 0, redstone range 1–128, and
     * command rate and beat pulse 1–20.
     */
    public boolean syzygyEnableCelestialPulse = true;
    public boolean syzygyEnableSpectralSunColor = true;
    public boolean syzygyEnableSpectralMoonColor = true;
    public boolean syzygyEnableWorldColorGrading = false;
    public float syzygySpectralIntensity = 0.65F;
    public float syzygySunPulseScale = 0.37F;
    public float syzygyMoonPulseScale = 0.25F;
    public float syzygyHueSmoothing = 0.12F;
    public float syzygyAudioSmoothing = 0.18F;
    public float syzygyMaxSaturationBoost = 0.75F;
    public boolean syzygyEnablePrismaticFlare = true;
    public boolean syzygyAllowTerminal = true;
    public boolean syzygyAllowPlayerBindings = true;
    public boolean syzygyAllowCommandExecution = false;
    public boolean syzygyAllowWorldTimeMutation = false;
    public boolean syzygyAllowWeatherMutation = false;
    public boolean syzygyAllowStructureProjection = true;
    public boolean syzygyAllowEntityControl = true;
    public boolean syzygyRequireOpForDangerousActions = true;
    public int syzygyMaxStructureBlocks = 512;
    public int syzygyMaxRedstoneRange = 32;
    public int syzygyMaxCommandRatePerSecond = 2;
    public int syzygyBeatPulseTicks = 2;
    public boolean syzygyPulseSolEntities = true;

    /**
     * On load, the scan interval is at least 5 seconds, file size 1–512 MB, duration 10–7200
     * seconds and base drop chance 0–1; an empty ffmpegPath reverts to "ffmpeg".
     */
    public boolean customDiscImporterEnabled = true;
    public boolean customDiscRuntimeWatcherEnabled = false;
    public int customDiscScanIntervalSeconds = 30;
    public int customDiscMaxFileSizeMB = 50;
    public int customDiscMaxDurationSeconds = 900;
    public boolean customDiscAllowMp3 = true;
    public boolean customDiscAllowWav = true;
    public boolean customDiscAllowFlac = true;
    public boolean customDiscAllowM4a = true;
    public boolean customDiscAllowOgg = true;
    public boolean requireFfmpegForNonOgg = true;
    public String ffmpegPath = "ffmpeg";
    public boolean customDiscDeleteInboxFileAfterImport = false;
    public boolean customDiscMoveImportedFileToArchive = true;
    public String customDiscSyncMode = "LOCAL_REQUIRED";
    public boolean customDiscAllowServerToSendMetadata = true;
    public boolean customDiscAllowServerToSendAudio = false;
    public boolean customDiscDropsEnabled = true;
    public float customDiscBaseDropChance = 0.03F;
    public boolean customDiscRequireTrackDropEnabled = true;
    public boolean customDiscRespectTrackDropWeight = true;

    /**
     * Contents are replaced on every load; lookups compare full ids such as "minecraft:stone".
     */
    private final Set<String> allowedBlocks = new HashSet<String>();
    /**
     * Filled from the "builders" array; isBuilder also accepts every UUID in admins.
     */
    private final Set<UUID> builders = new HashSet<UUID>();
    private final Set<UUID> admins = new HashSet<UUID>();

    /**
     * Only computes file paths and touches no files, so load must run before the fields or sets
     * reflect anything on disk.
     */
    public SolConfig(File forgeConfigDir) {
        this.baseDir = forgeConfigDir;
        this.solDir = new File(baseDir, "brisalio");
        this.blueprintDir = new File(solDir, "blueprints");
        this.structureDir = new File(solDir, "structures");
        this.generatedDesignDir = new File(solDir, "generated_designs");
        this.configFile = new File(solDir, "brisalio.cfg");
        this.allowedBlocksFile = new File(solDir, "allowed_blocks.json");
        this.permissionsFile = new File(solDir, "player_permissions.json");
    }

    /**
     * Order matters: ensureDefaults runs first so each file exists on a fresh install before the
     * readers open it. loadProperties finishes its clamping before the sets are refilled. This
     * method is synchronized together with setClockTowerBridgeAssistEnabled, so a reload and a
     * write-back don't interleave. A folder or default file that can't be created throws
     * IllegalStateException and stops the load before any setting is read.
     */
    public synchronized void load() {
        ensureDefaults();
        loadProperties();
        loadAllowedBlocks();
        loadPermissions();
    }

    /**
     * Matches the id's text form, e.g. "minecraft:glass", against the set; before load the set is
     * empty, so every id is rejected.
     */
    public boolean isAllowedBlock(ResourceLocation id) {
        return allowedBlocks.contains(id.toString());
    }

    /**
     * Returns a copy, so callers can change the result without touching the set the lookups use.
     */
    public Set<String> getAllowedBlocks() {
        return new HashSet<String>(allowedBlocks);
    }

    /**
     * Admin rights include builder rights: a UUID listed only under "admins" still returns true
     * here.
     */
    public boolean isBuilder(UUID uuid) {
        return builders.contains(uuid) || admins.contains(uuid);
    }

    /**
     * Only the "admins" array counts here; a UUID listed only as a builder returns false.
     */
    public boolean isAdmin(UUID uuid) {
        return admins.contains(uuid);
    }

    /**
     * Creates the three folders, then writes each default file only where no file exists, so
     * edited files on disk are never replaced. A folder failure throws IllegalStateException, and
     * so do I/O errors in writeIfMissing and copyResourceIfMissing. A bundled blueprint missing
     * from the classpath only logs a warning.
     */
    private void ensureDefaults() {
        // exists() is checked first because mkdirs returns false for a folder that already exists,
        // which would otherwise look like a failure.
        if (!blueprintDir.exists() && !blueprintDir.mkdirs()) {
            throw new IllegalStateException("Could not create " + blueprintDir);
        }
        if (!structureDir.exists() && !structureDir.mkdirs()) {
            throw new IllegalStateException("Could not create " + structureDir);
        }
        if (!generatedDesignDir.exists() && !generatedDesignDir.mkdirs()) {
            throw new IllegalStateException("Could not create " + generatedDesignDir);
        }
        // The default files are written after the folders exist; writeIfMissing also creates
        // parent folders itself.
        writeIfMissing(configFile, defaultPropertiesText());
        writeIfMissing(allowedBlocksFile, defaultAllowedBlocksJson());
        writeIfMissing(permissionsFile, defaultPermissionsJson());
        // The clock tower description goes into structureDir, while the six blueprint copies below
        // go into blueprintDir.
        writeIfMissing(new File(structureDir, "clocktower.json"), defaultClockTowerStructureJson());
        copyResourceIfMissing("lamp_post.json");
        copyResourceIfMissing("black_marker.json");
        copyResourceIfMissing("small_terminal.json");
        copyResourceIfMissing("signal_spire.json");
        copyResourceIfMissing("watcher_ring.json");
        copyResourceIfMissing("archive_node.json");
    }

    /**
     * Reads the file into a Properties object, then overwrites every field with its parsed value.
     * The field's current value is the fallback for a missing or unparsable key. Because of that,
     * a key removed from the file between two loads keeps the value from the previous load rather
     * than returning to the initializer. After parsing, range checks run in a fixed order, and
     * some of them depend on that order.
     */
    private void loadProperties() {
        Properties props = new Properties();
        // try-with-resources closes the stream even when props.load throws.
        try (InputStream input = new FileInputStream(configFile)) {
            props.load(input);
        } catch (IOException e) {
            // A missing or unreadable file leaves props empty, so every field below keeps its
            // current value and still goes through the clamps.
            BrisaLioMod.logger.warn("Could not read BrisaLio config, using defaults", e);
        }

        // String values are taken verbatim; only ffmpegPath and customDiscSyncMode are trimmed
        // further down.
        daemonUrl = props.getProperty("daemonUrl", daemonUrl);
        daemonTimeoutMs = intProp(props, "daemonTimeoutMs", daemonTimeoutMs);
        maxBlueprintWidth = intProp(props, "maxBlueprintWidth", maxBlueprintWidth);
        maxBlueprintHeight = intProp(props, "maxBlueprintHeight", maxBlueprintHeight);
        maxBlueprintDepth = intProp(props, "maxBlueprintDepth", maxBlueprintDepth);
        maxBlocksPerBuild = intProp(props, "maxBlocksPerBuild", maxBlocksPerBuild);
        blocksPlacedPerTick = intProp(props, "blocksPlacedPerTick", blocksPlacedPerTick);
        maxStructureBlocksPerBuild = intProp(props, "maxStructureBlocksPerBuild", maxStructureBlocksPerBuild);
        structureBlocksPlacedPerTick = intProp(props, "structureBlocksPlacedPerTick", structureBlocksPlacedPerTick);
        requireOpForStructureBuild = boolProp(props, "requireOpForStructureBuild", requireOpForStructureBuild);
        solAutonomyEnabled = boolProp(props, "solAutonomyEnabled", solAutonomyEnabled);
        solAutonomyAllowLlmGuidance = boolProp(props, "solAutonomyAllowLlmGuidance", solAutonomyAllowLlmGuidance);
        solAutonomyAllowStructureDesign = boolProp(props, "solAutonomyAllowStructureDesign", solAutonomyAllowStructureDesign);
        solAutonomyRequireOpForStructureDesign = boolProp(props, "solAutonomyRequireOpForStructureDesign", solAutonomyRequireOpForStructureDesign);
        solFreeRoamInitialDecisionDelayTicks = intProp(props, "solFreeRoamInitialDecisionDelayTicks", solFreeRoamInitialDecisionDelayTicks);
        solFreeRoamDecisionIntervalTicks = intProp(props, "solFreeRoamDecisionIntervalTicks", solFreeRoamDecisionIntervalTicks);
        solFreeRoamDecisionJitterTicks = intProp(props, "solFreeRoamDecisionJitterTicks", solFreeRoamDecisionJitterTicks);
        solFreeRoamContextChangeCooldownTicks = intProp(props, "solFreeRoamContextChangeCooldownTicks", solFreeRoamContextChangeCooldownTicks);
        solAutonomyTickIntervalTicks = intProp(props, "solAutonomyTickIntervalTicks", solAutonomyTickIntervalTicks);
        solAutonomyObservationIntervalTicks = intProp(props, "solAutonomyObservationIntervalTicks", solAutonomyObservationIntervalTicks);
        solAutonomyMaxGoalRange = intProp(props, "solAutonomyMaxGoalRange", solAutonomyMaxGoalRange);
        solAutonomyMaxWanderRadius = intProp(props, "solAutonomyMaxWanderRadius", solAutonomyMaxWanderRadius);
        solAutonomyMoveSpeed = doubleProp(props, "solAutonomyMoveSpeed", solAutonomyMoveSpeed);
        solAutonomyArrivalDistance = doubleProp(props, "solAutonomyArrivalDistance", solAutonomyArrivalDistance);
        solAutonomyGeneratedBuildLingerTicks = intProp(props, "solAutonomyGeneratedBuildLingerTicks", solAutonomyGeneratedBuildLingerTicks);
        maxGeneratedStructureBlocks = intProp(props, "maxGeneratedStructureBlocks", maxGeneratedStructureBlocks);
        generatedStructureBlocksPlacedPerTick = intProp(props, "generatedStructureBlocksPlacedPerTick", generatedStructureBlocksPlacedPerTick);
        allowOverwrite = boolProp(props, "allowOverwrite", allowOverwrite);
        allowOwnerBuild = boolProp(props, "allowOwnerBuild", allowOwnerBuild);
        requireOpForBuild = boolProp(props, "requireOpForBuild", requireOpForBuild);
        particleEffects = boolProp(props, "particleEffects", particleEffects);
        debugLogging = boolProp(props, "debugLogging", debugLogging);
        ambientTemporaryBuilds = boolProp(props, "ambientTemporaryBuilds", ambientTemporaryBuilds);
        ambientTemporaryBuildNotify = boolProp(props, "ambientTemporaryBuildNotify", ambientTemporaryBuildNotify);
        ambientTemporaryBuildIntervalTicks = intProp(props, "ambientTemporaryBuildIntervalTicks", ambientTemporaryBuildIntervalTicks);
        ambientTemporaryBuildJitterTicks = intProp(props, "ambientTemporaryBuildJitterTicks", ambientTemporaryBuildJitterTicks);
        temporaryBuildLifetimeTicks = intProp(props, "temporaryBuildLifetimeTicks", temporaryBuildLifetimeTicks);
        maxTemporaryBuildLifetimeTicks = intProp(props, "maxTemporaryBuildLifetimeTicks", maxTemporaryBuildLifetimeTicks);
        // Parsed by listProp, which drops malformed names and keeps the previous list when none
        // survive.
        ambientTemporaryBlueprints = listProp(props, "ambientTemporaryBlueprints", ambientTemporaryBlueprints);
        llmIdleObservations = boolProp(props, "llmIdleObservations", llmIdleObservations);
        idleObservationIntervalTicks = intProp(props, "idleObservationIntervalTicks", idleObservationIntervalTicks);
        idleObservationJitterTicks = intProp(props, "idleObservationJitterTicks", idleObservationJitterTicks);
        retaliationEnabled = boolProp(props, "retaliationEnabled", retaliationEnabled);
        retaliationCooldownTicks = intProp(props, "retaliationCooldownTicks", retaliationCooldownTicks);
        retaliationLaunchY = doubleProp(props, "retaliationLaunchY", retaliationLaunchY);
        retaliationHorizontalPush = doubleProp(props, "retaliationHorizontalPush", retaliationHorizontalPush);
        retaliationMinHealth = floatProp(props, "retaliationMinHealth", retaliationMinHealth);
        retaliationOwnerHeal = floatProp(props, "retaliationOwnerHeal", retaliationOwnerHeal);
        retaliationOwnerMinHealth = floatProp(props, "retaliationOwnerMinHealth", retaliationOwnerMinHealth);
        retaliationLlmSpeech = boolProp(props, "retaliationLlmSpeech", retaliationLlmSpeech);
        solDiscDrops = boolProp(props, "solDiscDrops", solDiscDrops);
        solDiscDropMinIntervalTicks = intProp(props, "solDiscDropMinIntervalTicks", solDiscDropMinIntervalTicks);
        solDiscDropJitterTicks = intProp(props, "solDiscDropJitterTicks", solDiscDropJitterTicks);
        clockTowerChunkObserverEnabled = boolProp(props, "clockTowerChunkObserverEnabled", clockTowerChunkObserverEnabled);
        clockTowerChunkObserverDimension = intProp(props, "clockTowerChunkObserverDimension", clockTowerChunkObserverDimension);
        clockTowerChunkMinX = intProp(props, "clockTowerChunkMinX", clockTowerChunkMinX);
        clockTowerChunkMaxX = intProp(props, "clockTowerChunkMaxX", clockTowerChunkMaxX);
        clockTowerChunkMinZ = intProp(props, "clockTowerChunkMinZ", clockTowerChunkMinZ);
        clockTowerChunkMaxZ = intProp(props, "clockTowerChunkMaxZ", clockTowerChunkMaxZ);
        clockTowerBridgeAssistEnabled = boolProp(props, "clockTowerBridgeAssistEnabled", clockTowerBridgeAssistEnabled);
        clockTowerTimingTapEnabled = boolProp(props, "clockTowerTimingTapEnabled", clockTowerTimingTapEnabled);
        clockTowerTemporaryFaceDurationTicks = intProp(props, "clockTowerTemporaryFaceDurationTicks", clockTowerTemporaryFaceDurationTicks);
        clockTowerTimingTapDimension = intProp(props, "clockTowerTimingTapDimension", clockTowerTimingTapDimension);
        clockTowerTimingTapX = intProp(props, "clockTowerTimingTapX", clockTowerTimingTapX);
        clockTowerTimingTapY = intProp(props, "clockTowerTimingTapY", clockTowerTimingTapY);
        clockTowerTimingTapZ = intProp(props, "clockTowerTimingTapZ", clockTowerTimingTapZ);
        clockTowerTimingTapPollIntervalTicks = intProp(props, "clockTowerTimingTapPollIntervalTicks", clockTowerTimingTapPollIntervalTicks);
        clockTowerTimingTapCooldownTicks = intProp(props, "clockTowerTimingTapCooldownTicks", clockTowerTimingTapCooldownTicks);
        clockTowerWorldTimeSyncEnabled = boolProp(props, "clockTowerWorldTimeSyncEnabled", clockTowerWorldTimeSyncEnabled);
        clockTowerWorldTimeSyncIntervalTicks = intProp(props, "clockTowerWorldTimeSyncIntervalTicks", clockTowerWorldTimeSyncIntervalTicks);
        syzygyEnableCelestialPulse = boolProp(props, "syzygyEnableCelestialPulse", syzygyEnableCelestialPulse);
        syzygyEnableSpectralSunColor = boolProp(props, "syzygyEnableSpectralSunColor", syzygyEnableSpectralSunColor);
        syzygyEnableSpectralMoonColor = boolProp(props, "syzygyEnableSpectralMoonColor", syzygyEnableSpectralMoonColor);
        syzygyEnableWorldColorGrading = boolProp(props, "syzygyEnableWorldColorGrading", syzygyEnableWorldColorGrading);
        syzygySpectralIntensity = floatProp(props, "syzygySpectralIntensity", syzygySpectralIntensity);
        syzygySunPulseScale = floatProp(props, "syzygySunPulseScale", syzygySunPulseScale);
        syzygyMoonPulseScale = floatProp(props, "syzygyMoonPulseScale", syzygyMoonPulseScale);
        syzygyHueSmoothing = floatProp(props, "syzygyHueSmoothing", syzygyHueSmoothing);
        syzygyAudioSmoothing = floatProp(props, "syzygyAudioSmoothing", syzygyAudioSmoothing);
        syzygyMaxSaturationBoost = floatProp(props, "syzygyMaxSaturationBoost", syzygyMaxSaturationBoost);
        syzygyEnablePrismaticFlare = boolProp(props, "syzygyEnablePrismaticFlare", syzygyEnablePrismaticFlare);
        syzygyAllowTerminal = boolProp(props, "syzygyAllowTerminal", syzygyAllowTerminal);
        syzygyAllowPlayerBindings = boolProp(props, "syzygyAllowPlayerBindings", syzygyAllowPlayerBindings);
        syzygyAllowCommandExecution = boolProp(props, "syzygyAllowCommandExecution", syzygyAllowCommandExecution);
        syzygyAllowWorldTimeMutation = boolProp(props, "syzygyAllowWorldTimeMutation", syzygyAllowWorldTimeMutation);
        syzygyAllowWeatherMutation = boolProp(props, "syzygyAllowWeatherMutation", syzygyAllowWeatherMutation);
        syzygyAllowStructureProjection = boolProp(props, "syzygyAllowStructureProjection", syzygyAllowStructureProjection);
        syzygyAllowEntityControl = boolProp(props, "syzygyAllowEntityControl", syzygyAllowEntityControl);
        syzygyRequireOpForDangerousActions = boolProp(props, "syzygyRequireOpForDangerousActions", syzygyRequireOpForDangerousActions);
        syzygyMaxStructureBlocks = intProp(props, "syzygyMaxStructureBlocks", syzygyMaxStructureBlocks);
        syzygyMaxRedstoneRange = intProp(props, "syzygyMaxRedstoneRange", syzygyMaxRedstoneRange);
        syzygyMaxCommandRatePerSecond = intProp(props, "syzygyMaxCommandRatePerSecond", syzygyMaxCommandRatePerSecond);
        syzygyBeatPulseTicks = intProp(props, "syzygyBeatPulseTicks", syzygyBeatPulseTicks);
        syzygyPulseSolEntities = boolProp(props, "syzygyPulseSolEntities", syzygyPulseSolEntities);
        customDiscImporterEnabled = boolProp(props, "customDiscImporterEnabled", customDiscImporterEnabled);
        customDiscRuntimeWatcherEnabled = boolProp(props, "customDiscRuntimeWatcherEnabled", customDiscRuntimeWatcherEnabled);
        customDiscScanIntervalSeconds = intProp(props, "customDiscScanIntervalSeconds", customDiscScanIntervalSeconds);
        customDiscMaxFileSizeMB = intProp(props, "customDiscMaxFileSizeMB", customDiscMaxFileSizeMB);
        customDiscMaxDurationSeconds = intProp(props, "customDiscMaxDurationSeconds", customDiscMaxDurationSeconds);
        customDiscAllowMp3 = boolProp(props, "customDiscAllowMp3", customDiscAllowMp3);
        customDiscAllowWav = boolProp(props, "customDiscAllowWav", customDiscAllowWav);
        customDiscAllowFlac = boolProp(props, "customDiscAllowFlac", customDiscAllowFlac);
        customDiscAllowM4a = boolProp(props, "customDiscAllowM4a", customDiscAllowM4a);
        customDiscAllowOgg = boolProp(props, "customDiscAllowOgg", customDiscAllowOgg);
        requireFfmpegForNonOgg = boolProp(props, "requireFfmpegForNonOgg", requireFfmpegForNonOgg);
        // Trimmed here and checked for emptiness further down, so "ffmpegPath=   " ends up as
        // "ffmpeg".
        ffmpegPath = props.getProperty("ffmpegPath", ffmpegPath).trim();
        customDiscDeleteInboxFileAfterImport = boolProp(props, "customDiscDeleteInboxFileAfterImport", customDiscDeleteInboxFileAfterImport);
        customDiscMoveImportedFileToArchive = boolProp(props, "customDiscMoveImportedFileToArchive", customDiscMoveImportedFileToArchive);
        // Trimmed but not checked against any set of modes; any text is kept.
        customDiscSyncMode = props.getProperty("customDiscSyncMode", customDiscSyncMode).trim();
        customDiscAllowServerToSendMetadata = boolProp(props, "customDiscAllowServerToSendMetadata", customDiscAllowServerToSendMetadata);
        customDiscAllowServerToSendAudio = boolProp(props, "customDiscAllowServerToSendAudio", customDiscAllowServerToSendAudio);
        customDiscDropsEnabled = boolProp(props, "customDiscDropsEnabled", customDiscDropsEnabled);
        customDiscBaseDropChance = floatProp(props, "customDiscBaseDropChance", customDiscBaseDropChance);
        customDiscRequireTrackDropEnabled = boolProp(props, "customDiscRequireTrackDropEnabled", customDiscRequireTrackDropEnabled);
        customDiscRespectTrackDropWeight = boolProp(props, "customDiscRespectTrackDropWeight", customDiscRespectTrackDropWeight);
        // Lower bounds for the free-roam timers: a delay of 0 becomes 20, an interval of 60
        // becomes 200, and a negative jitter becomes 0.
        solFreeRoamInitialDecisionDelayTicks = Math.max(20, solFreeRoamInitialDecisionDelayTicks);
        solFreeRoamDecisionIntervalTicks = Math.max(200, solFreeRoamDecisionIntervalTicks);
        solFreeRoamDecisionJitterTicks = Math.max(0, solFreeRoamDecisionJitterTicks);
        solFreeRoamContextChangeCooldownTicks = Math.max(200, solFreeRoamContextChangeCooldownTicks);
        solAutonomyTickIntervalTicks = Math.max(1, solAutonomyTickIntervalTicks);
        solAutonomyObservationIntervalTicks = Math.max(20, solAutonomyObservationIntervalTicks);
        solAutonomyMaxGoalRange = Math.max(8, solAutonomyMaxGoalRange);
        // The wander radius can't exceed the goal range: with a goal range of 128, a radius of 200
        // becomes 128 and a radius of 2 becomes 4. The goal range is raised to at least 8 on the
        // line before, so the lower bound of 4 never exceeds the upper one.
        solAutonomyMaxWanderRadius = clamp(solAutonomyMaxWanderRadius, 4, solAutonomyMaxGoalRange);
        // These two are clamped again further down with narrower bounds, and those set the final
        // ranges: speed 0.02–0.4 and arrival distance 0.75–6.0.
        solAutonomyMoveSpeed = clamp(solAutonomyMoveSpeed, 0.02D, 0.5D);
        solAutonomyArrivalDistance = clamp(solAutonomyArrivalDistance, 0.5D, 8.0D);
        solAutonomyGeneratedBuildLingerTicks = Math.max(100, solAutonomyGeneratedBuildLingerTicks);
        ambientTemporaryBuildIntervalTicks = Math.max(1200, ambientTemporaryBuildIntervalTicks);
        ambientTemporaryBuildJitterTicks = Math.max(0, ambientTemporaryBuildJitterTicks);
        // The lifetime is clamped against the maximum first, then the maximum is raised to at
        // least the lifetime. With temporaryBuildLifetimeTicks=50 and
        // maxTemporaryBuildLifetimeTicks=12000, the lifetime becomes 100 and the maximum stays
        // 12000.
        temporaryBuildLifetimeTicks = clamp(temporaryBuildLifetimeTicks, 100, maxTemporaryBuildLifetimeTicks);
        maxTemporaryBuildLifetimeTicks = Math.max(temporaryBuildLifetimeTicks, maxTemporaryBuildLifetimeTicks);
        idleObservationIntervalTicks = Math.max(300, idleObservationIntervalTicks);
        idleObservationJitterTicks = Math.max(0, idleObservationJitterTicks);
        retaliationCooldownTicks = Math.max(20, retaliationCooldownTicks);
        retaliationLaunchY = clamp(retaliationLaunchY, 0.2D, 2.0D);
        retaliationHorizontalPush = clamp(retaliationHorizontalPush, 0.0D, 0.75D);
        retaliationMinHealth = Math.max(1.0F, retaliationMinHealth);
        retaliationOwnerHeal = clamp(retaliationOwnerHeal, 0.0F, 20.0F);
        retaliationOwnerMinHealth = clamp(retaliationOwnerMinHealth, 0.0F, 20.0F);
        solDiscDropMinIntervalTicks = Math.max(1200, solDiscDropMinIntervalTicks);
        solDiscDropJitterTicks = Math.max(0, solDiscDropJitterTicks);
        // Reversed chunk bounds are swapped rather than rejected: minX=12, maxX=8 becomes minX=8,
        // maxX=12.
        if (clockTowerChunkMinX > clockTowerChunkMaxX) {
            int tmp = clockTowerChunkMinX;
            clockTowerChunkMinX = clockTowerChunkMaxX;
            clockTowerChunkMaxX = tmp;
        }
        if (clockTowerChunkMinZ > clockTowerChunkMaxZ) {
            int tmp = clockTowerChunkMinZ;
            clockTowerChunkMinZ = clockTowerChunkMaxZ;
            clockTowerChunkMaxZ = tmp;
        }
        // Timing tap and sync bounds: poll interval 1–100 ticks, cooldown at least 20, time-sync
        // interval 1–1200.
        clockTowerTimingTapPollIntervalTicks = clamp(clockTowerTimingTapPollIntervalTicks, 1, 100);
        clockTowerTimingTapCooldownTicks = Math.max(20, clockTowerTimingTapCooldownTicks);
        clockTowerWorldTimeSyncIntervalTicks = clamp(clockTowerWorldTimeSyncIntervalTicks, 1, 1200);
        // Runs after maxTemporaryBuildLifetimeTicks is settled above, so the face duration is
        // capped by the final maximum; with the defaults, 300 stays 300.
        clockTowerTemporaryFaceDurationTicks = clamp(clockTowerTemporaryFaceDurationTicks, 40, maxTemporaryBuildLifetimeTicks);
        syzygySpectralIntensity = clamp(syzygySpectralIntensity, 0.0F, 2.0F);
        syzygySunPulseScale = clamp(syzygySunPulseScale, 0.0F, 2.0F);
        syzygyMoonPulseScale = clamp(syzygyMoonPulseScale, 0.0F, 2.0F);
        syzygyHueSmoothing = clamp(syzygyHueSmoothing, 0.01F, 1.0F);
        syzygyAudioSmoothing = clamp(syzygyAudioSmoothing, 0.01F, 1.0F);
        syzygyMaxSaturationBoost = clamp(syzygyMaxSaturationBoost, 0.0F, 2.0F);
        syzygyMaxStructureBlocks = Math.max(0, syzygyMaxStructureBlocks);
        syzygyMaxRedstoneRange = clamp(syzygyMaxRedstoneRange, 1, 128);
        syzygyMaxCommandRatePerSecond = clamp(syzygyMaxCommandRatePerSecond, 1, 20);
        syzygyBeatPulseTicks = clamp(syzygyBeatPulseTicks, 1, 20);
        customDiscScanIntervalSeconds = Math.max(5, customDiscScanIntervalSeconds);
        customDiscMaxFileSizeMB = clamp(customDiscMaxFileSizeMB, 1, 512);
        customDiscMaxDurationSeconds = clamp(customDiscMaxDurationSeconds, 10, 7200);
        // A value that is empty after trimming, including a key present with no value, falls back
        // to the default command name.
        if (ffmpegPath.isEmpty()) {
            ffmpegPath = "ffmpeg";
        }
        customDiscBaseDropChance = clamp(customDiscBaseDropChance, 0.0F, 1.0F);
        // Structure build limits: 1–250000 blocks per build and 1–2048 placed per tick; the
        // defaults 80000 and 8 pass unchanged.
        maxStructureBlocksPerBuild = clamp(maxStructureBlocksPerBuild, 1, 250000);
        structureBlocksPlacedPerTick = clamp(structureBlocksPlacedPerTick, 1, 2048);
        // Second pass over the autonomy values clamped earlier, and these bounds set the result.
        // For example, an observation interval of 20 passes the first max(20, …) but is raised to
        // 40 here.
        solAutonomyTickIntervalTicks = clamp(solAutonomyTickIntervalTicks, 1, 40);
        solAutonomyObservationIntervalTicks = clamp(solAutonomyObservationIntervalTicks, 40, 72000);
        solAutonomyMaxGoalRange = clamp(solAutonomyMaxGoalRange, 8, 512);
        // Clamped again because the goal range may have just been lowered to 512. For example, a
        // goal range of 1000 and a wander radius of 900 pass the first pass unchanged and end as
        // 512 and 512.
        solAutonomyMaxWanderRadius = clamp(solAutonomyMaxWanderRadius, 4, solAutonomyMaxGoalRange);
        solAutonomyMoveSpeed = clamp(solAutonomyMoveSpeed, 0.02D, 0.4D);
        solAutonomyArrivalDistance = clamp(solAutonomyArrivalDistance, 0.75D, 6.0D);
        // Uses the final maxTemporaryBuildLifetimeTicks, so with the defaults the linger time
        // ranges from 100 to 12000 ticks and 2400 passes unchanged.
        solAutonomyGeneratedBuildLingerTicks = clamp(solAutonomyGeneratedBuildLingerTicks, 100, maxTemporaryBuildLifetimeTicks);
        // Generated structures: 1–8192 blocks in total and 1–512 placed per tick.
        maxGeneratedStructureBlocks = clamp(maxGeneratedStructureBlocks, 1, 8192);
        generatedStructureBlocksPlacedPerTick = clamp(generatedStructureBlocksPlacedPerTick, 1, 512);
    }

    /**
     * Updates the in-memory flag first, then rewrites only that key in the file, so the setting
     * survives the next load. If the write throws IOException, the field has already changed while
     * the file still holds the old value.
     */
    public synchronized void setClockTowerBridgeAssistEnabled(boolean enabled) throws IOException {
        clockTowerBridgeAssistEnabled = enabled;
        updateProperty("clockTowerBridgeAssistEnabled", String.valueOf(enabled));
    }


    /**
     * Rebuilds the set from the JSON array; the set is cleared first so entries removed from the
     * file disappear on reload.
     */
    private void loadAllowedBlocks() {
        allowedBlocks.clear();
        try {
            // Any failure here lands in the catch below, such as a missing file, a top-level
            // object instead of an array, or a non-string element.
            JsonArray array = JsonUtil.readJson(allowedBlocksFile).getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                allowedBlocks.add(array.get(i).getAsString());
            }
        } catch (Exception e) {
            BrisaLioMod.logger.warn("Could not read allowed_blocks.json, using built-in defaults", e);
            // Entries added before the failure stay, so the set becomes those entries plus the
            // built-in defaults.
            allowedBlocks.addAll(Arrays.asList(DEFAULT_ALLOWED_BLOCKS));
        }
    }

    /**
     * Both sets are cleared first, so a file that can't be read leaves nobody listed as builder or
     * admin; isBuilder and isAdmin then return false for every UUID.
     */
    private void loadPermissions() {
        builders.clear();
        admins.clear();
        try {
            // "builders" is read before "admins", so an error inside the admins array still keeps
            // the builders already loaded.
            JsonObject root = JsonUtil.readJson(permissionsFile).getAsJsonObject();
            loadUuidArray(root, "builders", builders);
            loadUuidArray(root, "admins", admins);
        } catch (Exception e) {
            BrisaLioMod.logger.warn("Could not read player_permissions.json, using no whitelist entries", e);
        }
    }

    /**
     * Adds each valid UUID string from root[key] to target. A missing key, or a value that is not
     * an array, is skipped silently and leaves target as it was.
     */
    private void loadUuidArray(JsonObject root, String key, Set<UUID> target) {
        if (!root.has(key) || !root.get(key).isJsonArray()) {
            return;
        }
        JsonArray array = root.getAsJsonArray(key);
        for (int i = 0; i < array.size(); i++) {
            String value = array.get(i).getAsString();
            // This is the placeholder that defaultPermissionsJson writes, so a freshly generated
            // file yields empty sets without a warning for each entry.
            if ("PLAYER_UUID_HERE".equals(value)) {
                continue;
            }
            try {
                target.add(UUID.fromString(value));
            } catch (IllegalArgumentException ex) {
                // A malformed UUID is logged and skipped; later entries in the same array are
                // still read.
                BrisaLioMod.logger.warn("Ignoring invalid UUID in {}: {}", key, value);
            }
        }
    }

    /**
     * A missing key parses the fallback's own text and so returns the fallback. Surrounding spaces
     * are trimmed: " 42 " gives 42, while "4.5", "abc" or a number beyond int range gives the
     * fallback.
     */
    private int intProp(Properties props, String key, int fallback) {
        try {
            return Integer.parseInt(props.getProperty(key, String.valueOf(fallback)).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * There is no fallback for bad text: Boolean.parseBoolean returns true only for "true" in any
     * letter case, so "yes" or "1" reads as false even for a flag whose default is true. The
     * fallback is used only when the key is absent.
     */
    private boolean boolProp(Properties props, String key, boolean fallback) {
        return Boolean.parseBoolean(props.getProperty(key, String.valueOf(fallback)).trim());
    }

    /**
     * Same pattern as intProp: a missing key returns the fallback, and so does text that
     * Double.parseDouble rejects.
     */
    private double doubleProp(Properties props, String key, double fallback) {
        try {
            return Double.parseDouble(props.getProperty(key, String.valueOf(fallback)).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Same pattern as doubleProp for float fields; the clamps in loadProperties then bound the
     * parsed result.
     */
    private float floatProp(Properties props, String key, float fallback) {
        try {
            return Float.parseFloat(props.getProperty(key, String.valueOf(fallback)).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Splits a comma-separated value into names. A missing or blank value returns a copy of the
     * fallback, as does a value where no part survives the filter. The copy keeps the returned
     * list separate from the one passed in.
     */
    private List<String> listProp(Properties props, String key, List<String> fallback) {
        String raw = props.getProperty(key, "");
        if (raw.trim().isEmpty()) {
            return new ArrayList<String>(fallback);
        }

        List<String> values = new ArrayList<String>();
        // Empty parts from doubled or trailing commas trim to "" and fail the pattern below, so
        // "a,,b," gives [a, b].
        String[] parts = raw.split(",");
        for (String part : parts) {
            String value = part.trim();
            // Only names made of letters, digits, underscores and hyphens are kept: "lamp_post,
            // bad name!, archive_node" gives [lamp_post, archive_node].
            if (value.matches("[A-Za-z0-9_-]+")) {
                values.add(value);
            }
        }
        if (values.isEmpty()) {
            return new ArrayList<String>(fallback);
        }
        return values;
    }

    /**
     * Checks the lower bound first, so callers must pass min ≤ max; the double and float overloads
     * below check in the same order.
     */
    private int clamp(int value, int min, int max) {
        if (value < min) return min;
        if (value > max) return max;
        return value;
    }

    private double clamp(double value, double min, double max) {
        if (value < min) return min;
        if (value > max) return max;
        return value;
    }

    private float clamp(float value, float min, float max) {
        if (value < min) return min;
        if (value > max) return max;
        return value;
    }

    /**
     * Writes contents as UTF-8 only if the file is absent, so user edits are kept. The result of
     * mkdirs is ignored; a folder that can't be made shows up as an IOException when the stream
     * opens, which becomes an IllegalStateException and aborts load.
     */
    private void writeIfMissing(File file, String contents) {
        if (file.exists()) {
            return;
        }
        try {
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
                writer.write(contents);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not write default " + file, e);
        }
    }

    /**
     * Copies a blueprint packaged on the classpath into blueprintDir under the same name, but only
     * if that file is absent.
     */
    private void copyResourceIfMissing(String name) {
        File target = new File(blueprintDir, name);
        if (target.exists()) {
            return;
        }
        // The leading slash makes Class.getResourceAsStream resolve from the classpath root rather
        // than relative to this class's package.
        String resourcePath = "/config/brisalio/blueprints/" + name;
        try (InputStream input = SolConfig.class.getResourceAsStream(resourcePath)) {
            // A blueprint missing from the classpath only logs a warning, whereas write errors
            // below abort load.
            if (input == null) {
                BrisaLioMod.logger.warn("Missing bundled blueprint resource {}", resourcePath);
                return;
            }
            try (OutputStream output = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int read;
                // read returns -1 at end of stream; until then, copying continues in chunks of up
                // to 8192 bytes.
                while ((read = input.read(buffer)) >= 0) {
                    output.write(buffer, 0, read);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not copy bundled blueprint " + name, e);
        }
    }

    /**
     * Sets key to value in the properties file and keeps every other line, including comments, as
     * it was. ensureDefaults runs first so the file exists even if it was deleted since load.
     */
    private void updateProperty(String key, String value) throws IOException {
        ensureDefaults();
        List<String> lines = Files.readAllLines(configFile.toPath(), StandardCharsets.UTF_8);
        boolean replaced = false;
        for (int i = 0; i < lines.size(); i++) {
            String trimmed = lines.get(i).trim();
            // Matching "key=" rather than just the key means a longer key that starts with the
            // same text is left alone. Every matching line is replaced, so a key listed twice gets
            // the new value on both lines.
            if (trimmed.startsWith(key + "=")) {
                lines.set(i, key + "=" + value);
                replaced = true;
            }
        }
        // A key absent from the file is appended at the end.
        if (!replaced) {
            lines.add(key + "=" + value);
        }
        // Files.write truncates the file and rewrites it whole, joining lines with the platform
        // line separator.
        Files.write(configFile.toPath(), lines, StandardCharsets.UTF_8);
    }

    /**
     * Text of the properties file written on first run, one key=value per line. For keys missing
     * from an existing file, loadProperties uses the field initializers instead, so changing a
     * default means editing both the initializer and this text.
     */
    private String defaultPropertiesText() {
        return "daemonUrl=http://127.0.0.1:3737/minecraft/event\n"
            + "daemonTimeoutMs=60000\n"
            + "maxBlueprintWidth=9\n"
            + "maxBlueprintHeight=9\n"
            + "maxBlueprintDepth=9\n"
            + "maxBlocksPerBuild=256\n"
            + "blocksPlacedPerTick=1\n"
            + "maxStructureBlocksPerBuild=80000\n"
            + "structureBlocksPlacedPerTick=8\n"
            + "requireOpForStructureBuild=true\n"
            + "solAutonomyEnabled=true\n"
            + "solAutonomyAllowLlmGuidance=true\n"
            + "solAutonomyAllowStructureDesign=true\n"
            + "solAutonomyRequireOpForStructureDesign=true\n"
            + "solFreeRoamInitialDecisionDelayTicks=100\n"
            + "solFreeRoamDecisionIntervalTicks=900\n"
            + "solFreeRoamDecisionJitterTicks=900\n"
            + "solFreeRoamContextChangeCooldownTicks=600\n"
            + "solAutonomyTickIntervalTicks=4\n"
            + "solAutonomyObservationIntervalTicks=200\n"
            + "solAutonomyMaxGoalRange=128\n"
            + "solAutonomyMaxWanderRadius=64\n"
            + "solAutonomyMoveSpeed=0.10\n"
            + "solAutonomyArrivalDistance=2.0\n"
            + "solAutonomyGeneratedBuildLingerTicks=2400\n"
            + "maxGeneratedStructureBlocks=512\n"
            + "generatedStructureBlocksPlacedPerTick=1\n"
            + "allowOverwrite=false\n"
            + "allowOwnerBuild=true\n"
            + "requireOpForBuild=false\n"
            + "particleEffects=true\n"
            + "debugLogging=true\n"
            + "ambientTemporaryBuilds=false\n"
            + "ambientTemporaryBuildNotify=false\n"
            + "ambientTemporaryBuildIntervalTicks=12000\n"
            + "ambientTemporaryBuildJitterTicks=6000\n"
            + "temporaryBuildLifetimeTicks=3600\n"
            + "maxTemporaryBuildLifetimeTicks=12000\n"
            + "ambientTemporaryBlueprints=black_marker,lamp_post,small_terminal,signal_spire,watcher_ring,archive_node\n"
            + "llmIdleObservations=false\n"
            + "idleObservationIntervalTicks=900\n"
            + "idleObservationJitterTicks=900\n"
            + "retaliationEnabled=true\n"
            + "retaliationCooldownTicks=40\n"
            + "retaliationLaunchY=1.35\n"
            + "retaliationHorizontalPush=0.24\n"
            + "retaliationMinHealth=2.0\n"
            + "retaliationOwnerHeal=6.0\n"
            + "retaliationOwnerMinHealth=4.0\n"
            + "retaliationLlmSpeech=true\n"
            + "solDiscDrops=true\n"
            + "solDiscDropMinIntervalTicks=12000\n"
            + "solDiscDropJitterTicks=24000\n"
            + "clockTowerChunkObserverEnabled=true\n"
            + "clockTowerChunkObserverDimension=0\n"
            + "clockTowerChunkMinX=6\n"
            + "clockTowerChunkMaxX=10\n"
            + "clockTowerChunkMinZ=10\n"
            + "clockTowerChunkMaxZ=15\n"
            + "clockTowerBridgeAssistEnabled=true\n"
            + "clockTowerTimingTapEnabled=true\n"
            + "clockTowerTemporaryFaceDurationTicks=300\n"
            + "clockTowerTimingTapDimension=0\n"
            + "clockTowerTimingTapX=159\n"
            + "clockTowerTimingTapY=98\n"
            + "clockTowerTimingTapZ=218\n"
            + "clockTowerTimingTapPollIntervalTicks=5\n"
            + "clockTowerTimingTapCooldownTicks=900\n"
            + "clockTowerWorldTimeSyncEnabled=true\n"
            + "clockTowerWorldTimeSyncIntervalTicks=1\n"
            + "syzygyEnableCelestialPulse=true\n"
            + "syzygyEnableSpectralSunColor=true\n"
            + "syzygyEnableSpectralMoonColor=true\n"
            + "syzygyEnableWorldColorGrading=false\n"
            + "syzygySpectralIntensity=0.65\n"
            + "syzygySunPulseScale=0.37\n"
            + "syzygyMoonPulseScale=0.25\n"
            + "syzygyHueSmoothing=0.12\n"
            + "syzygyAudioSmoothing=0.18\n"
            + "syzygyMaxSaturationBoost=0.75\n"
            + "syzygyEnablePrismaticFlare=true\n"
            + "syzygyAllowTerminal=true\n"
            + "syzygyAllowPlayerBindings=true\n"
            + "syzygyAllowCommandExecution=false\n"
            + "syzygyAllowWorldTimeMutation=false\n"
            + "syzygyAllowWeatherMutation=false\n"
            + "syzygyAllowStructureProjection=true\n"
            + "syzygyAllowEntityControl=true\n"
            + "syzygyRequireOpForDangerousActions=true\n"
            + "syzygyMaxStructureBlocks=512\n"
            + "syzygyMaxRedstoneRange=32\n"
            + "syzygyMaxCommandRatePerSecond=2\n"
            + "syzygyBeatPulseTicks=2\n"
            + "syzygyPulseSolEntities=true\n"
            + "customDiscImporterEnabled=true\n"
            + "customDiscRuntimeWatcherEnabled=false\n"
            + "customDiscScanIntervalSeconds=30\n"
            + "customDiscMaxFileSizeMB=50\n"
            + "customDiscMaxDurationSeconds=900\n"
            + "customDiscAllowMp3=true\n"
            + "customDiscAllowWav=true\n"
            + "customDiscAllowFlac=true\n"
            + "customDiscAllowM4a=true\n"
            + "customDiscAllowOgg=true\n"
            + "requireFfmpegForNonOgg=true\n"
            + "ffmpegPath=ffmpeg\n"
            + "customDiscDeleteInboxFileAfterImport=false\n"
            + "customDiscMoveImportedFileToArchive=true\n"
            + "customDiscSyncMode=LOCAL_REQUIRED\n"
            + "customDiscAllowServerToSendMetadata=true\n"
            + "customDiscAllowServerToSendAudio=false\n"
            + "customDiscDropsEnabled=true\n"
            + "customDiscBaseDropChance=0.03\n"
            + "customDiscRequireTrackDropEnabled=true\n"
            + "customDiscRespectTrackDropWeight=true\n";
    }

    /**
     * Builds a JSON array from DEFAULT_ALLOWED_BLOCKS, one quoted id per line with two spaces of
     * indent.
     */
    private String defaultAllowedBlocksJson() {
        StringBuilder out = new StringBuilder();
        out.append("[\n");
        for (int i = 0; i < DEFAULT_ALLOWED_BLOCKS.length; i++) {
            out.append("  \"").append(DEFAULT_ALLOWED_BLOCKS[i]).append("\"");
            // A comma follows every entry except the last, so the output stays valid JSON: with
            // three ids, only the first two get commas.
            if (i + 1 < DEFAULT_ALLOWED_BLOCKS.length) {
                out.append(',');
            }
            out.append('\n');
        }
        out.append("]\n");
        return out.toString();
    }

    /**
     * Template with one placeholder in each array; loadUuidArray skips it, so until real UUIDs
     * replace it nobody is a builder or admin.
     */
    private String defaultPermissionsJson() {
        return "{\n"
                + "  \"builders\": [\n"
                + "    \"PLAYER_UUID_HERE\"\n"
                + "  ],\n"
                + "  \"admins\": [\n"
                + "    \"PLAYER_UUID_HERE\"\n"
                + "  ]\n"
                + "}\n";
    }

    /**
     * Describes one structure as JSON: an anchor point and bounding box, lists of named regions,
     * protected regions and allowed changes, stage entries with file paths, and notes.
     * ensureDefaults writes it into structureDir only when that file is missing; nothing in this
     * class reads it back.
     */
    private String defaultClockTowerStructureJson() {
        return "{\n"
                + "  \"version\": 1,\n"
                + "  \"id\": \"clocktower\",\n"
                + "  \"name\": \"Neoriris Clock Tower\",\n"
                + "  \"role\": \"central archive structure and BrisaLio axis mundi\",\n"
                + "  \"dimension\": 0,\n"
                + "  \"anchor\": { \"x\": 147, \"y\": 92, \"z\": 214 },\n"
                + "  \"bounds\": { \"minX\": 109, \"minY\": 58, \"minZ\": 165, \"maxX\": 170, \"maxY\": 128, \"maxZ\": 252 },\n"
                + "  \"importantRegions\": [\n"
                + "    { \"id\": \"clock_face\", \"label\": \"clock face\", \"notes\": \"seven-segment display surface and visible tower output\" },\n"
                + "    { \"id\": \"redstone_core\", \"label\": \"redstone core\", \"notes\": \"original timing and segment-control mechanisms\" },\n"
                + "    { \"id\": \"entry_chamber\", \"label\": \"entry chamber\", \"notes\": \"primary player access and lore handoff area\" },\n"
                + "    { \"id\": \"upper_observation_deck\", \"label\": \"upper observation deck\", \"notes\": \"sky-facing vantage and future Sol observation node\" },\n"
                + "    { \"id\": \"maintenance_tunnels\", \"label\": \"maintenance tunnels\", \"notes\": \"service paths around timing and display wiring\" },\n"
                + "    { \"id\": \"sol_interface_point\", \"label\": \"Sol interface point\", \"notes\": \"preferred anchor for Sol terminals, consoles, and diagnostics\" }\n"
                + "  ],\n"
                + "  \"protectedRegions\": [\n"
                + "    \"original redstone\",\n"
                + "    \"lore chest access route\",\n"
                + "    \"segment display face\",\n"
                + "    \"player containers and written books\",\n"
                + "    \"tower core timing path\"\n"
                + "  ],\n"
                + "  \"allowedMutations\": [\n"
                + "    \"temporary scaffolding\",\n"
                + "    \"external shrine additions\",\n"
                + "    \"diagnostic lamps\",\n"
                + "    \"non-destructive overlays\",\n"
                + "    \"temporary schematic previews with undo snapshots\"\n"
                + "  ],\n"
                + "  \"stages\": [\n"
                + "    { \"id\": \"original_20260629\", \"label\": \"earliest recovered tower\", \"path\": \"/home/player/minecraft-neoriris-recovery/exports/backups/neoriris-clock-tower.original-20260629.schematic\", \"notes\": \"baseline recovered state\" },\n"
                + "    { \"id\": \"archive_export\", \"label\": \"archive export\", \"path\": \"/home/player/minecraft-neoriris-recovery/exports/neoriris-clock-tower.schematic\", \"notes\": \"canonical export mirror of the recovered baseline\" },\n"
                + "    { \"id\": \"segment_lab_20260704_072308\", \"label\": \"segment lab snapshot\", \"path\": \"/home/player/minecraft-neoriris-recovery/exports/snapshots/neoriris-clock-tower-current-1122-lab-20260704-072308.schematic\", \"notes\": \"early 1.12.2 lab stage\" },\n"
                + "    { \"id\": \"segment_lab_20260704_182956\", \"label\": \"segment lab later snapshot\", \"path\": \"/home/player/minecraft-neoriris-recovery/exports/snapshots/neoriris-clock-tower-current-1122-lab-20260704-182956.schematic\", \"notes\": \"later 1.12.2 lab stage\" },\n"
                + "    { \"id\": \"vanilla_rotor_20260706\", \"label\": \"vanilla rotor recovery\", \"path\": \"/home/player/minecraft-neoriris-recovery/exports/snapshots/neoriris-clock-tower-current-1122-lab-vanilla-rotor-20260706-033045.schematic\", \"notes\": \"rotor-focused recovery snapshot\" },\n"
                + "    { \"id\": \"vanilla_static_20260706\", \"label\": \"vanilla static recovery\", \"path\": \"/home/player/minecraft-neoriris-recovery/exports/snapshots/neoriris-clock-tower-current-1122-lab-vanilla-static-20260706-033139.schematic\", \"notes\": \"static display recovery snapshot\" }\n"
                + "  ],\n"
                + "  \"loreNotes\": [\n"
                + "    \"The Clock Tower is a schematic lineage, not a single schematic.\",\n"
                + "    \"Future Sol build actions must compare against protected regions before mutating this structure.\",\n"
                + "    \"Read-only lineage commands are safe; restore and mutation require a block diff compiler and explicit operator approval.\"\n"
                + "  ]\n"
                + "}\n";
    }
}
