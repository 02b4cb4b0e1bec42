// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.client.multiplayer;

public class ServerAddress {
    private final String ip;
    private final int port;

    public ServerAddress(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public String func_78861_a() {
        return this.ip;
    }

    public int func_78864_b() {
        return this.port;
    }
}
