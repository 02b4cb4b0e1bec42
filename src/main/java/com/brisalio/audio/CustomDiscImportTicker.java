/*
 * Counts server ticks and, while both importer switches are on, calls the shared catalog's
 * scanInbox once per configured interval. Of the messages that come back, only those starting with
 * "Imported " are sent to every online op. The counter belongs to this instance and goes back to
 * zero after each scan and on every tick while a switch is off, so turning the watcher back on
 * waits a full interval.
 */
package com.brisalio.audio;

import com.brisalio.BrisaLioMod;
import com.brisalio.SolConfig;
import com.brisalio.util.PermissionUtil;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.TextComponentString;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

/** Runtime inbox watcher: scans custom_discs/inbox every customDiscScanIntervalSeconds and tells ops what it imported. */
public class CustomDiscImportTicker {
    private int ticks;

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Nothing runs until the mod has set both the catalog and the config, so early ticks are
        // ignored.
        if (event.phase != TickEvent.Phase.END || BrisaLioMod.customDiscCatalog == null || BrisaLioMod.config == null) {
            return;
        }
        SolConfig config = BrisaLioMod.config;
        if (!config.customDiscImporterEnabled || !config.customDiscRuntimeWatcherEnabled) {
            ticks = 0;
            return;
        }
        // The interval is in seconds at 20 ticks each, so with 5 the scan runs on the 100th tick.
        // An interval of 0 or less lets the test fail on the first tick, so the inbox is scanned
        // every tick.
        if (++ticks < config.customDiscScanIntervalSeconds * 20) {
            return;
        }
        ticks = 0;
        MinecraftServer server = FMLCommonHandler.instance().getMinecraftServerInstance();
        // scanInbox still runs when no server instance is available; only the messages are
        // dropped.
        for (String message : BrisaLioMod.customDiscCatalog.scanInbox()) {
            // Refusals stay in the log (and in /brisalio discs scan) instead of repeating every interval.
            if (server == null || !message.startsWith("Imported ")) {
                continue;
            }
            for (EntityPlayerMP player : server.func_184103_al().func_181057_v()) {
                if (PermissionUtil.isOp(player)) {
                    player.func_145747_a(new TextComponentString("[BrisaLio discs] " + message));
                }
            }
        }
    }
}
