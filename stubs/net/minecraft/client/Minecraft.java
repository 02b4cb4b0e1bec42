// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.client;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;

import net.minecraft.client.audio.SoundHandler;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiMainMenu;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraftforge.client.event.GuiOpenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.gameevent.TickEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The client's plain state. The launcher sets field_71439_g (player) and field_71441_e (world) directly,
 * calls func_71407_l() once per client tick and shows the title screen with func_147108_a(null) while no world is set.
 */
public class Minecraft {
    private static final Logger LOGGER = LogManager.getLogger();
    private static Minecraft instance;

    public EntityPlayer field_71439_g;
    public WorldClient field_71441_e;
    public GuiScreen field_71462_r;
    public final FontRenderer field_71466_p = new FontRenderer();
    public final GameSettings field_71474_y = new GameSettings();
    public int field_71443_c = 854;
    public int field_71440_d = 480;

    private final TextureManager textureManager = new TextureManager();
    private final SoundHandler soundHandler = new SoundHandler();
    private final Queue<ListenableFutureTask<?>> scheduledTasks = new ArrayDeque<ListenableFutureTask<?>>();
    private volatile boolean running = true;

    private Minecraft() {
    }

    public static synchronized Minecraft func_71410_x() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    public static long func_71386_F() {
        return System.nanoTime() / 1000000L;
    }

    public void func_147108_a(GuiScreen screen) {
        // For null, the game also opens the game-over screen while the player is dead; here only
        // the title screen.
        if (screen == null && this.field_71441_e == null) {
            screen = new GuiMainMenu();
        }
        GuiScreen old = this.field_71462_r;
        GuiOpenEvent event = new GuiOpenEvent(screen);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return;
        }
        screen = event.getGui();
        if (old != null && screen != old) {
            old.func_146281_b();
        }
        this.field_71462_r = screen;
        if (screen != null) {
            // The game passes the scaled size; here the raw display size, 854 by 480 unless
            // changed, is used.
            screen.func_146280_a(this, this.field_71443_c, this.field_71440_d);
        }
    }

    public ListenableFuture<Object> func_152344_a(Runnable runnable) {
        // Always queued, even on the client thread, where the game runs the task at once and
        // returns a finished future.
        ListenableFutureTask<Object> task = ListenableFutureTask.create(Executors.callable(runnable));
        synchronized (this.scheduledTasks) {
            this.scheduledTasks.add(task);
        }
        return task;
    }

    /** One client tick: runs the scheduled tasks, posts ClientTickEvent START/END around updating the open screen. */
    public void func_71407_l() {
        // The game runs these tasks in its loop before the tick, not inside it.
        while (true) {
            ListenableFutureTask<?> task;
            synchronized (this.scheduledTasks) {
                task = this.scheduledTasks.poll();
            }
            if (task == null) {
                break;
            }
            task.run();
            try {
                task.get();
            } catch (ExecutionException e) {
                LOGGER.fatal("Error executing task", e.getCause());
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (this.field_71462_r != null) {
            this.field_71462_r.func_73876_c();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    public TextureManager func_110434_K() {
        return this.textureManager;
    }

    public SoundHandler func_147118_V() {
        return this.soundHandler;
    }

    public Entity func_175606_aa() {
        return this.field_71439_g;
    }

    public void func_71400_g() {
        this.running = false;
    }

    public boolean isRunning() {
        return this.running;
    }
}
