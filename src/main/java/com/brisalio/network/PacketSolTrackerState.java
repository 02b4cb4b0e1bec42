/*
 * Sends the server's view of a player's orb (position, motion, mode and two flags) to that
 * player's client, where the handler forwards every field to BrisaLioMod.proxy. An active flag
 * leads the message, and when it is false nothing else is written or read. That empty form is what
 * cleared() produces to tell the client the tracker is empty.
 */
package com.brisalio.network;

import com.brisalio.BrisaLioMod;
import com.brisalio.entity.EntitySolOrb;

import io.netty.buffer.ByteBuf;

import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

public class PacketSolTrackerState implements IMessage {
    private boolean active;
    private int entityId;
    private int dimension;
    private double x;
    private double y;
    private double z;
    private double motionX;
    private double motionY;
    private double motionZ;
    private int modeOrdinal;
    private boolean daemonOnline;
    private boolean awarenessProjectionEnabled;

    public PacketSolTrackerState() {}

    public PacketSolTrackerState(EntitySolOrb orb) {
        // A null orb, or one flagged by field_70128_L, yields an inactive message with every other
        // field left at its default.
        this.active = orb != null && !orb.field_70128_L;
        if (!this.active) {
            return;
        }
        this.entityId = orb.func_145782_y();
        this.dimension = orb.field_71093_bK;
        this.x = orb.field_70165_t;
        this.y = orb.field_70163_u;
        this.z = orb.field_70161_v;
        this.motionX = orb.field_70159_w;
        this.motionY = orb.field_70181_x;
        this.motionZ = orb.field_70179_y;
        // Only the ordinal is sent, so reordering the enum behind getSolMode changes the number a
        // mode is sent as.
        this.modeOrdinal = orb.getSolMode().ordinal();
        this.daemonOnline = orb.isDaemonOnline();
        this.awarenessProjectionEnabled = orb.isAwarenessProjectionEnabled();
    }

    public static PacketSolTrackerState cleared() {
        return new PacketSolTrackerState();
    }

    /**
     * Must mirror toBytes exactly. An active message is 63 bytes (1 + 4 + 4 + 6 × 8 + 4 + 1 + 1),
     * and an inactive one is a single byte.
     */
    public void fromBytes(ByteBuf buf) {
        this.active = buf.readBoolean();
        if (!this.active) {
            return;
        }
        this.entityId = buf.readInt();
        this.dimension = buf.readInt();
        this.x = buf.readDouble();
        this.y = buf.readDouble();
        this.z = buf.readDouble();
        this.motionX = buf.readDouble();
        this.motionY = buf.readDouble();
        this.motionZ = buf.readDouble();
        this.modeOrdinal = buf.readInt();
        this.daemonOnline = buf.readBoolean();
        this.awarenessProjectionEnabled = buf.readBoolean();
    }

    public void toBytes(ByteBuf buf) {
        buf.writeBoolean(this.active);
        if (!this.active) {
            return;
        }
        buf.writeInt(this.entityId);
        buf.writeInt(this.dimension);
        buf.writeDouble(this.x);
        buf.writeDouble(this.y);
        buf.writeDouble(this.z);
        buf.writeDouble(this.motionX);
        buf.writeDouble(this.motionY);
        buf.writeDouble(this.motionZ);
        buf.writeInt(this.modeOrdinal);
        buf.writeBoolean(this.daemonOnline);
        buf.writeBoolean(this.awarenessProjectionEnabled);
    }

    public static class Handler implements IMessageHandler<PacketSolTrackerState, IMessage> {
        @Override
        public IMessage onMessage(PacketSolTrackerState message, MessageContext ctx) {
            // There is no Runnable deferral here. All twelve values go straight to
            // handleSolTrackerState, including the inactive case, which carries zeros and false.
            BrisaLioMod.proxy.handleSolTrackerState(
                    message.active,
                    message.entityId,
                    message.dimension,
                    message.x,
                    message.y,
                    message.z,
                    message.motionX,
                    message.motionY,
                    message.motionZ,
                    message.modeOrdinal,
                    message.daemonOnline,
                    message.awarenessProjectionEnabled
            );
            return null;
        }
    }
}
