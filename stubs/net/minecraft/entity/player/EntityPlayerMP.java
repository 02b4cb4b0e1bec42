// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.entity.player;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.advancements.PlayerAdvancements;
import net.minecraft.client.Minecraft;
import net.minecraft.network.NetHandlerPlayServer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.GameType;
import net.minecraft.world.WorldServer;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.relauncher.Side;

public class EntityPlayerMP extends EntityPlayer {
    private final MinecraftServer server;
    public NetHandlerPlayServer field_71135_a;
    private final PlayerAdvancements advancements = new PlayerAdvancements();
    private GameType gameType = GameType.SURVIVAL;
    /** The lines this player was shown, as its chat screen would hold them. */
    public final List<String> chatLines = new ArrayList<String>();

    public EntityPlayerMP(MinecraftServer server, WorldServer world, GameProfile profile) {
        super(world, profile);
        this.server = server;
    }

    @Override
    public MinecraftServer func_184102_h() { return server; }

    @Override
    public boolean func_70003_b(int level, String command) {
        // Ignores the level and the command, so any operator passes, where the game compares the
        // operator's permission level with the level asked for.
        return server.func_184103_al().func_152596_g(func_146103_bH());
    }

    /** A chat line for this player: through the client's chat event when the client runs here, then shown on the console. */
    @Override
    public void func_145747_a(ITextComponent component) {
        if (FMLCommonHandler.instance().getSide() == Side.CLIENT && Minecraft.func_71410_x().field_71439_g == this) {
            ClientChatReceivedEvent event = new ClientChatReceivedEvent((byte) 0, component);
            if (MinecraftForge.EVENT_BUS.post(event) || event.getMessage() == null) return;
            component = event.getMessage();
        }
        // Records and prints the line instead of sending it over the player's connection as the
        // game does.
        String text = component.func_150260_c();
        synchronized (chatLines) {
            chatLines.add(text);
        }
        System.out.println("[" + func_70005_c_() + "] " + text);
    }

    public void func_71033_a(GameType type) {
        this.gameType = type;
        field_71075_bZ.field_75098_d = type == GameType.CREATIVE;
        field_71075_bZ.field_75101_c = type == GameType.CREATIVE || type == GameType.SPECTATOR;
        field_71075_bZ.field_75102_a = type == GameType.CREATIVE || type == GameType.SPECTATOR;
    }

    public GameType getGameType() { return gameType; }

    public PlayerAdvancements func_192039_O() { return advancements; }
}
