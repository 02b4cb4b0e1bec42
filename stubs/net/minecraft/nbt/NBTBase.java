// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public abstract class NBTBase {
    static final int MAX_DEPTH = 512;

    public abstract byte func_74732_a();

    public abstract NBTBase func_74737_b();

    abstract void write(DataOutput out) throws IOException;

    abstract void read(DataInput in, int depth) throws IOException;

    /**
     * 1.12.2 also builds end (0) and long-array (12) tags, and it returns null rather than
     * throwing for other ids.
     */
    static NBTBase create(byte id) throws IOException {
        switch (id) {
            case 1: case 2: case 3: case 4: case 5: case 6: return new NBTPrimitive(id, 0);
            case 7: return new NBTTagByteArray(new byte[0]);
            case 8: return new NBTTagString("");
            case 9: return new NBTTagList();
            case 10: return new NBTTagCompound();
            case 11: return new NBTTagIntArray(new int[0]);
            default: throw new IOException("Unknown NBT tag type " + id);
        }
    }

    static void checkDepth(int depth) throws IOException {
        if (depth > MAX_DEPTH) {
            throw new IOException("NBT nested deeper than " + MAX_DEPTH);
        }
    }
}
