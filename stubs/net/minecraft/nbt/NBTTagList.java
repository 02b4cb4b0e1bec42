// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NBTTagList extends NBTBase {
    private List<NBTBase> tags = new ArrayList<NBTBase>();
    private byte tagType = 0;

    /**
     * A null tag is dropped silently, while 1.12.2 throws on it; end tags and mismatched tags are
     * dropped in both, but 1.12.2 logs a warning.
     */
    public void func_74742_a(NBTBase tag) {
        if (tag == null || tag.func_74732_a() == 0) {
            return;
        }
        if (tagType == 0) {
            tagType = tag.func_74732_a();
        } else if (tagType != tag.func_74732_a()) {
            return;
        }
        tags.add(tag);
    }

    public int func_74745_c() {
        return tags.size();
    }

    public int func_150303_d() {
        return tagType;
    }

    public NBTTagCompound func_150305_b(int index) {
        if (index >= 0 && index < tags.size() && tags.get(index) instanceof NBTTagCompound) {
            return (NBTTagCompound) tags.get(index);
        }
        return new NBTTagCompound();
    }

    public String func_150307_f(int index) {
        if (index < 0 || index >= tags.size()) {
            return "";
        }
        NBTBase tag = tags.get(index);
        return tag instanceof NBTTagString ? ((NBTTagString) tag).data : tag.toString();
    }

    @Override
    public byte func_74732_a() {
        return 9;
    }

    @Override
    public NBTTagList func_74737_b() {
        NBTTagList copy = new NBTTagList();
        copy.tagType = tagType;
        for (NBTBase tag : tags) {
            copy.tags.add(tag.func_74737_b());
        }
        return copy;
    }

    @Override
    void write(DataOutput out) throws IOException {
        out.writeByte(tags.isEmpty() ? 0 : tagType);
        out.writeInt(tags.size());
        for (NBTBase tag : tags) {
            tag.write(out);
        }
    }

    @Override
    void read(DataInput in, int depth) throws IOException {
        checkDepth(depth);
        byte type = in.readByte();
        int length = in.readInt();
        // For entries with no type, 1.12.2 throws a RuntimeException, not an IOException.
        if (length < 0 || (type == 0 && length > 0)) {
            throw new IOException("Bad NBT list: type " + type + ", length " + length);
        }
        tagType = type;
        tags = new ArrayList<NBTBase>(Math.min(length, 4096));
        for (int i = 0; i < length; i++) {
            NBTBase tag = create(type);
            tag.read(in, depth + 1);
            tags.add(tag);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NBTTagList && ((NBTTagList) other).tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < tags.size(); i++) {
            out.append(i == 0 ? "" : ",").append(tags.get(i));
        }
        return out.append(']').toString();
    }
}
