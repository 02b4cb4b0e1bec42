package com.brisalio.client.gui;

import com.brisalio.BrisaLioMod;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import net.minecraft.client.multiplayer.ServerAddress;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

@SideOnly(Side.CLIENT)
public final class CloudflaredRouteMonitor {
    /**
     * The only instance; the private constructor blocks others, so the started flag and snapshot
     * are shared by every caller.
     */
    public static final CloudflaredRouteMonitor INSTANCE = new CloudflaredRouteMonitor();

    private static final String SAVED_ADDRESS = "cloudflared://play.route-host.example";
    private static final String HOSTNAME = "play.route-host.example";
    /**
     * Protocol number written into the handshake packet of every status ping.
     */
    private static final int MINECRAFT_1122_PROTOCOL = 340;
    private static final int STATUS_ATTEMPTS = 3;
    /**
     * Used as both the connect timeout and the socket read timeout, and each applies separately,
     * so one attempt can wait longer than this in total.
     */
    private static final int STATUS_TIMEOUT_MS = 3500;
    /**
     * Pause after any unsuccessful round, whether it returned false or threw, before probeOnce
     * runs again.
     */
    private static final long FAILED_RECHECK_MS = 5_000L;
    /**
     * Wait after closing the stale access and before the next decode attempt.
     */
    private static final long RECOVERY_WAIT_MS = 900L;

    /**
     * probeOnce moves through these in declaration order; FAILED can replace any stage, and READY
     * ends monitoring.
     */
    public enum Phase {
        IDLE,
        LOCATING_HELPER,
        OPENING_TUNNEL,
        STATUS_PING,
        READY,
        FAILED
    }

    /**
     * Immutable state record, replaced whole by set(); progress is clamped to 0..1, and localPort
     * is -1 when no endpoint is known.
     */
    public static final class Snapshot {
        public final Phase phase;
        public final String message;
        public final String detail;
        public final float progress;
        public final boolean ready;
        public final int localPort;
        public final long updatedAtMs;

        private Snapshot(Phase phase, String message, String detail, float progress, boolean ready, int localPort, long updatedAtMs) {
            this.phase = phase;
            this.message = message;
            this.detail = detail;
            this.progress = progress;
            this.ready = ready;
            this.localPort = localPort;
            this.updatedAtMs = updatedAtMs;
        }

        private static Snapshot idle() {
            return new Snapshot(Phase.IDLE, "Waiting for title screen", SAVED_ADDRESS, 0.0F, false, -1, System.currentTimeMillis());
        }

        /**
         * Returns the fixed ready line only when both ready is set and a positive port was
         * recorded; otherwise it falls back to the stage message.
         */
        public String compactLine() {
            if (ready && localPort > 0) {
                return "Cloudflare route ready: " + HOSTNAME;
            }
            return message;
        }
    }

    /**
     * Volatile so a reader thread sees each newly assigned Snapshot; fields are never mutated in
     * place.
     */
    private volatile Snapshot snapshot = Snapshot.idle();
    /**
     * Checked and set inside the synchronized ensureStarted, so at most one monitor thread is
     * created; it is never cleared, so later calls do not restart a finished thread.
     */
    private volatile boolean started;

    private CloudflaredRouteMonitor() {
    }

