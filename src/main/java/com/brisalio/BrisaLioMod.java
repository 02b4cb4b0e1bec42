/*
 * Forge entry point that builds the mod's shared services and wires them into the game. preInit
 * registers content, loads the config, and builds services in dependency order: blueprintLoader
 * feeds structureBuilder, which feeds behaviorQueue. It then subscribes the handlers to the event
 * buses and calls the proxy last. serverStarting registers five commands, serverStarted hands
 * three more to the command manager, and postInit attaches creative tabs. All services live in
 * static fields shared across the mod, and reload() refreshes most of them in place instead of
 * rebuilding them, so the registered event subscribers stay the same objects.
 */
package com.brisalio;

import com.brisalio.advancement.SolAdvancementHandler;
import com.brisalio.archive.SolArchive;
import com.brisalio.audio.CustomDiscCatalog;
import com.brisalio.audio.CustomDiscImportTicker;
import com.brisalio.autonomy.SolAutonomyController;
import com.brisalio.block.SolBlocks;
import com.brisalio.command.CommandSol;
import com.brisalio.command.CommandBrisaLio;
import com.brisalio.command.CommandSolMode;
import com.brisalio.command.CommandSolTime;
import com.brisalio.command.CommandSolWeather;
import com.brisalio.daemon.SolChatHandler;
import com.brisalio.daemon.SolDaemonClient;
import com.brisalio.entity.EntitySolOrb;
import com.brisalio.entity.SolCarryPlacementHandler;
import com.brisalio.entity.SolCombatHandler;
import com.brisalio.inventory.SolGuiHandler;
import com.brisalio.item.SolItems;
import com.brisalio.item.SolPortalIntegration;
import com.brisalio.lore.SolLoreJoinMessageHandler;
import com.brisalio.network.SolNetwork;
import com.brisalio.proxy.CommonProxy;
import com.brisalio.sound.SolSounds;
import com.brisalio.structure.SolBehaviorQueue;
import com.brisalio.structure.SolBlueprintLoader;
import com.brisalio.structure.SolStructureBuilder;
import com.brisalio.structure.SolStructureMemoryRegistry;
import com.brisalio.syzygy.SyzygyNoteBlockHandler;
import com.brisalio.tower.ClockTowerChunkObserver;
import com.brisalio.tower.ClockTowerPulseProbe;
import com.brisalio.tower.ClockTowerTemporaryFaceController;
import com.brisalio.tower.ClockTowerTimingController;

import net.minecraft.command.CommandHandler;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.SidedProxy;
import net.minecraftforge.fml.common.event.FMLPostInitializationEvent;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.common.event.FMLServerStartedEvent;
import net.minecraftforge.fml.common.event.FMLServerStartingEvent;
import net.minecraftforge.fml.common.network.NetworkRegistry;
import net.minecraftforge.fml.common.registry.EntityRegistry;

import org.apache.logging.log4j.Logger;

/**
 * acceptableRemoteVersions "*" makes Forge accept a remote side with any version of this mod, or
 * without it.
 */
@Mod(modid = BrisaLioMod.MODID, name = BrisaLioMod.NAME, version = BrisaLioMod.VERSION, acceptableRemoteVersions = "*")
public class BrisaLioMod {

    public static final String MODID = "brisalio";
    public static final String NAME = "BrisaLio";
    public static final String VERSION = "0.4.3";
    public static final int GUI_SOL_ORB = 1;

    /**
     * Forge injects the loaded mod object here, and registerGuiHandler below needs it.
     */
    @Mod.Instance(MODID)
    public static BrisaLioMod instance;

    /**
     * Forge fills this at load with the client or server class named here, depending on the
     * physical side.
     */
    @SidedProxy(
            clientSide = "com.brisalio.proxy.ClientProxy",
            serverSide = "com.brisalio.proxy.CommonProxy"
    )
    public static CommonProxy proxy;

    /**
     * Each of these static fields is null until preInit assigns it, so nothing may use them
     * earlier.
     */
    public static Logger logger;
    public static SolConfig config;
    public static SolArchive archive;
    public static SolDaemonClient daemonClient;
    public static SolChatHandler chatHandler;
    public static SolBlueprintLoader blueprintLoader;
    public static SolStructureMemoryRegistry structureMemory;
    public static SolStructureBuilder structureBuilder;
    public static SolAutonomyController autonomyController;
    public static SolBehaviorQueue behaviorQueue;
    public static SolCombatHandler combatHandler;
    public static SolCarryPlacementHandler carryPlacementHandler;
    public static ClockTowerChunkObserver clockTowerChunkObserver;
    public static ClockTowerPulseProbe clockTowerPulseProbe;
    public static ClockTowerTemporaryFaceController clockTowerTemporaryFaceController;
    public static ClockTowerTimingController clockTowerTimingController;
    public static SolLoreJoinMessageHandler loreJoinMessageHandler;
    public static CustomDiscCatalog customDiscCatalog;
    public static CustomDiscImportTicker customDiscImportTicker;
    public static SyzygyNoteBlockHandler syzygyNoteBlockHandler;
    public static SolAdvancementHandler advancementHandler;

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        // The logger is assigned first because the info call at the end of preInit goes through
        // it.
        logger = event.getModLog();
        SolBlocks.init();
        SolSounds.init();
        SolItems.init();
        SolNetwork.init();

