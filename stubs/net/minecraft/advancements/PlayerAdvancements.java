// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.advancements;

import java.util.HashMap;
import java.util.Map;

public class PlayerAdvancements {
    private final Map<Advancement, AdvancementProgress> progress = new HashMap<Advancement, AdvancementProgress>();

    public synchronized AdvancementProgress func_192747_a(Advancement advancement) {
        AdvancementProgress value = progress.get(advancement);
        if (value == null) {
            value = new AdvancementProgress(advancement);
            progress.put(advancement, value);
        }
        return value;
    }

    /** True when the criterion was newly granted. */
    public synchronized boolean func_192750_a(Advancement advancement, String criterion) {
        // Only records the criterion; the game also grants rewards.
        return func_192747_a(advancement).grant(criterion);
    }
}
