/*
 * Sends Sol events to an external daemon over HTTP and applies its replies in game. Each send
 * method builds a JSON event, and submit archives it and queues it on one background thread. That
 * thread posts the event, then schedules either action execution or a fallback chat message back
 * onto the server thread. The daemonOnline flag and config are shared between callers, the worker
 * and the server thread, which is why both are volatile.
 */
package com.brisalio.daemon;

import com.google.gson.JsonObject;
import com.brisalio.BrisaLioMod;
import com.brisalio.SolConfig;
import com.brisalio.action.SolActionExecutor;
import com.brisalio.entity.EntitySolOrb;
import com.brisalio.entity.SolMode;
import com.brisalio.util.JsonUtil;
import com.brisalio.util.WorldContextUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentString;

public class SolDaemonClient {

  /**
   * One worker means requests reach the daemon one at a time in submission order, and marking it a
   * daemon thread stops a pending request from keeping the JVM alive.
   */
  private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
    Thread thread = new Thread(runnable, "BrisaLio-DaemonClient");
    thread.setDaemon(true);
    return thread;
  });
  private final SolActionExecutor actionExecutor = new SolActionExecutor();

  private volatile SolConfig config;
  /**
   * Only the worker writes this, after each request, so it reflects the most recent outcome rather
   * than a live check.
   */
  private volatile boolean daemonOnline;

  public SolDaemonClient(SolConfig config) {
    this.config = config;
  }

  public void updateConfig(SolConfig config) {
    this.config = config;
  }

  public boolean isDaemonOnline() {
    return daemonOnline;
  }

  /**
   * True means the event was queued, not delivered; the reply or failure is handled later on the
   * server thread.
   */
  public boolean sendEvent(EntityPlayerMP player, EntitySolOrb orb, String eventType, String message) {
    JsonObject request = WorldContextUtil.createEvent(player, orb, eventType, message);
    return submit(player, orb, eventType, request);
  }

  public boolean sendBuildSiteEvent(EntityPlayerMP player, EntitySolOrb orb, String message,
      BlockPos markerPos, String selectedBlueprint) {
    JsonObject request = WorldContextUtil.createBuildSiteEvent(player, orb, message, markerPos, selectedBlueprint);
    return submit(player, orb, "build_site_marker", request);
  }

  public boolean sendAutonomyEvent(EntityPlayerMP player, EntitySolOrb orb, String goal,
      String observation) {
    JsonObject request = WorldContextUtil.createAutonomyEvent(player, orb, goal, observation);
    return submit(player, orb, "autonomy_observation", request);
  }

  public boolean sendAutonomyTrigger(EntityPlayerMP player, EntitySolOrb orb, String reason, String observation) {
    JsonObject request = WorldContextUtil.createAutonomyTriggerEvent(player, orb, reason, observation);
    return submit(player, orb, "autonomy_trigger", request);
  }

  private boolean submit(EntityPlayerMP player, EntitySolOrb orb, String eventType, JsonObject request) {
    String body = JsonUtil.GSON.toJson(request);
    // This is kept for the action executor and is empty when the event has no message field or
    // that field is JSON null.
    String sourcePrompt = request.has("message") && !request.get("message").isJsonNull()
        ? request.get("message").getAsString() : "";
    // Archiving happens before queuing, so events that are then rejected are still recorded.
    if (BrisaLioMod.archive != null) {
      BrisaLioMod.archive.recordMemoryEvent(player, orb, eventType, body);
    }
    try {
      executor.submit(new RequestTask(player, orb, eventType, body, sourcePrompt));
      if (config.debugLogging) BrisaLioMod.logger.info("Daemon request sent: {}", eventType);
      return true;
    } catch (RejectedExecutionException e) {
      BrisaLioMod.logger.warn("Daemon request rejected", e);
      return false;
    }
  }

  private class RequestTask implements Runnable {
    private final EntityPlayerMP player;
    private final EntitySolOrb orb;
    private final String eventType;
    private final String body;
    private final String sourcePrompt;

    private RequestTask(EntityPlayerMP player, EntitySolOrb orb, String eventType, String body, String sourcePrompt) {
      this.player = player;
      this.orb = orb;
      this.eventType = eventType;
      this.body = body;
      this.sourcePrompt = sourcePrompt;
    }

    @Override
    public void run() {
      try {
        SolEventResponse response = post(body);
        daemonOnline = true;
        // Entity and world changes must run on the server thread, so the reply is handed over
        // instead of being applied on the worker.
        schedule(player, () -> {
          if (orb != null) orb.setDaemonOnline(true);
          if ("autonomy_trigger".equals(eventType)) {
            // Free roam may have ended while the daemon was thinking
            boolean stillFreeRoaming = orb != null
                && !orb.field_70128_L
                && orb.getSolMode() == SolMode.AUTONOMOUS
                && BrisaLioMod.autonomyController != null
                && BrisaLioMod.autonomyController.isIdle(orb);
            // A stale decision is logged to the behavior queue and dropped without running any
            // action.
            if (!stillFreeRoaming) {
              if (BrisaLioMod.behaviorQueue != null) {
                BrisaLioMod.behaviorQueue.recordAutonomyDecision(
                    player.func_110124_au(), "discarded stale decision; free roam is no longer idle");
              }
              BrisaLioMod.logger.info("Discarded stale Free Roam decision for {}",
                  player.func_70005_c_());
              return;
            }
            if (BrisaLioMod.behaviorQueue != null) {
              BrisaLioMod.behaviorQueue.recordAutonomyDecision(player.func_110124_au(), response.summary());
            }
          }
          if (config.debugLogging) {
            BrisaLioMod.logger.info("Daemon response received: {} -> {}", eventType, response.summary());
          }
          actionExecutor.execute(player, orb, response, eventType, sourcePrompt);
        });
      } catch (Exception e) {
        daemonOnline = false;
        if ("autonomy_trigger".equals(eventType) && BrisaLioMod.behaviorQueue != null) {
          BrisaLioMod.behaviorQueue.recordAutonomyFailure(player.func_110124_au(), e.getMessage());
        }
        BrisaLioMod.logger.warn("Daemon request failed for {}", eventType, e);
        schedule(player, () -> {
          if (orb != null) orb.setDaemonOnline(false);
          String message = fallback(eventType);
          // Autonomy and idle events map to an empty fallback, so their failures stay silent in
          // chat.
          if (message != null && !message.isEmpty()) {
            player.func_145747_a(new TextComponentString(message));
          }
        });
      }
    }
  }

  /**
   * Both the connect and read timeouts use daemonTimeoutMs, so a request can occupy the worker for
   * roughly twice that long before failing.
   */
  private SolEventResponse post(String body) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL(config.daemonUrl).openConnection();
    connection.setRequestMethod("POST");
    connection.setConnectTimeout(config.daemonTimeoutMs);
    connection.setReadTimeout(config.daemonTimeoutMs);
    connection.setDoOutput(true);
    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");

    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    // Fixed-length streaming sends the body without HttpURLConnection buffering it first and makes
    // the length known up front.
    connection.setFixedLengthStreamingMode(bytes.length);
    try (OutputStream output = connection.getOutputStream()) {
      output.write(bytes);
    }

    int code = connection.getResponseCode();
    // A non-2xx reply is read from the error stream so its body can go into the exception; for
    // example, a 503 becomes "daemon HTTP 503: <body>".
    InputStream input = code >= 200 && code < 300
        ? connection.getInputStream() : connection.getErrorStream();
    String responseBody = readFully(input);
    if (code < 200 || code >= 300) {
      throw new IOException("daemon HTTP " + code + ": " + responseBody);
    }
    try {
      return SolEventResponse.fromJson(responseBody);
    } catch (RuntimeException e) {
      throw new IOException("invalid daemon JSON", e);
    }
  }

  private String readFully(InputStream input) throws IOException {
    // getErrorStream may return null when the server sent no body, and that case becomes an empty
    // string.
    if (input == null) return "";
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    byte[] buffer = new byte[8192];
    int read;
    while ((read = input.read(buffer)) >= 0) output.write(buffer, 0, read);
    return new String(output.toByteArray(), StandardCharsets.UTF_8);
  }

  private void schedule(EntityPlayerMP player, Runnable runnable) {
    // If func_184102_h returns null, the runnable is dropped, so neither actions nor fallback
    // messages run.
    if (player.func_184102_h() != null) player.func_184102_h().func_152344_a(runnable);
  }

  /**
   * Event types not listed here get the generic degraded-signal message.
   */
  private String fallback(String eventType) {
    if ("player_message".equals(eventType)) {
      return "[Sol] I heard you, but only the local shell is awake.";
    }
    if ("idle_observation".equals(eventType) || "owner_attacked".equals(eventType)) return "";
    if ("autonomy_observation".equals(eventType) || "autonomy_trigger".equals(eventType)) return "";
    if ("book_ingested".equals(eventType)) return "[Sol] The book is stored. Higher reading is unavailable.";
    if ("build_site_marker".equals(eventType)) return "[Sol] The marker heard you, but higher geometry is unavailable.";
    return "[Sol] Signal degraded. Local shell active.";
  }
}
