/*
 * Holds the latest synced tracker snapshot for client rendering in one static reference, which
 * update replaces and clear empties. Readers go through current, which hides snapshots older than
 * 15 seconds without clearing them. A Snapshot then reports freshness, mode and a render position.
 * The position comes from the live orb entity when it is in the same dimension, and otherwise is
 * extrapolated from the synced coordinates and motion.
 */
package com.brisalio.client.render;

import com.brisalio.entity.EntitySolOrb;
import com.brisalio.entity.SolMode;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.Entity;
import net.minecraft.world.World;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/** Visual tracker attachment state received through sync updates. */
@SideOnly(Side.CLIENT)
public final class SolTrackerClientState {
    private static final long ATTACHMENT_TIMEOUT_MS = 15_000L;
    private static final long FRESH_SIGNAL_MS = 1_500L;

    /**
     * Snapshots are immutable, so replacing this reference swaps all of their fields together.
     */
    private static Snapshot current;

    private SolTrackerClientState() {
    }

    public static void update(boolean present, int entityId, int dimension,
            double x, double y, double z, double motionX, double motionY, double motionZ,
            int modeOrdinal, boolean daemonOnline, boolean awarenessProjectionEnabled) {
        // An absent update drops the snapshot at once instead of waiting for the timeout.
        if (!present) {
            clear();
            return;
        }
        // receivedAtMs uses the same clock that ageMs reads, so age counts from arrival on this
        // client.
        current = new Snapshot(entityId, dimension, x, y, z, motionX, motionY, motionZ,
                modeOrdinal, daemonOnline, awarenessProjectionEnabled, Minecraft.func_71386_F());
    }

    public static Snapshot current() {
        // The field is read once into a local so the age check and the return use the same
        // snapshot. Stale snapshots return null but stay stored until update or clear replaces
        // them.
        Snapshot snapshot = current;
        return snapshot != null && snapshot.isAttached() ? snapshot : null;
    }

    public static void clear() {
        current = null;
    }

    public static final class Snapshot {
        public final int entityId;
        public final int dimension;
        public final double x;
        public final double y;
        public final double z;
        public final double motionX;
        public final double motionY;
        public final double motionZ;
        public final int modeOrdinal;
        public final boolean daemonOnline;
        public final boolean awarenessProjectionEnabled;
        public final long receivedAtMs;

        private Snapshot(int entityId, int dimension, double x, double y, double z,
                double motionX, double motionY, double motionZ, int modeOrdinal,
                boolean daemonOnline, boolean awarenessProjectionEnabled, long receivedAtMs) {
            this.entityId = entityId;
            this.dimension = dimension;
            this.x = x;
            this.y = y;
            this.z = z;
            this.motionX = motionX;
            this.motionY = motionY;
            this.motionZ = motionZ;
            this.modeOrdinal = modeOrdinal;
            this.daemonOnline = daemonOnline;
            this.awarenessProjectionEnabled = awarenessProjectionEnabled;
            this.receivedAtMs = receivedAtMs;
        }

        public boolean isAttached() {
            return ageMs() <= ATTACHMENT_TIMEOUT_MS;
        }

        public boolean isFresh() {
            return ageMs() <= FRESH_SIGNAL_MS;
        }

        public long ageMs() {
            // Clamped at zero so a clock reading earlier than receivedAtMs never gives a negative
            // age.
            return Math.max(0L, Minecraft.func_71386_F() - receivedAtMs);
        }

        public SolMode mode() {
            SolMode[] values = SolMode.values();
            // Out-of-range ordinals, such as -1 or one past the last constant, map to ERROR_STATIC
            // instead of throwing.
            return modeOrdinal >= 0 && modeOrdinal < values.length ? values[modeOrdinal] : SolMode.ERROR_STATIC;
        }

        public Position position(World world, float partialTicks) {
            // The live entity path applies only when the given world is in the snapshot's
            // dimension and the id resolves to an EntitySolOrb not flagged by field_70128_L. Each
            // axis blends its two stored coordinates by partialTicks: 10 and 12 at 0.25 give 10.5.
            if (world != null && world.field_73011_w.getDimension() == dimension) {
                Entity entity = world.func_73045_a(entityId);
                if (entity instanceof EntitySolOrb && !entity.field_70128_L) {
                    return new Position(
                            entity.field_70142_S + (entity.field_70165_t - entity.field_70142_S) * partialTicks,
                            entity.field_70137_T + (entity.field_70163_u - entity.field_70137_T) * partialTicks,
                            entity.field_70136_U + (entity.field_70161_v - entity.field_70136_U) * partialTicks);
                }
            }

            // Extrapolate from the last synced motion, capped at five ticks.
            double forwardTicks = Math.min(5.0D, ageMs() / 50.0D);
            // One tick is 50 ms, so a snapshot 120 ms old gives 2.4 ticks, and x 10 with motionX
            // 0.5 becomes 11.2. At 400 ms the cap holds the extrapolation at 5 ticks.
            return new Position(x + motionX * forwardTicks,
                    y + motionY * forwardTicks,
                    z + motionZ * forwardTicks);
        }
    }

    public static final class Position {
        public final double x;
        public final double y;
        public final double z;

        private Position(double x, double y, double z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }
}
