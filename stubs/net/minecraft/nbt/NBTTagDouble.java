// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class NBTTagDouble extends NBTPrimitive {
    private double value;

    public NBTTagDouble(double value) {
        this.value = value;
    }

    @Override
    public byte func_74732_a() {
        return 6;
    }

    @Override
    public NBTTagDouble func_74737_b() {
        return new NBTTagDouble(value);
    }

    @Override
    void write(DataOutput out) throws IOException {
        out.writeDouble(value);
    }

    @Override
    void read(DataInput in, int depth) throws IOException {
        value = in.readDouble();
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
        return other instanceof NBTTagDouble && Double.compare(((NBTTagDouble) other).value, value) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(value);
    }

    @Override
    public String toString() {
        return value + "d";
    }
}
