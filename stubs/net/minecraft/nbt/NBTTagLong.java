// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class NBTTagLong extends NBTPrimitive {
    private long value;

    public NBTTagLong(long value) {
        this.value = value;
    }

    @Override
    public byte func_74732_a() {
        return 4;
    }

    @Override
    public NBTTagLong func_74737_b() {
        return new NBTTagLong(value);
    }

    @Override
    void write(DataOutput out) throws IOException {
        out.writeLong(value);
    }

    @Override
    void read(DataInput in, int depth) throws IOException {
        value = in.readLong();
    }

    @Override
    long longValue() {
        return value;
    }

    @Override
    double doubleValue() {
        return value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NBTTagLong && ((NBTTagLong) other).value == value;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(value);
    }

    @Override
    public String toString() {
        return value + "L";
    }
}
