// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.network.play.server;

import net.minecraft.network.Packet;

public class SPacketChangeGameState implements Packet<Object> {
    private final int state;
    private final float value;

    public SPacketChangeGameState(int state, float value) {
        this.state = state;
        this.value = value;
    }
}
