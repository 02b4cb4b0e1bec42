// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.network.datasync;

public class DataSerializers {
    public static final DataSerializer<Integer> field_187192_b = new DataSerializer<Integer>(Integer.class);
    public static final DataSerializer<Boolean> field_187198_h = new DataSerializer<Boolean>(Boolean.class);
}
