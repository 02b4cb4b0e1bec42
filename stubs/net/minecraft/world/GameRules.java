// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.world;

import java.util.HashMap;
import java.util.Map;

public class GameRules {
    private final Map<String, String> rules = new HashMap<String, String>();

    public GameRules() {
        rules.put("doDaylightCycle", "true");
    }

    public void func_82764_b(String key, String value) { rules.put(key, value); }
    public String func_82767_a(String key) { return rules.containsKey(key) ? rules.get(key) : ""; }
    public boolean func_82766_b(String key) { return "true".equals(rules.get(key)); }
}