    public synchronized void ensureStarted() {
        if (this.started) {
            return;
        }
        this.started = true;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                CloudflaredRouteMonitor.this.runLoop();
            }
        }, "BrisaLio-Cloudflared-Route-Monitor");
        // Daemon, so the monitor never keeps the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    public Snapshot snapshot() {
        return this.snapshot;
    }

    private void runLoop() {
        while (true) {
            try {
                // True only after READY is published; the thread then exits and that snapshot
                // stays in place.
                if (this.probeOnce()) {
                    return;
                }
            } catch (Throwable t) {
                this.set(Phase.FAILED, "Route check failed", cleanMessage(t), 0.18F, false, -1);
                BrisaLioMod.logger.warn("Cloudflared title-screen route monitor failed.", t);
            }

            try {
                Thread.sleep(FAILED_RECHECK_MS);
            } catch (InterruptedException ignored) {
                // Restores the interrupt flag and ends the thread, leaving the last snapshot as it
                // was.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private boolean probeOnce() throws Exception {
        this.set(Phase.LOCATING_HELPER, "Finding Cloudflared Helper", "Checking this client for the patched Helper address decoder.", 0.12F, false, -1);

        // Throws if the Helper is absent; runLoop reports that as FAILED at 0.18 progress.
        Class<?> proxyClass = Class.forName("org.zeith.cloudflared.forge1122.proxy.ClientProxy1122");
        Method decodeAddress = proxyClass.getMethod("decodeAddress", String.class);
        PingResult lastResult = null;
        int lastPort = -1;

        for (int attempt = 1; attempt <= STATUS_ATTEMPTS; attempt++) {
            boolean recovering = attempt > 1;
            this.set(Phase.OPENING_TUNNEL, recovering ? "Reopening stale Helper tunnel" : "Opening Cloudflare route", SAVED_ADDRESS, recovering ? 0.48F : 0.34F, false, lastPort);
            Object decoded = this.invokeDecode(decodeAddress);
            // A null or non-ServerAddress result ends the round at once, with no further attempts.
            if (!(decoded instanceof ServerAddress)) {
                this.set(Phase.FAILED, "Helper API unavailable", "Cloudflared Helper did not return a client tunnel endpoint.", 0.30F, false, -1);
                return false;
            }

            ServerAddress localAddress = (ServerAddress)decoded;
            String host = localAddress.func_78861_a();
            int port = localAddress.func_78864_b();
            lastPort = port;

            // A blank host or non-positive port also ends the round without retrying.
            if (host == null || host.trim().isEmpty() || port <= 0) {
                this.set(Phase.FAILED, "Invalid Helper endpoint", "Could not arm " + SAVED_ADDRESS, 0.45F, false, port);
                return false;
            }

            this.set(Phase.STATUS_PING, "Verifying public route", SAVED_ADDRESS + " attempt " + attempt + "/" + STATUS_ATTEMPTS, 0.72F, false, port);
            PingResult result = pingMinecraftStatus(host, port, STATUS_TIMEOUT_MS);
            lastResult = result;
            if (result.ok) {
                this.set(Phase.READY, "Ready: Cloudflare route verified", result.detail + " via " + SAVED_ADDRESS, 1.0F, true, port);
                return true;
            }

            BrisaLioMod.logger.warn("Cloudflared title-screen status ping failed on 127.0.0.1:{} attempt {}/{}: {}", port, attempt, STATUS_ATTEMPTS, result.detail);
            // Reset and wait only between attempts; after the third failure the loop falls through
            // to the final FAILED state.
            if (attempt < STATUS_ATTEMPTS) {
                resetHelperAccess();
                sleepQuietly(RECOVERY_WAIT_MS);
            }
        }

        // Fallback text in case no ping result was recorded.
        String detail = lastResult == null ? "Minecraft status did not respond." : lastResult.detail;
        this.set(Phase.FAILED, "Tunnel open; status ping failed", detail, 0.82F, false, lastPort);
        return false;
    }

    /**
     * Calls decodeAddress statically, with a null receiver, and rethrows the target's own
     * exception so cleanMessage shows its message rather than the reflection wrapper's.
     */
    private Object invokeDecode(Method decodeAddress) throws Exception {
        try {
            return decodeAddress.invoke(null, SAVED_ADDRESS);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof Exception) {
                throw (Exception)cause;
            }
            if (cause instanceof Error) {
                throw (Error)cause;
            }
            // Rethrows the wrapper itself when the cause is neither an Exception nor an Error,
            // including a null cause.
            throw e;
        }
    }

    private void set(Phase phase, String message, String detail, float progress, boolean ready, int localPort) {
        // Normalises a null detail to "" and clamps progress before publishing, and stamps the
        // time of the change.
        this.snapshot = new Snapshot(phase, message, detail == null ? "" : detail, clamp(progress), ready, localPort, System.currentTimeMillis());
    }

    /**
     * Walks a reflective chain to the Helper's existing access for HOSTNAME and closes its tunnel;
     * any missing link returns quietly, and any failure is only logged, so the retry in probeOnce
     * still goes ahead.
     */
    private static void resetHelperAccess() {
        try {
            Class<?> forgeClass = Class.forName("org.zeith.cloudflared.forge1122.CloudflaredForge");
            Object proxy = forgeClass.getField("PROXY").get(null);
            if (proxy == null) {
                return;
            }

            Class<?> proxyInterface = Class.forName("org.zeith.cloudflared.forge1122.proxy.CommonProxy1122");
            Object optionalApi = proxyInterface.getMethod("getApi").invoke(proxy);
            if (!(optionalApi instanceof Optional)) {
                return;
            }

            Object api = ((Optional<?>)optionalApi).orElse(null);
            if (api == null) {
                return;
            }

            Object access = api.getClass().getMethod("getExistingAccess", String.class).invoke(api, HOSTNAME);
            if (access == null) {
                return;
            }

            access.getClass().getMethod("closeTunnel").invoke(access);
            BrisaLioMod.logger.info("Closed stale Cloudflared Helper access tunnel for {} so it can reopen cleanly.", HOSTNAME);
        } catch (Throwable t) {
            BrisaLioMod.logger.warn("Unable to reset stale Cloudflared Helper access tunnel.", t);
        }
    }

    private static void sleepQuietly(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Example: 1.3 becomes 1.0, -0.2 becomes 0.0, and 0.72 is unchanged.
     */
    private static float clamp(float value) {
        if (value < 0.0F) {
            return 0.0F;
        }
        if (value > 1.0F) {
            return 1.0F;
        }
        return value;
    }

    /**
     * A null or blank message falls back to the simple class name, such as SocketTimeoutException;
     * anything longer than 160 characters is cut to its first 160.
     */
    private static String cleanMessage(Throwable t) {
        String message = t.getMessage();
        if (message == null || message.trim().isEmpty()) {
            message = t.getClass().getSimpleName();
        }
        return message.length() > 160 ? message.substring(0, 160) : message;
    }

    /**
     * Sends a handshake and a status request to the local endpoint and reads the first response
     * packet; every IOException becomes a failed PingResult rather than an exception, and the
     * socket is closed on all paths.
     */
    private static PingResult pingMinecraftStatus(String host, int port, int timeoutMs) {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), timeoutMs);
            socket.setSoTimeout(timeoutMs);

            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            DataInputStream in = new DataInputStream(socket.getInputStream());

            ByteArrayOutputStream handshakeBuffer = new ByteArrayOutputStream();
            DataOutputStream handshake = new DataOutputStream(handshakeBuffer);
            writeVarInt(handshake, 0);
            writeVarInt(handshake, MINECRAFT_1122_PROTOCOL);
            // The handshake names the public hostname even though the socket connects to the local
            // tunnel endpoint.
            writeString(handshake, HOSTNAME);
            // writeShort writes only the low 16 bits of the port.
            handshake.writeShort(port);
            // Next-state value 1 asks for the status exchange.
            writeVarInt(handshake, 1);
            writePacket(out, handshakeBuffer.toByteArray());

            ByteArrayOutputStream requestBuffer = new ByteArrayOutputStream();
            DataOutputStream request = new DataOutputStream(requestBuffer);
            writeVarInt(request, 0);
            // The request payload is just packet id 0, so it goes out framed as the two bytes 01
            // 00.
            writePacket(out, requestBuffer.toByteArray());
            out.flush();

            // The response length prefix is read and discarded.
            readVarInt(in);
            int packetId = readVarInt(in);
            if (packetId != 0) {
                return new PingResult(false, "Unexpected status packet " + packetId);
            }

            String json = readString(in);
            // Any packet 0 with a readable string counts as success; the JSON is only mined for
            // display text.
            return new PingResult(true, summarizeStatus(json));
        } catch (IOException e) {
            return new PingResult(false, cleanMessage(e));
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Example: {"version":{"name":"abc"},"players":{"max":20,"online":3}} gives "Minecraft abc |
     * 3/20 players"; if neither value is found, the text is "Minecraft status OK".
     */
    private static String summarizeStatus(String json) {
        if (json == null || json.isEmpty()) {
            return "Minecraft status response received.";
        }

        // When "version" is absent, indexOf gives -1 and Math.max turns it into 0, so the first
        // "name" anywhere in the text is used.
        String version = extractJsonString(json.substring(Math.max(0, json.indexOf("\"version\""))), "\"name\"");
        String players = extractPlayers(json);
        StringBuilder summary = new StringBuilder("Minecraft ");
        summary.append(version.isEmpty() ? "status OK" : version);
        if (!players.isEmpty()) {
            summary.append(" | ").append(players);
        }
        return summary.toString();
    }

    /**
     * The offsets 8 and 5 are the lengths of the quoted keys "online" and "max", so each number
     * scan starts just past its key; either key missing gives "".
     */
    private static String extractPlayers(String json) {
        int playersIndex = json.indexOf("\"players\"");
        if (playersIndex < 0) {
            return "";
        }

        int maxIndex = json.indexOf("\"max\"", playersIndex);
        int onlineIndex = json.indexOf("\"online\"", playersIndex);
        if (maxIndex < 0 || onlineIndex < 0) {
            return "";
        }

        String online = extractJsonNumber(json, onlineIndex + 8);
        String max = extractJsonNumber(json, maxIndex + 5);
        if (online.isEmpty() || max.isEmpty()) {
            return "";
        }
        return online + "/" + max + " players";
    }

    /**
     * Takes the first occurrence of key and returns the text between the next pair of double
     * quotes after the following colon, or "" if any piece is missing.
     */
    private static String extractJsonString(String json, String key) {
        int keyIndex = json.indexOf(key);
        if (keyIndex < 0) {
            return "";
        }

        int colon = json.indexOf(':', keyIndex + key.length());
        if (colon < 0) {
            return "";
        }

        int firstQuote = json.indexOf('"', colon + 1);
        if (firstQuote < 0) {
            return "";
        }

        int secondQuote = json.indexOf('"', firstQuote + 1);
        if (secondQuote < 0) {
            return "";
        }

        return json.substring(firstQuote + 1, secondQuote);
    }

    /**
     * Skips forward to the first digit or minus sign, then takes the run of digits and minus
     * signs; from ":20," this gives "20", and with no digits it gives "".
     */
    private static String extractJsonNumber(String json, int start) {
        int cursor = start;
        while (cursor < json.length()) {
            char c = json.charAt(cursor);
            if ((c >= '0' && c <= '9') || c == '-') {
                break;
            }
            cursor++;
        }

        int numberStart = cursor;
        while (cursor < json.length()) {
            char c = json.charAt(cursor);
            if ((c >= '0' && c <= '9') || c == '-') {
                cursor++;
                continue;
            }
            break;
        }

        if (numberStart >= cursor) {
            return "";
        }
        return json.substring(numberStart, cursor);
    }

    /**
     * The length prefix counts only the payload bytes.
     */
    private static void writePacket(DataOutputStream out, byte[] payload) throws IOException {
        writeVarInt(out, payload.length);
        out.write(payload);
    }

    private static void writeString(DataOutputStream out, String value) throws IOException {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeVarInt(out, bytes.length);
        out.write(bytes);
    }

    private static String readString(DataInputStream in) throws IOException {
        int length = readVarInt(in);
        // Lengths outside 0..32767 are rejected before any buffer is allocated.
        if (length < 0 || length > 32767) {
            throw new IOException("Invalid status string length " + length);
        }

        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Seven bits per byte, low bits first, with the high bit marking that more bytes follow; for
     * example, 340 becomes 0xD4 then 0x02.
     */
    private static void writeVarInt(DataOutputStream out, int value) throws IOException {
        while ((value & ~0x7F) != 0) {
            out.writeByte((value & 0x7F) | 0x80);
            // The unsigned shift makes negative values end after five bytes instead of looping
            // forever.
            value >>>= 7;
        }
        out.writeByte(value);
    }

    private static int readVarInt(DataInputStream in) throws IOException {
        int value = 0;
        int position = 0;
        byte current;
        do {
            current = in.readByte();
            value |= (current & 0x7F) << position;
            position += 7;
            // Accepts at most five bytes; a sixth pushes position to 42 and throws.
            if (position > 35) {
                throw new IOException("VarInt too large");
            }
        } while ((current & 0x80) == 0x80);
        return value;
    }

    /**
     * Outcome of one ping; detail holds either the status summary or the error text, never null.
     */
    private static final class PingResult {
        private final boolean ok;
        private final String detail;

        private PingResult(boolean ok, String detail) {
            this.ok = ok;
            this.detail = detail == null ? "" : detail;
        }
    }
}
