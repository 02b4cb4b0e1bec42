// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraftforge.fml.common.network.simpleimpl;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.NetHandlerPlayServer;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.network.NetworkRegistry;
import net.minecraftforge.fml.relauncher.Side;

public class SimpleNetworkWrapper {
    private final String channelName;
    private final Map<Integer, Class<? extends IMessage>> types = new ConcurrentHashMap<Integer, Class<? extends IMessage>>();
    private final Map<Class<? extends IMessage>, Integer> discriminators = new ConcurrentHashMap<Class<? extends IMessage>, Integer>();
    private final Map<Class<? extends IMessage>, IMessageHandler<?, ?>> serverHandlers = new ConcurrentHashMap<Class<? extends IMessage>, IMessageHandler<?, ?>>();
    private final Map<Class<? extends IMessage>, IMessageHandler<?, ?>> clientHandlers = new ConcurrentHashMap<Class<? extends IMessage>, IMessageHandler<?, ?>>();

    public SimpleNetworkWrapper(String channelName) {
        this.channelName = channelName;
    }

    public synchronized <REQ extends IMessage, REPLY extends IMessage> void registerMessage(
            Class<? extends IMessageHandler<REQ, REPLY>> handlerClass, Class<REQ> messageType, int discriminator, Side side) {
        if (discriminator < 0 || discriminator > 255) {
            throw new IllegalArgumentException("Discriminator " + discriminator + " out of range on channel " + channelName);
        }
        Class<? extends IMessage> known = types.get(discriminator);
        Integer knownId = discriminators.get(messageType);
        if ((known != null && known != messageType) || (knownId != null && knownId.intValue() != discriminator)) {
            throw new IllegalArgumentException("Discriminator " + discriminator + " / " + messageType.getName()
                    + " clashes with an earlier registration on channel " + channelName);
        }
        types.put(discriminator, messageType);
        discriminators.put(messageType, discriminator);
        handlers(side).put(messageType, instantiate(handlerClass));
    }

    public void sendToServer(IMessage message) {
        // This stub delivers in-process and at once: the handler runs on the calling thread before
        // this returns, and the first player in the server's list counts as the sender. Forge
        // sends a packet and runs the handler on its network thread. With no server or no players,
        // the message is encoded and then dropped.
        toServer(message, clientPlayer());
    }

    public void sendTo(IMessage message, EntityPlayerMP player) {
        ByteBuf buf = encode(message);
        try {
            // Only the first listed player receives the message, and only while the side is set to
            // CLIENT; any other player silently gets nothing, unlike Forge, which sends to that
            // player's connection.
            if (isInProcessClient(player)) {
                receiveOnClient(buf, player);
            }
        } finally {
            buf.release();
        }
    }

    public void sendToAllAround(IMessage message, NetworkRegistry.TargetPoint point) {
        ByteBuf buf = encode(message);
        try {
            MinecraftServer server = FMLCommonHandler.instance().getMinecraftServerInstance();
            if (server == null) {
                return;
            }
            for (EntityPlayerMP player : new ArrayList<EntityPlayerMP>(server.func_184103_al().func_181057_v())) {
                double dx = player.field_70165_t - point.x;
                double dy = player.field_70163_u - point.y;
                double dz = player.field_70161_v - point.z;
                if (player.field_71093_bK == point.dimension && dx * dx + dy * dy + dz * dz < point.range * point.range
                        && isInProcessClient(player)) {
                    receiveOnClient(buf.duplicate(), player);
                }
            }
        } finally {
            buf.release();
        }
    }

    private void toServer(IMessage message, EntityPlayerMP player) {
        ByteBuf buf = encode(message);
        try {
            if (player != null) {
                receiveOnServer(buf, player);
            }
        } finally {
            buf.release();
        }
    }

    private void receiveOnServer(ByteBuf buf, EntityPlayerMP player) {
        IMessage reply;
        try {
            NetHandlerPlayServer handler = player.field_71135_a != null ? player.field_71135_a : new NetHandlerPlayServer(player);
            reply = handle(decode(buf), new MessageContext(handler, Side.SERVER));
        } catch (RuntimeException e) {
            report(Side.SERVER, e);
            return;
        }
        if (reply != null) {
            sendTo(reply, player);
        }
    }

    private void receiveOnClient(ByteBuf buf, EntityPlayerMP player) {
        IMessage reply;
        try {
            // The client context carries a null net handler in this stub; Forge passes the
            // client's own play handler.
            reply = handle(decode(buf), new MessageContext(null, Side.CLIENT));
        } catch (RuntimeException e) {
            report(Side.CLIENT, e);
            return;
        }
        if (reply != null) {
            toServer(reply, player);
        }
    }

    @SuppressWarnings("unchecked")
    private IMessage handle(IMessage message, MessageContext ctx) {
        IMessageHandler<IMessage, ? extends IMessage> handler =
                (IMessageHandler<IMessage, ? extends IMessage>) handlers(ctx.side).get(message.getClass());
        return handler == null ? null : handler.onMessage(message, ctx);
    }

    private ByteBuf encode(IMessage message) {
        Integer discriminator = discriminators.get(message.getClass());
        if (discriminator == null) {
            throw new IllegalArgumentException("Message " + message.getClass().getName() + " is not registered on channel " + channelName);
        }
        ByteBuf buf = Unpooled.buffer();
        buf.writeByte(discriminator.intValue());
        message.toBytes(buf);
        return buf;
    }

    private IMessage decode(ByteBuf buf) {
        int discriminator = buf.readUnsignedByte();
        Class<? extends IMessage> type = types.get(discriminator);
        if (type == null) {
            throw new IllegalArgumentException("Unknown discriminator " + discriminator + " on channel " + channelName);
        }
        IMessage message = instantiate(type);
        message.fromBytes(buf);
        return message;
    }

    private Map<Class<? extends IMessage>, IMessageHandler<?, ?>> handlers(Side side) {
        return side == Side.CLIENT ? clientHandlers : serverHandlers;
    }

    private static boolean isInProcessClient(EntityPlayerMP player) {
        return player != null && FMLCommonHandler.instance().getSide() == Side.CLIENT && player == clientPlayer();
    }

    private static EntityPlayerMP clientPlayer() {
        MinecraftServer server = FMLCommonHandler.instance().getMinecraftServerInstance();
        if (server == null) {
            return null;
        }
        List<EntityPlayerMP> players = server.func_184103_al().func_181057_v();
        return players.isEmpty() ? null : players.get(0);
    }

    private void report(Side side, RuntimeException e) {
        System.err.println("[" + channelName + "] message failed on the " + side + " side: " + e);
        e.printStackTrace();
    }

    private static <T> T instantiate(Class<T> type) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + type.getName(), e);
        }
    }
}
