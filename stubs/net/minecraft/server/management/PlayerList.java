// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.server.management;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import com.mojang.authlib.GameProfile;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.NetHandlerPlayServer;
import net.minecraft.network.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.ITextComponent;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.gameevent.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<EntityPlayerMP> players = new CopyOnWriteArrayList<EntityPlayerMP>();
    private final Set<UUID> ops = new HashSet<UUID>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<EntityPlayerMP> func_181057_v() { return players; }

    public EntityPlayerMP func_177451_a(UUID id) {
        for (EntityPlayerMP player : players) if (player.func_110124_au().equals(id)) return player;
        return null;
    }

    public EntityPlayerMP func_152612_a(String name) {
        for (EntityPlayerMP player : players) if (player.func_70005_c_().equalsIgnoreCase(name)) return player;
        return null;
    }

    public void func_152605_a(GameProfile profile) { ops.add(profile.getId()); }
    /**
     * Only the op set counts here, while 1.12.2 also admits a single-player owner with cheats on,
     * and anyone on servers that allow commands to all.
     */
    public boolean func_152596_g(GameProfile profile) { return ops.contains(profile.getId()); }

    /** Logs a player in: into the list and its world, then the login event. */
    public void func_72377_c(EntityPlayerMP player) {
        player.field_71135_a = new NetHandlerPlayServer(player);
        players.add(player);
        player.field_70170_p.func_72838_d(player);
        FMLCommonHandler.instance().bus().post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Packets to every player: in-process the client views share the server's worlds, so there is nothing to send. */
    public void func_148540_a(Packet<?> packet) {}

    public void func_148539_a(ITextComponent component) {
        server.func_145747_a(component);
        for (EntityPlayerMP player : players) player.func_145747_a(component);
    }

    public void func_72389_g() {
        File dir = new File(server.getDataDirectory(), "world/playerdata");
        dir.mkdirs();
        for (EntityPlayerMP player : players) {
            // Each file is written straight to its .dat name, while 1.12.2 writes a .dat.tmp file,
            // renames it and logs failures as warnings instead of messaging the server.
            try (OutputStream out = new FileOutputStream(new File(dir, player.func_110124_au() + ".dat"))) {
                CompressedStreamTools.func_74799_a(player.func_189511_e(new NBTTagCompound()), out);
            } catch (IOException e) {
                server.func_145747_a(new net.minecraft.util.text.TextComponentString("Failed to save player data for " + player.func_70005_c_()));
            }
        }
    }
}
