// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.server;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.advancements.AdvancementManager;
import net.minecraft.command.CommandHandler;
import net.minecraft.command.ICommandManager;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.management.PlayerList;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraft.world.storage.WorldInfo;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.relauncher.Side;

/** A server with the overworld: its tick runs the scheduled tasks, the worlds and the players, between the tick events. */
public class MinecraftServer implements ICommandSender {
    public final WorldServer[] field_71305_c;
    private final File dataDirectory;
    private final PlayerList playerList = new PlayerList(this);
    private final CommandHandler commandManager = new CommandHandler();
    private final AdvancementManager advancementManager = new AdvancementManager();
    private final ConcurrentLinkedQueue<Runnable> scheduledTasks = new ConcurrentLinkedQueue<Runnable>();
    private volatile Thread serverThread;

    public MinecraftServer(File dataDirectory) {
        this.dataDirectory = dataDirectory;
        this.field_71305_c = new WorldServer[]{new WorldServer(this, new WorldInfo(), 0)};
    }

    public File getDataDirectory() { return dataDirectory; }

    public WorldServer func_71218_a(int dimension) {
        for (WorldServer world : field_71305_c) if (world.field_73011_w.getDimension() == dimension) return world;
        // An unknown dimension gives the overworld here, while 1.12.2 asks Forge's
        // DimensionManager, which loads the dimension if needed.
        return field_71305_c[0];
    }

    public PlayerList func_184103_al() { return playerList; }
    public ICommandManager func_71187_D() { return commandManager; }
    public AdvancementManager func_191949_aK() { return advancementManager; }
    public int func_71233_x() { return playerList.func_181057_v().size(); }
    /**
     * The value is fixed at 20, while 1.12.2 reads the maximum from its player list.
     */
    public int func_71275_y() { return 20; }

    /** Runs the task now when called on the server thread, else on the next tick. */
    public void func_152344_a(Runnable task) {
        if (Thread.currentThread() == serverThread) task.run(); else scheduledTasks.add(task);
    }

    public void tick() {
        serverThread = Thread.currentThread();
        Runnable task;
        while ((task = scheduledTasks.poll()) != null) task.run();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        for (WorldServer world : field_71305_c) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.WorldTickEvent(Side.SERVER, TickEvent.Phase.START, world));
            world.tick();
            MinecraftForge.EVENT_BUS.post(new TickEvent.WorldTickEvent(Side.SERVER, TickEvent.Phase.END, world));
        }
        for (EntityPlayerMP player : new ArrayList<EntityPlayerMP>(playerList.func_181057_v())) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
            player.func_70071_h_();
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
    }

    @Override
    public String func_70005_c_() { return "Server"; }

    @Override
    public void func_145747_a(ITextComponent component) { System.out.println("[Server] " + component.func_150260_c()); }

    @Override
    public boolean func_70003_b(int level, String command) { return true; }

    @Override
    public World func_130014_f_() { return field_71305_c[0]; }

    @Override
    public MinecraftServer func_184102_h() { return this; }

    @Override
    public BlockPos func_180425_c() { return BlockPos.field_177992_a; }
}
