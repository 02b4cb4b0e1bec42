/*
 * Holds one autonomy goal. The final fields fix what the goal is, while lastTick,
 * lastObservationTick, arrived and designStarted are progress state that the controller's tick
 * updates in place. The constructor turns null strings into empty ones but keeps target as given.
 */
package com.brisalio.autonomy;

import net.minecraft.util.math.BlockPos;

class SolAutonomyGoal {
    enum Type {
        MOVE_TO,
        WANDER,
        INSPECT_STRUCTURE,
        OBSERVE_THEN_DESIGN,
        MUTATE_STRUCTURE
    }

    final Type type;
    final BlockPos target;
    final String purpose;
    final String structureId;
    final String theme;
    final String mutation;
    final int radius;
    long lastTick;
    long lastObservationTick;
    boolean arrived;
    boolean designStarted;

    SolAutonomyGoal(Type type, BlockPos target, String purpose, String structureId, String theme, String mutation, int radius) {
        this.type = type;
        this.target = target;
        this.purpose = purpose == null ? "" : purpose;
        this.structureId = structureId == null ? "" : structureId;
        this.theme = theme == null ? "" : theme;
        this.mutation = mutation == null ? "" : mutation;
        this.radius = radius;
    }

    /**
     * The type name is lowercased, and empty fields still appear as their label with nothing after
     * the equals sign.
     */
    String describe() {
        return type.name().toLowerCase() + " target=" + target
                + " purpose=" + purpose
                + " structure=" + structureId
                + " theme=" + theme
                + " mutation=" + mutation;
    }
}
