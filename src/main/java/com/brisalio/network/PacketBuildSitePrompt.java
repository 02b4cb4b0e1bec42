/*
 * Carries a build-site request from client to server: the marker position, an optional blueprint
 * name and a free-text prompt. On the server the handler checks the prompt, the marker, the
 * distance and the player's orb before acting. A blueprint that structureBuilder accepts as a
 * structure target is built locally at once. Any other request becomes a text command for
 * daemonClient, and a local build is used only when the daemon does not queue it and
 * structureBuilder knows the blueprint.
 */
package com.brisalio.network;

import com.brisalio.BrisaLioMod;
import com.brisalio.block.SolBlocks;
import com.brisalio.entity.EntitySolOrb;
import com.brisalio.structure.SolStructureBuilder;
import com.brisalio.util.PermissionUtil;
import com.brisalio.util.SolOrbUtil;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.common.network.ByteBufUtils;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

public class PacketBuildSitePrompt implements IMessage {
    private BlockPos markerPos = BlockPos.field_177992_a;
    private String selectedBlueprint = "";
    private String prompt = "";

    public PacketBuildSitePrompt() {}

    public PacketBuildSitePrompt(BlockPos markerPos, String selectedBlueprint, String prompt) {
        // A null position becomes the default constant, since toBytes would otherwise fail on it.
        // Both strings are trimmed and capped: the blueprint at 64 characters, the prompt at 240.
        this.markerPos = markerPos == null ? BlockPos.field_177992_a : markerPos;
        this.selectedBlueprint = trim(selectedBlueprint, 64);
        this.prompt = trim(prompt, 240);
    }

    public void fromBytes(ByteBuf buf) {
        // The limits are applied again on receipt, so the server never holds longer strings even
        // if a sender skips the constructor. Reads must stay in the order toBytes writes.
        this.markerPos = BlockPos.func_177969_a(buf.readLong());
        this.selectedBlueprint = trim(ByteBufUtils.readUTF8String(buf), 64);
        this.prompt = trim(ByteBufUtils.readUTF8String(buf), 240);
    }

    public void toBytes(ByteBuf buf) {
        buf.writeLong(this.markerPos.func_177986_g());
        ByteBufUtils.writeUTF8String(buf, selectedBlueprint);
        ByteBufUtils.writeUTF8String(buf, prompt);
    }

    /**
     * Null becomes empty, surrounding whitespace is stripped, then the text is cut to maxLength.
     * For example, "  tower  " becomes "tower", and a 300-character prompt keeps its first 240
     * characters.
     */
    private static String trim(String value, int maxLength) {
        String text = value == null ? "" : value.trim();
        return text.length() <= maxLength ? text : text.substring(0, maxLength);
    }

    public static class Handler implements IMessageHandler<PacketBuildSitePrompt, IMessage> {
        @Override
        public IMessage onMessage(PacketBuildSitePrompt message, MessageContext ctx) {
            // The work is handed to the player's server in a Runnable, and returning null means no
            // reply packet is sent.
            EntityPlayerMP player = ctx.getServerHandler().field_147369_b;
            player.func_184102_h().func_152344_a(new Runnable() {
                @Override
                public void run() {
                    handle(player, message);
                }
            });
            return null;
        }

        private void handle(EntityPlayerMP player, PacketBuildSitePrompt message) {
            // Each failed check sends one chat line and ends the request. Later steps can
            // therefore assume a non-empty prompt, the marker block at markerPos within range, and
            // an orb that exists and is not flagged by field_70128_L.
            if (message.prompt.trim().isEmpty()) {
                player.func_145747_a(new TextComponentString("[Sol] The marker waits for a description."));
                return;
            }
            if (!player.field_70170_p.func_175667_e(message.markerPos)
                    || player.field_70170_p.func_180495_p(message.markerPos).func_177230_c() != SolBlocks.BUILD_SITE_MARKER) {
                player.func_145747_a(new TextComponentString("[Sol] The build site marker is no longer present."));
                return;
            }
            // Squared distance: the marker listens within 10 blocks
            if (player.func_174818_b(message.markerPos) > 100.0) {
                player.func_145747_a(new TextComponentString("[Sol] You are too far from the marker for it to hear you."));
                return;
            }

            EntitySolOrb orb = SolOrbUtil.findOrb(player.func_184102_h(), player.func_110124_au());
            if (orb == null || orb.field_70128_L) {
                player.func_145747_a(new TextComponentString("[Sol] Summon me first; the marker needs a witness."));
                return;
            }

            if (BrisaLioMod.structureBuilder.isStructureBuildTarget(message.selectedBlueprint)) {
                startLocalBuild(player, orb, message, true);
                return;
            }

            // For example, prompt "a tower" with blueprint "keep" gives "Build site marker prompt:
            // a tower Preferred approved blueprint: keep."; with an empty blueprint the second
            // sentence is left out.
            String command = "Build site marker prompt: " + message.prompt;
            if (!message.selectedBlueprint.isEmpty()) {
                command += " Preferred approved blueprint: " + message.selectedBlueprint + ".";
            }

            boolean daemonQueued = BrisaLioMod.daemonClient.sendBuildSiteEvent(
                    player,
                    orb,
                    command,
                    message.markerPos,
                    message.selectedBlueprint);
            // When sendBuildSiteEvent returns false, a blueprint known to structureBuilder is
            // built locally with the fallback prefix. Otherwise the player is only told that the
            // local shell heard them, and no build starts.
            if (!daemonQueued) {
                if (BrisaLioMod.structureBuilder.isKnownBuildTarget(message.selectedBlueprint)) {
                    startLocalBuild(player, orb, message, false);
                } else {
                    player.func_145747_a(new TextComponentString("[Sol] The marker heard you, but only the local shell is awake."));
                }
            }
        }

        private void startLocalBuild(EntityPlayerMP player, EntitySolOrb orb, PacketBuildSitePrompt message, boolean directStructure) {
            if (!PermissionUtil.canBuild(player, orb)) {
                player.func_145747_a(new TextComponentString("[Sol] You are not allowed to materialize structures here."));
                return;
            }

            // The cast relies on this running server-side, and 0 and "bottom_up" are fixed for
            // every marker build.
            SolStructureBuilder.BuildResult result = BrisaLioMod.structureBuilder.startBuild(
                    (WorldServer) player.field_70170_p,
                    player,
                    orb,
                    message.selectedBlueprint,
                    message.markerPos,
                    0,
                    "bottom_up"
            );

            // func_175698_g is applied to the marker only after a successful start, and only if
            // the marker is still there, so a failed build leaves the marker usable.
            if (result.ok && player.field_70170_p.func_180495_p(message.markerPos).func_177230_c() == SolBlocks.BUILD_SITE_MARKER) {
                player.field_70170_p.func_175698_g(message.markerPos);
            }

            String prefix = directStructure
                    ? "[Sol] Build site marker accepted structure memory. "
                    : "[Sol] The daemon is unavailable; local build fallback started. ";
            player.func_145747_a(new TextComponentString(prefix + result.message));
        }
    }
}
