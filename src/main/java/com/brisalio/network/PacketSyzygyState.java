/*
 * Broadcasts a console's visualizer state from server to nearby clients: position, dimension,
 * whether it is playing, a target ordinal and five float levels. The handler forwards the values
 * unchanged to BrisaLioMod.proxy.handleSyzygyState. The message is always 37 bytes: one long, two
 * ints, one boolean and five floats.
 */
package com.brisalio.network;

import com.brisalio.BrisaLioMod;

import io.netty.buffer.ByteBuf;

import net.minecraft.util.math.BlockPos;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

public class PacketSyzygyState implements IMessage {
    private BlockPos pos = BlockPos.field_177992_a;
    private int dimension;
    private boolean playing;
    private int targetOrdinal;
    private float amplitude;
    private float beat;
    private float bass;
    private float mids;
    private float treble;

    public PacketSyzygyState() {}

    public PacketSyzygyState(
            BlockPos pos,
            int dimension,
            boolean playing,
            int targetOrdinal,
            float amplitude,
            float beat,
            float bass,
            float mids,
            float treble
    ) {
        // Only the position is guarded against null. The numeric values are stored as given, and
        // the float levels are not clamped.
        this.pos = pos == null ? BlockPos.field_177992_a : pos;
        this.dimension = dimension;
        this.playing = playing;
        this.targetOrdinal = targetOrdinal;
        this.amplitude = amplitude;
        this.beat = beat;
        this.bass = bass;
        this.mids = mids;
        this.treble = treble;
    }

    /**
     * Fields are read in exactly the order toBytes writes them, so adding a field means changing
     * both methods together.
     */
    public void fromBytes(ByteBuf buf) {
        this.pos = BlockPos.func_177969_a(buf.readLong());
        this.dimension = buf.readInt();
        this.playing = buf.readBoolean();
        this.targetOrdinal = buf.readInt();
        this.amplitude = buf.readFloat();
        this.beat = buf.readFloat();
        this.bass = buf.readFloat();
        this.mids = buf.readFloat();
        this.treble = buf.readFloat();
    }

    public void toBytes(ByteBuf buf) {
        buf.writeLong(this.pos.func_177986_g());
        buf.writeInt(this.dimension);
        buf.writeBoolean(this.playing);
        buf.writeInt(this.targetOrdinal);
        buf.writeFloat(this.amplitude);
        buf.writeFloat(this.beat);
        buf.writeFloat(this.bass);
        buf.writeFloat(this.mids);
        buf.writeFloat(this.treble);
    }

    public static class Handler implements IMessageHandler<PacketSyzygyState, IMessage> {
        @Override
        public IMessage onMessage(PacketSyzygyState message, MessageContext ctx) {
            // This runs directly in onMessage with no Runnable deferral. The position is passed on
            // as read and is not checked against any world.
            BrisaLioMod.proxy.handleSyzygyState(
                    message.pos,
                    message.dimension,
                    message.playing,
                    message.targetOrdinal,
                    message.amplitude,
                    message.beat,
                    message.bass,
                    message.mids,
                    message.treble
            );
            return null;
        }
    }
}
