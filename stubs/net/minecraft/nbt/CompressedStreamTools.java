// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class CompressedStreamTools {
    public static NBTTagCompound func_74796_a(InputStream input) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(input)))) {
            if (in.readByte() != 10) {
                throw new IOException("Root NBT tag must be a named compound");
            }
            in.readUTF();
            NBTTagCompound root = new NBTTagCompound();
            root.read(in, 0);
            return root;
        }
    }

    public static void func_74799_a(NBTTagCompound compound, OutputStream output) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(output)))) {
            out.writeByte(10);
            out.writeUTF("");
            compound.write(out);
        }
    }
}
