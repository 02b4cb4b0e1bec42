// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/** The number tags: byte 1, short 2, int 3, long 4, float 5, double 6, told apart by their type id. */
public class NBTPrimitive extends NBTBase {
    private static final String SUFFIX = " bs Lfd";
    private final byte type;
    private Number value;

    NBTPrimitive(int type, Number value) {
        this.type = (byte) type;
        this.value = value;
    }

    @Override
    public byte func_74732_a() {
        return type;
    }

    @Override
    public NBTPrimitive func_74737_b() {
        return new NBTPrimitive(type, value);
    }

    @Override
    void write(DataOutput out) throws IOException {
        switch (type) {
            case 1: out.writeByte(value.byteValue()); break;
            case 2: out.writeShort(value.shortValue()); break;
            case 3: out.writeInt(value.intValue()); break;
            case 4: out.writeLong(value.longValue()); break;
            case 5: out.writeFloat(value.floatValue()); break;
            default: out.writeDouble(value.doubleValue());
        }
    }

    @Override
    void read(DataInput in, int depth) throws IOException {
        switch (type) {
            case 1: value = in.readByte(); break;
            case 2: value = in.readShort(); break;
            case 3: value = in.readInt(); break;
            case 4: value = in.readLong(); break;
            case 5: value = in.readFloat(); break;
            default: value = in.readDouble();
        }
    }

    long longValue() {
        return type >= 5 ? (long) Math.floor(value.doubleValue()) : value.longValue();
    }

    double doubleValue() {
        return value.doubleValue();
    }

    @Override
    public boolean equals(Object other) {
        // Number.equals counts NaN as equal to NaN and 0.0 as unequal to -0.0, unlike 1.12.2's
        // float and double tags, which compare with ==.
        return other instanceof NBTPrimitive && ((NBTPrimitive) other).type == type && ((NBTPrimitive) other).value.equals(value);
    }

    @Override
    public int hashCode() {
        return 31 * type + value.hashCode();
    }

    @Override
    public String toString() {
        return type == 3 ? value.toString() : value.toString() + SUFFIX.charAt(type);
    }
}
