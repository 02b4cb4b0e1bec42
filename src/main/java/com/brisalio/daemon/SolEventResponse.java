/*
 * Turns the daemon's JSON reply into a list of SolAction objects, one per element of "actions",
 * and renders that list as one short line for logs.
 */
package com.brisalio.daemon;

import com.brisalio.action.SolAction;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * The daemon's reply to an event: {"actions":[...]}.
 */
public class SolEventResponse {
    public final List<SolAction> actions = new ArrayList<SolAction>();

    public static SolEventResponse fromJson(String json) {
        SolEventResponse response = new SolEventResponse();
        // Malformed text makes parse throw, and a top level that is not an object makes
        // getAsJsonObject throw; neither is caught here.
        JsonObject root = new JsonParser().parse(json).getAsJsonObject();
        // A missing or non-array "actions" field gives an empty response instead of an error, and
        // summary then reports "no action".
        if (root.has("actions") && root.get("actions").isJsonArray()) {
            JsonArray actions = root.getAsJsonArray("actions");
            for (JsonElement element : actions) {
                // Each element must be a JSON object; one bad element makes getAsJsonObject throw
                // and the whole reply is lost.
                response.actions.add(SolAction.fromJson(element.getAsJsonObject()));
            }
        }
        return response;
    }

    public String summary() {
        if (actions.isEmpty()) return "no action";
        StringBuilder builder = new StringBuilder();
        for (SolAction action : actions) {
            if (builder.length() > 0) builder.append(", ");
            // For example, an action with JSON name X and name Y followed by one with a null type
            // and no name gives "X Y, unknown".
            builder.append(action.type == null ? "unknown" : action.type.getJsonName());
            if (action.name != null && !action.name.isEmpty()) builder.append(' ').append(action.name);
        }
        return builder.toString();
    }
}
