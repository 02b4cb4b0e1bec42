// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class NBTTagFloat extends NBTPrimitive {
    private float value;

    public NBTTagFloat(float value) {
        this.value = value;
    }

    @Override
    public byte func_74732_a() {
        return 5;
    }

    @Override
    public NBTTagFloat func_74737_b() {
        return new NBTTagFloat(value);
    }

    @Override
    void write(DataOutput out) throws IOException {
        out.writeFloat(value);
    }

    @Override
    void read(DataInput in, int depth) throws IOException {
        value = in.readFloat();
    }

    @Override
    long longValue() {
        return (long) Math.floor(value);
    }

    @Override
    double doubleValue() {
        return value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NBTTagFloat && Float.compare(((NBTTagFloat) other).value, value) == 0;
    }

    @Override
    public int hashCode() {
        return Float.hashCode(value);
    }

    @Override
    public String toString() {
        return value + "f";
    }
}
