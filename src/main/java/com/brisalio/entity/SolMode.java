/*
 * Names the ten Sol modes; each ordinal follows declaration order.
 */
package com.brisalio.entity;

public enum SolMode {
    DORMANT,
    FOLLOWING_PLAYER,
    STAYING,
    RESPONDING,
    BUILDING,
    ERROR_STATIC,
    AUTONOMOUS,
    MOVING_TO_GOAL,
    OBSERVING,
    DESIGNING
}
