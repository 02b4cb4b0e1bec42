// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.util.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public interface ITextComponent {
    String func_150260_c();

    class Serializer {
        public static String func_150696_a(ITextComponent component) {
            JsonObject json = new JsonObject();
            json.addProperty("text", component.func_150260_c());
            return json.toString();
        }

        public static ITextComponent func_150699_a(String json) {
            // Flattens to plain text from text and extra only, dropping styles and translate keys,
            // where the game rebuilds the full component.
            return new TextComponentString(text(new JsonParser().parse(json)));
        }

        private static String text(JsonElement element) {
            if (element.isJsonPrimitive()) return element.getAsString();
            StringBuilder out = new StringBuilder();
            if (element.isJsonArray()) {
                for (JsonElement part : element.getAsJsonArray()) out.append(text(part));
                return out.toString();
            }
            JsonObject object = element.getAsJsonObject();
            if (object.has("text")) out.append(object.get("text").getAsString());
            if (object.has("extra")) {
                JsonArray extra = object.getAsJsonArray("extra");
                for (JsonElement part : extra) out.append(text(part));
            }
            return out.toString();
        }
    }
}
