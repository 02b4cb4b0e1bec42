package com.brisalio;

import com.sun.net.httpserver.HttpServer;

import host.Launcher;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the mod through the host launcher on a fresh run folder; each test class gets a JVM of its own.
 */
public final class ModHarness {
    private ModHarness() {
    }

    /** Starts with the given brisalio.cfg lines (the clock tower bridge off unless a line turns it on); null keeps the defaults the mod writes. */
    public static Launcher start(boolean client, String... configLines) throws Exception {
        // A fresh folder per start, so config and archives from other runs cannot leak in.
        File runDir = Files.createTempDirectory("brisalio-run").toFile();
        // Null writes no brisalio.cfg, so the mod creates its own defaults.
        if (configLines == null) return Launcher.start(runDir, client);
        File configDir = new File(runDir, "config/brisalio");
        configDir.mkdirs();
        List<String> lines = new ArrayList<String>();
        // Written before the caller's lines, so a caller line can set the key again.
        lines.add("clockTowerBridgeAssistEnabled=false");
        for (String line : configLines) lines.add(line);
        Files.write(new File(configDir, "brisalio.cfg").toPath(), lines, StandardCharsets.UTF_8);
        return Launcher.start(runDir, client);
    }

    /** The brisalio.cfg line that points the mod at a daemon stand-in on this machine. */
    public static String daemonUrl(HttpServer daemon) {
        return "daemonUrl=http://127.0.0.1:" + daemon.getAddress().getPort() + "/minecraft/event";
    }

    /** The chat lines the player got since the given count. */
    public static String since(Launcher launcher, int from) {
        // The copy is taken under the list's lock, so it is not taken part-way through an append.
        synchronized (launcher.player.chatLines) {
            return String.join("\n", launcher.player.chatLines.subList(from, launcher.player.chatLines.size()));
        }
    }

    /** Runs a command and returns what the player was told. */
    public static String run(Launcher launcher, String command) {
        // Counted before the command runs; only what is told during launcher.command is returned.
        int from = launcher.player.chatLines.size();
        launcher.command(command);
        return since(launcher, from);
    }
}