        // The config must be loaded before the following constructors, which take config or
        // config.solDir.
        config = new SolConfig(event.getModConfigurationDirectory());
        config.load();
        archive = new SolArchive(config.solDir);
        archive.init();
        customDiscCatalog = new CustomDiscCatalog(config.solDir);
        customDiscCatalog.init();
        // The order is required: structureBuilder takes this loader, and behaviorQueue takes
        // structureBuilder.
        blueprintLoader = new SolBlueprintLoader(config);
        blueprintLoader.loadAll();
        structureMemory = new SolStructureMemoryRegistry(config);
        structureMemory.loadAll();
        structureBuilder = new SolStructureBuilder(config, blueprintLoader);
        autonomyController = new SolAutonomyController(config);
        behaviorQueue = new SolBehaviorQueue(structureBuilder);
        combatHandler = new SolCombatHandler();
        carryPlacementHandler = new SolCarryPlacementHandler();
        clockTowerChunkObserver = new ClockTowerChunkObserver();
        // The chunk observer is the only clock tower object given an explicit init call here.
        clockTowerChunkObserver.init();
        clockTowerPulseProbe = new ClockTowerPulseProbe();
        clockTowerTemporaryFaceController = new ClockTowerTemporaryFaceController();
        clockTowerTimingController = new ClockTowerTimingController();
        loreJoinMessageHandler = new SolLoreJoinMessageHandler();
        customDiscImportTicker = new CustomDiscImportTicker();
        syzygyNoteBlockHandler = new SyzygyNoteBlockHandler();
        advancementHandler = new SolAdvancementHandler();

        // The daemon client is built once; reload pushes new settings into it through updateConfig
        // rather than replacing it.
        daemonClient = new SolDaemonClient(config);
        chatHandler = new SolChatHandler();

        // Registers network id 1 with a tracking range of 80, an update frequency of 3, and
        // velocity updates enabled.
        EntityRegistry.registerModEntity(
                new ResourceLocation(MODID, "sol_orb"), EntitySolOrb.class, "sol_orb", 1, this, 80, 3, true);

        // Each handler is registered as an instance, so reload must mutate these same objects for
        // changes to reach the bus.
        MinecraftForge.EVENT_BUS.register(behaviorQueue);
        MinecraftForge.EVENT_BUS.register(combatHandler);
        MinecraftForge.EVENT_BUS.register(carryPlacementHandler);
        MinecraftForge.EVENT_BUS.register(clockTowerChunkObserver);
        MinecraftForge.EVENT_BUS.register(clockTowerPulseProbe);
        MinecraftForge.EVENT_BUS.register(clockTowerTemporaryFaceController);
        MinecraftForge.EVENT_BUS.register(clockTowerTimingController);
        MinecraftForge.EVENT_BUS.register(customDiscImportTicker);
        MinecraftForge.EVENT_BUS.register(syzygyNoteBlockHandler);
        MinecraftForge.EVENT_BUS.register(chatHandler);
        MinecraftForge.EVENT_BUS.register(advancementHandler);
        // The lore join handler goes on the FML bus instead of MinecraftForge.EVENT_BUS.
        FMLCommonHandler.instance().bus().register(loreJoinMessageHandler);
        // This relies on the instance field injected by Forge.
        NetworkRegistry.INSTANCE.registerGuiHandler(instance, new SolGuiHandler());

        // The proxy runs after every shared field is assigned and registered.
        proxy.preInit();

        logger.info("BrisaLio initialized with daemon URL {}", config.daemonUrl);
    }

    @Mod.EventHandler
    public void serverStarting(FMLServerStartingEvent event) {
        // New command objects are created on every server start.
        event.registerServerCommand(new CommandSol());
        event.registerServerCommand(new CommandBrisaLio());
        event.registerServerCommand(new CommandSolWeather());
        event.registerServerCommand(new CommandSolTime());
        event.registerServerCommand(new CommandSolMode());
    }

    @Mod.EventHandler
    public void serverStarted(FMLServerStartedEvent event) {
        // The server can be null here, and that case falls through to the warning branch.
        MinecraftServer server = FMLCommonHandler.instance().getMinecraftServerInstance();
        // The cast is only done when the command manager really is a CommandHandler; otherwise no
        // aliases are installed.
        if (server != null && server.func_71187_D() instanceof CommandHandler) {
            CommandHandler commandManager = (CommandHandler) server.func_71187_D();
            // These commands are built with the names weather, time and gamemode, and are handed
            // over after serverStarting has already run.
            commandManager.func_71560_a(new CommandSolWeather("weather"));
            commandManager.func_71560_a(new CommandSolTime("time"));
            commandManager.func_71560_a(new CommandSolMode("gamemode"));
            logger.info("BrisaLio installed late aliases for /weather, /time, and /gamemode.");
        } else {
            logger.warn("BrisaLio could not install late world command aliases.");
        }
    }

    @Mod.EventHandler
    public void postInit(FMLPostInitializationEvent event) {
        SolPortalIntegration.attachCreativeTabs();
    }

    /**
     * Refreshes loaded state without recreating objects or re-registering handlers. config.load
     * runs first because autonomyController.reload and daemonClient.updateConfig receive that same
     * config object. The temporary face controller is cleared rather than reloaded.
     */
    public static void reload() {
        config.load();
        archive.init();
        customDiscCatalog.init();
        blueprintLoader.loadAll();
        structureMemory.loadAll();
        autonomyController.reload(config);
        daemonClient.updateConfig(config);
        clockTowerChunkObserver.reload();
        clockTowerTemporaryFaceController.clear();
        clockTowerTimingController.reload();
        logger.info("BrisaLio config and blueprints reloaded");
    }
}
