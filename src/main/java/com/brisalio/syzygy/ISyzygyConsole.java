/*
 * Contract for a console that reports whether it is playing, its track id, a celestial target and
 * float level readings, accepts a source and track binding, and runs a command for a server-side
 * player.
 */
package com.brisalio.syzygy;

import net.minecraft.entity.player.EntityPlayerMP;

public interface ISyzygyConsole {
    boolean isPlaying();

    String getTrackId();

    CelestialTarget getCelestialTarget();

    float getAmplitude();

    float getBass();

    float getMids();

    float getTreble();

    float getBeatStrength();

    void bind(String source, String trackId);

    void runSolCommand(String command, EntityPlayerMP player);
}
