// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.network.datasync;

public final class DataSerializer<T> {
    final Class<T> type;

    DataSerializer(Class<T> type) {
        this.type = type;
    }
}
