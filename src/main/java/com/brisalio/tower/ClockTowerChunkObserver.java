/*
 * Keeps a configured rectangle of chunks force-loaded in one configured dimension through a Forge
 * chunk-loading ticket. init must run first so Forge has a loading callback for this mod. After
 * that, ticketsLoaded reuses a restored ticket, and onWorldLoad requests a fresh one only when no
 * ticket is held for that world. Both routes, and reload, end in forceConfiguredChunks, the only
 * place the ticket field receives a ticket; onWorldUnload clears it so a later load starts over.
 */
package com.brisalio.tower;

import com.brisalio.BrisaLioMod;

import java.util.List;

import net.minecraft.util.math.ChunkPos;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.ForgeChunkManager;
import net.minecraftforge.event.world.WorldEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

public class ClockTowerChunkObserver implements ForgeChunkManager.LoadingCallback {
    /**
     * The ticket now forcing chunks, or null before forcing succeeds and after its world unloads;
     * reload re-forces chunks in its world.
     */
    private ForgeChunkManager.Ticket ticket;

    public void init() {
        ForgeChunkManager.setForcedChunkLoadingCallback(BrisaLioMod.instance, this);
    }

    @SubscribeEvent
    public void onWorldLoad(WorldEvent.Load event) {
        World world = event.getWorld();
        if (!(world instanceof WorldServer)) {
            return;
        }
        if (world.field_73011_w.getDimension() != BrisaLioMod.config.clockTowerChunkObserverDimension) {
            return;
        }
        // A ticket already held for this world (restored or requested) is reused, not doubled.
        if (!BrisaLioMod.config.clockTowerChunkObserverEnabled || (ticket != null && ticket.world == world)) {
            return;
        }

        // A null ticket from requestTicket makes forceConfiguredChunks return without forcing
        // anything.
        ForgeChunkManager.Ticket newTicket = ForgeChunkManager.requestTicket(BrisaLioMod.instance, world, ForgeChunkManager.Type.NORMAL);
        forceConfiguredChunks(world, newTicket);
    }

    @SubscribeEvent
    public void onWorldUnload(WorldEvent.Unload event) {
        if (ticket != null && event.getWorld() == ticket.world) {
            ticket = null;
        }
    }

    @Override
    public void ticketsLoaded(List<ForgeChunkManager.Ticket> tickets, World world) {
        // Only the first restored ticket is used, and none while forcing is off: the others are released.
        for (int i = BrisaLioMod.config.clockTowerChunkObserverEnabled ? 1 : 0; i < tickets.size(); i++) {
            ForgeChunkManager.releaseTicket(tickets.get(i));
        }
        // When forcing is off, the loop above has released every ticket including index 0, and
        // forceConfiguredChunks returns at once for it.
        if (!tickets.isEmpty()) {
            forceConfiguredChunks(world, tickets.get(0));
        }
    }

    /**
     * Re-applies the current config to the held ticket's world; with no ticket held nothing
     * happens, so this cannot start forcing by itself.
     */
    public void reload() {
        if (ticket != null) {
            forceConfiguredChunks(ticket.world, ticket);
        }
    }

    private void forceConfiguredChunks(World world, ForgeChunkManager.Ticket chunkTicket) {
        if (!BrisaLioMod.config.clockTowerChunkObserverEnabled || chunkTicket == null) {
            return;
        }
        // Rechecked because restored tickets and reload can carry a world from another dimension,
        // for example after the configured dimension changes.
        if (world.field_73011_w.getDimension() != BrisaLioMod.config.clockTowerChunkObserverDimension) {
            return;
        }

        int chunkCount = chunkCount();
        // The depth is set to the whole rectangle so the ticket can hold every chunk forced below,
        // since Forge drops the oldest forced chunk once the list exceeds the depth.
        chunkTicket.setChunkListDepth(chunkCount);
        for (int chunkX = BrisaLioMod.config.clockTowerChunkMinX; chunkX <= BrisaLioMod.config.clockTowerChunkMaxX; chunkX++) {
            for (int chunkZ = BrisaLioMod.config.clockTowerChunkMinZ; chunkZ <= BrisaLioMod.config.clockTowerChunkMaxZ; chunkZ++) {
                ForgeChunkManager.forceChunk(chunkTicket, new ChunkPos(chunkX, chunkZ));
            }
        }

        ticket = chunkTicket;
        BrisaLioMod.logger.info(
            "Clock tower chunk observer forced {} chunks in dimension {}: x {}..{}, z {}..{}",
            chunkCount,
            BrisaLioMod.config.clockTowerChunkObserverDimension,
            BrisaLioMod.config.clockTowerChunkMinX,
            BrisaLioMod.config.clockTowerChunkMaxX,
            BrisaLioMod.config.clockTowerChunkMinZ,
            BrisaLioMod.config.clockTowerChunkMaxZ);
    }

    /**
     * Both bounds are inclusive: x 0..2 and z -1..1 give 3 * 3 = 9 chunks.
     */
    private int chunkCount() {
        return (BrisaLioMod.config.clockTowerChunkMaxX - BrisaLioMod.config.clockTowerChunkMinX + 1)
            * (BrisaLioMod.config.clockTowerChunkMaxZ - BrisaLioMod.config.clockTowerChunkMinZ + 1);
    }
}
