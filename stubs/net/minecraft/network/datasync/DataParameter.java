// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.network.datasync;

public class DataParameter<T> {
    final int id;
    final DataSerializer<T> serializer;

    DataParameter(int id, DataSerializer<T> serializer) {
        this.id = id;
        this.serializer = serializer;
    }

    @Override
    public String toString() {
        return "DataParameter#" + id;
    }
}
