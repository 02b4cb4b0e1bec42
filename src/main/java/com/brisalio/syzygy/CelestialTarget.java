/*
 * Six fixed values, one of which a console reports through getCelestialTarget.
 */
package com.brisalio.syzygy;

public enum CelestialTarget {
    SUN,
    MOON,
    BOTH,
    CLOUDS,
    VOID,
    NONE
}
