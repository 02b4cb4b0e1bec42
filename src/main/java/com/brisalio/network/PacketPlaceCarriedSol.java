/*
 * Asks the server to have the sender's orb put down what it carries at its current position. The
 * message has no payload, so fromBytes and toBytes do nothing.
 */
package com.brisalio.network;

import com.brisalio.entity.EntitySolOrb;
import com.brisalio.util.SolOrbUtil;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

public class PacketPlaceCarriedSol implements IMessage {
    public PacketPlaceCarriedSol() {}

    public void fromBytes(ByteBuf buf) {}

    public void toBytes(ByteBuf buf) {}

    public static class Handler implements IMessageHandler<PacketPlaceCarriedSol, IMessage> {
        @Override
        public IMessage onMessage(PacketPlaceCarriedSol message, MessageContext ctx) {
            EntityPlayerMP player = ctx.getServerHandler().field_147369_b;
            // On the server the orb is looked up from the player's func_110124_au value inside a
            // Runnable given to the server. If no orb is found, the request is dropped without a
            // message.
            player.func_184102_h().func_152344_a(new Runnable() {
                @Override
                public void run() {
                    EntitySolOrb orb = SolOrbUtil.findOrb(player.func_184102_h(), player.func_110124_au());
                    if (orb != null) {
                        orb.tryPlaceCarriedAtCurrentPosition(player);
                    }
                }
            });
            return null;
        }
    }
}
