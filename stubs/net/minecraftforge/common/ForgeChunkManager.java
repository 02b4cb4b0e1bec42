// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.util.math.ChunkPos;
import net.minecraft.world.World;

public class ForgeChunkManager {
    private static final Map<Object, LoadingCallback> CALLBACKS = new IdentityHashMap<Object, LoadingCallback>();
    private static final Map<World, List<Ticket>> TICKETS = new IdentityHashMap<World, List<Ticket>>();

    public static synchronized void setForcedChunkLoadingCallback(Object mod, LoadingCallback callback) {
        CALLBACKS.put(mod, callback);
    }

    // Null when the mod set no loading callback.
    public static synchronized Ticket requestTicket(Object mod, World world, Type type) {
        if (!CALLBACKS.containsKey(mod)) {
            return null;
        }
        Ticket ticket = new Ticket(world);
        List<Ticket> tickets = TICKETS.get(world);
        if (tickets == null) {
            tickets = new ArrayList<Ticket>();
            TICKETS.put(world, tickets);
        }
        tickets.add(ticket);
        return ticket;
    }

    // The ticket's chunks are no longer forced.
    public static synchronized void releaseTicket(Ticket ticket) {
        if (ticket != null && TICKETS.containsKey(ticket.world)) {
            TICKETS.get(ticket.world).remove(ticket);
        }
    }

    // Forcing past the ticket's depth drops its oldest forced chunk.
    public static synchronized void forceChunk(Ticket ticket, ChunkPos chunk) {
        if (ticket == null || chunk == null) {
            return;
        }
        ticket.chunks.remove(chunk);
        ticket.chunks.add(chunk);
        while (ticket.chunks.size() > ticket.chunkListDepth) {
            ticket.chunks.remove(ticket.chunks.iterator().next());
        }
    }

    // Every chunk some ticket keeps forced in this world, for the launcher.
    public static synchronized Set<ChunkPos> getForcedChunks(World world) {
        Set<ChunkPos> out = new LinkedHashSet<ChunkPos>();
        List<Ticket> tickets = TICKETS.get(world);
        if (tickets != null) {
            for (Ticket ticket : tickets) {
                out.addAll(ticket.chunks);
            }
        }
        return out;
    }

    // Drops the tickets of an unloaded world, for the launcher.
    public static class Ticket {
        public final World world;
        private final LinkedHashSet<ChunkPos> chunks = new LinkedHashSet<ChunkPos>();
        /**
         * Unbounded until set; Forge starts a ticket at its mod's configured limit.
         */
        private int chunkListDepth = Integer.MAX_VALUE;

        Ticket(World world) {
            this.world = world;
        }

        /**
         * Any depth is kept, negatives as 0; Forge refuses one above its limit.
         */
        public void setChunkListDepth(int depth) {
            chunkListDepth = Math.max(0, depth);
        }
    }

    public static enum Type {
        NORMAL,
        ENTITY
    }

    public static interface LoadingCallback {
        void ticketsLoaded(List<Ticket> tickets, World world);
    }
}
