/*
 * Sends a typed console command from client to server. The handler checks the console position and
 * the player's distance before passing the text to the TileEntitySyzygyConsole there. The word
 * "status", in any letter case, asks the console for its status, and any other non-empty text goes
 * to runSolCommand with the sending player.
 */
package com.brisalio.network;

import com.brisalio.tile.TileEntitySyzygyConsole;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentString;
import net.minecraftforge.fml.common.network.ByteBufUtils;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

public class PacketSyzygyCommand implements IMessage {
    private BlockPos consolePos = BlockPos.field_177992_a;
    private String command = "";

    public PacketSyzygyCommand() {}

    public PacketSyzygyCommand(BlockPos consolePos, String command) {
        this.consolePos = consolePos == null ? BlockPos.field_177992_a : consolePos;
        // A null position becomes the default constant, and the command is trimmed and cut to 240
        // characters, the same limit fromBytes applies on arrival.
        this.command = trim(command, 240);
    }

    public void fromBytes(ByteBuf buf) {
        this.consolePos = BlockPos.func_177969_a(buf.readLong());
        this.command = trim(ByteBufUtils.readUTF8String(buf), 240);
    }

    public void toBytes(ByteBuf buf) {
        buf.writeLong(this.consolePos.func_177986_g());
        ByteBufUtils.writeUTF8String(buf, command);
    }

    private static String trim(String value, int maxLength) {
        String text = value == null ? "" : value.trim();
        return text.length() <= maxLength ? text : text.substring(0, maxLength);
    }

    public static class Handler implements IMessageHandler<PacketSyzygyCommand, IMessage> {
        @Override
        public IMessage onMessage(PacketSyzygyCommand message, MessageContext ctx) {
            EntityPlayerMP player = ctx.getServerHandler().field_147369_b;
            // The work is passed in a Runnable to the player's server, and returning null means no
            // reply packet is sent.
            player.func_184102_h().func_152344_a(new Runnable() {
                @Override
                public void run() {
                    handle(player, message);
                }
            });
            return null;
        }

        private void handle(EntityPlayerMP player, PacketSyzygyCommand message) {
            // The checks run in a fixed order: empty text, then an unloaded position, then
            // distance, then the tile. Because distance is compared squared, a player exactly 12
            // blocks away (144) passes, while 12.1 blocks (about 146.4) is refused.
            if (message.command.isEmpty()) {
                player.func_145747_a(new TextComponentString("[Syzygy] The console waits for input."));
                return;
            }
            if (!player.field_70170_p.func_175667_e(message.consolePos)) {
                player.func_145747_a(new TextComponentString("[Syzygy] The console is no longer loaded."));
                return;
            }
            // Squared distance: usable within 12 blocks
            if (player.func_174818_b(message.consolePos) > 144.0) {
                player.func_145747_a(new TextComponentString("[Syzygy] You are too far from the console."));
                return;
            }

            TileEntity tile = player.field_70170_p.func_175625_s(message.consolePos);
            // No tile, or a tile of any other type, gets the same "no longer present" reply.
            if (!(tile instanceof TileEntitySyzygyConsole)) {
                player.func_145747_a(new TextComponentString("[Syzygy] The console is no longer present."));
                return;
            }

            TileEntitySyzygyConsole console = (TileEntitySyzygyConsole) tile;
            // "STATUS" and "Status" also match here. Because trimming already happened, " status "
            // arrives as "status".
            if ("status".equalsIgnoreCase(message.command)) {
                console.sendStatus(player);
            } else {
                console.runSolCommand(message.command, player);
            }
        }
    }
}
