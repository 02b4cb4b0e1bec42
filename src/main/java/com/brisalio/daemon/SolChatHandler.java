/*
 * Picks out chat lines addressed to Sol, strips the address, and hands the prompt to the player's
 * orb. If the orb does not take it, the prompt is queued as a player_message event on the shared
 * daemon client.
 */
package com.brisalio.daemon;

import com.brisalio.BrisaLioMod;
import com.brisalio.entity.EntitySolOrb;
import com.brisalio.util.SolOrbUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.text.TextComponentString;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

public class SolChatHandler {

  /**
   * The pattern allows an optional "hey" and an optional "@", then a whole-word "sol" and a
   * separator. "Hey sol, build a wall" yields "build a wall", while "solar" or a bare "sol" do not
   * match.
   */
  private static final Pattern SOL_ADDRESS = Pattern.compile(
      "^\\s*(?:hey\\s+)?@?sol\\b(?:\\s*[:,>-]\\s*|\\s+)(.+?)\\s*$",
      Pattern.CASE_INSENSITIVE);

  @SubscribeEvent
  public void onServerChat(ServerChatEvent event) {
    String prompt = addressedPrompt(event.getMessage());
    if (prompt.isEmpty()) return;

    EntityPlayerMP player = event.getPlayer();
    EntitySolOrb orb = SolOrbUtil.findOrb(player.func_184102_h(), player.func_110124_au());
    if (orb == null) {
      player.func_145747_a(new TextComponentString(
          "[Sol] No local shell is present. Use /sol summon first."));
      return;
    }

    if (orb.tryHandleReasonBookPrompt(player, prompt)) return;

    // This is false only when the request could not be queued; HTTP failures are reported later by
    // the client.
    boolean sent = BrisaLioMod.daemonClient.sendEvent(player, orb, "player_message", prompt);
    if (!sent) {
      player.func_145747_a(new TextComponentString(
          "[Sol] I heard you, but only the local shell is awake."));
    }
  }

  static String addressedPrompt(String message) {
    Matcher matcher = SOL_ADDRESS.matcher(message == null ? "" : message);
    return matcher.matches() ? matcher.group(1).trim() : "";
  }
}
