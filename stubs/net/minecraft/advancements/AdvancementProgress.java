// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.advancements;

import java.util.HashSet;
import java.util.Set;

public class AdvancementProgress {
    private final Advancement advancement;
    private final Set<String> granted = new HashSet<String>();

    AdvancementProgress(Advancement advancement) {
        this.advancement = advancement;
    }

    boolean grant(String criterion) {
        return advancement.getCriteria().contains(criterion) && granted.add(criterion);
    }

    public boolean func_192105_a() {
        // All criteria are required here; the game honours requirement groups.
        return !advancement.getCriteria().isEmpty() && granted.containsAll(advancement.getCriteria());
    }
}
