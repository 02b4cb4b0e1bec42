// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public class NBTTagByteArray extends NBTBase {
    byte[] data;

    public NBTTagByteArray(byte[] data) {
        this.data = data;
    }

    @Override
    public byte func_74732_a() {
        return 7;
    }

    @Override
    public NBTTagByteArray func_74737_b() {
        return new NBTTagByteArray(data.clone());
    }

    @Override
    void write(DataOutput out) throws IOException {
        out.writeInt(data.length);
        out.write(data);
    }

    @Override
    void read(DataInput in, int depth) throws IOException {
        // Any length the stream gives is read here, while 1.12.2 charges each read to a size
        // tracker and throws past its limit.
        int length = in.readInt();
        if (length < 0) {
            throw new IOException("Negative byte array length " + length);
        }
        data = new byte[length];
        in.readFully(data);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NBTTagByteArray && Arrays.equals(((NBTTagByteArray) other).data, data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("[B;");
        for (int i = 0; i < data.length; i++) {
            out.append(i == 0 ? "" : ",").append(data[i]).append('b');
        }
        return out.append(']').toString();
    }
}
