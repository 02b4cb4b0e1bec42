/*
 * Grants and reports a fixed set of advancements in the brisalio namespace for a server player.
 * grant looks each id up, grants the root first for any other id, and warns once per id when the
 * resource is missing. has checks one id, and status builds one earned/open line per ENTRIES row
 * through has.
 */
package com.brisalio.advancement;

import com.brisalio.BrisaLioMod;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.advancements.Advancement;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.ResourceLocation;

/**
 * Server-side grants for the bundled custom Sol advancement resources.
 */
public final class SolAdvancements {
    public static final String ROOT = "root";
    public static final String REASON_IN_HAND = "reason_in_hand";
    public static final String REASON_REPLAYED = "reason_replayed";
    public static final String THOUGHT_MADE_BLOCK = "thought_made_block";
    public static final String REVERSIBLE_ARCHITECT = "reversible_architect";
    public static final String MEMORY_REVISED = "memory_revised";

    /**
     * Each row is id, title, description; status walks them in this order, so only these six ids
     * ever appear in its output.
     */
    private static final String[][] ENTRIES = new String[][]{
            {ROOT, "Higher Processes", "Awaken or encounter your linked Sol entity."},
            {REASON_IN_HAND, "Reason in Hand", "Carry one of Sol's reusable reason books."},
            {REASON_REPLAYED, "Architecture Remembers", "Return a reason book to Sol and rebuild its design nearby."},
            {THOUGHT_MADE_BLOCK, "Thought Made Block", "Materialize a generated Sol structure."},
            {REVERSIBLE_ARCHITECT, "Nothing Kept Its Shape", "Watch a temporary Sol structure restore every owned block."},
            {MEMORY_REVISED, "Memory, Revised", "Materialize a registered structure-memory mutation preview."}
    };

    /**
     * Holds the ids already warned about as missing, so repeated grant calls log each one only
     * once; it is static shared state, hence the synchronized access below.
     */
    private static final Set<String> missingLogged = new HashSet<>();

    private SolAdvancements() {
    }

    /**
     * Returns false for a null player, a null or blank id, or an id with no resource; otherwise
     * returns the boolean from the grant call, using the criterion name from criterion(id).
     */
    public static boolean grant(EntityPlayerMP player, String id) {
        if (player == null || id == null || id.trim().isEmpty()) {
            return false;
        }
        // Each non-root grant first grants root, and the recursion ends because root skips this
        // branch. Root's own result is ignored, so grant(p, "memory_revised") can still return
        // true when root is missing.
        if (!ROOT.equals(id)) {
            grant(player, ROOT);
        }

        Advancement advancement = player.func_184102_h()
                .func_191949_aK()
                .func_192778_a(new ResourceLocation("brisalio", id));
        if (advancement == null) {
            synchronized (missingLogged) {
                // add returns true only the first time an id is seen, which limits the warning to
                // once per id.
                if (missingLogged.add(id)) {
                    BrisaLioMod.logger.warn("Sol advancement resource is missing: {}", id);
                }
            }
            return false;
        }

        boolean granted = player.func_192039_O().func_192750_a(advancement, criterion(id));
        if (granted) {
            BrisaLioMod.logger.info("Granted Sol advancement {} to {}", id, player.func_70005_c_());
        }
        return granted;
    }

    public static boolean has(EntityPlayerMP player, String id) {
        Advancement advancement = player.func_184102_h()
                .func_191949_aK()
                .func_192778_a(new ResourceLocation("brisalio", id));
        // False when the resource is missing; otherwise the boolean read from the player's
        // progress record for that advancement.
        return advancement != null && player.func_192039_O().func_192747_a(advancement).func_192105_a();
    }

    public static List<String> status(EntityPlayerMP player) {
        List<String> lines = new ArrayList<>();
        for (String[] entry : ENTRIES) {
            lines.add((has(player, entry[0]) ? "[earned] " : "[open] ") + entry[1] + " - " + entry[2]);
        }
        return lines;
    }

    private static String criterion(String id) {
        // Root is granted through the criterion "awakened"; every other id uses itself as the
        // criterion name, e.g. reason_in_hand maps to reason_in_hand.
        return ROOT.equals(id) ? "awakened" : id;
    }
}
