// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.world;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.IProgressUpdate;
import net.minecraft.world.storage.WorldInfo;

public class WorldServer extends World {
    private final MinecraftServer server;

    public WorldServer(MinecraftServer server, WorldInfo info, int dimension) {
        super(info, new WorldProvider(dimension), false);
        this.server = server;
    }

    @Override
    public MinecraftServer func_73046_m() { return server; }

    /**
     * Empty: no particle packet goes to players, unlike the game's server world.
     */
    public void func_175739_a(EnumParticleTypes type, double x, double y, double z, int count, double dx, double dy, double dz, double speed, int... params) {}

    /** Saves the world's entities and tile entities under the server's folder. */
    public void func_73044_a(boolean all, IProgressUpdate progress) throws MinecraftException {
        // Ignores both arguments and writes one file per dimension, where the game saves level
        // data and region files, and nothing while saving is disabled.
        NBTTagCompound root = new NBTTagCompound();
        NBTTagList entities = new NBTTagList();
        List<Entity> list;
        synchronized (field_72996_f) {
            list = new ArrayList<Entity>(field_72996_f);
        }
        for (Entity entity : list) {
            if (!(entity instanceof EntityPlayer)) entities.func_74742_a(entity.func_189511_e(new NBTTagCompound()));
        }
        NBTTagList tiles = new NBTTagList();
        synchronized (field_147482_g) {
            for (TileEntity tile : field_147482_g) tiles.func_74742_a(tile.func_189515_b(new NBTTagCompound()));
        }
        root.func_74782_a("Entities", entities);
        root.func_74782_a("TileEntities", tiles);
        File file = new File(server.getDataDirectory(), "world/DIM" + field_73011_w.getDimension() + ".dat");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            CompressedStreamTools.func_74799_a(root, out);
        } catch (IOException e) {
            throw new MinecraftException("Could not save " + file + ": " + e.getMessage());
        }
    }
}
