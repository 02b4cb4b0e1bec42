// Stand-in for the outside Sol daemon (a language-model service that cannot be had here): answers each event from what it received.
package host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * POST /minecraft/event on 127.0.0.1: when the event's message is a JSON action object or array, replies with those
 * actions; otherwise with one say action repeating the event type and message. Run: java host.DaemonStandIn [port]
 */
public class DaemonStandIn {
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/minecraft/event", DaemonStandIn::answer);
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange) throws IOException {
        JsonObject event = new JsonParser().parse(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8)).getAsJsonObject();
        String type = event.has("event_type") ? event.get("event_type").getAsString() : "event";
        String message = event.has("message") && !event.get("message").isJsonNull() ? event.get("message").getAsString() : "";
        JsonArray actions = new JsonArray();
        JsonElement asJson = null;
        try {
            asJson = new JsonParser().parse(message);
        } catch (RuntimeException notJson) {
            // plain text: answered with a say action
        }
        if (asJson != null && asJson.isJsonArray()) {
            actions = asJson.getAsJsonArray();
        } else if (asJson != null && asJson.isJsonObject() && asJson.getAsJsonObject().has("type")) {
            actions.add(asJson);
        } else {
            JsonObject say = new JsonObject();
            say.addProperty("type", "say");
            say.addProperty("text", message.isEmpty() ? type : type + ": " + message);
            actions.add(say);
        }
        JsonObject reply = new JsonObject();
        reply.add("actions", actions);
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) >= 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 3737;
        start(port);
        System.out.println("Sol daemon stand-in listening on http://127.0.0.1:" + port + "/minecraft/event");
    }
}
