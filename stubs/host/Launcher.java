// Stand-in for the host (Forge's loader and a Minecraft server), not the game's code: starts BrisaLio as they do.
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Stream;

import com.mojang.authlib.GameProfile;

import net.minecraft.block.state.IBlockState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLiving;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.Blocks;
import net.minecraft.init.Items;
import net.minecraft.init.SoundEvents;
import net.minecraft.item.ItemStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ActionResult;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.client.event.ModelRegistryEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegistryEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.world.WorldEvent;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.SidedProxy;
import net.minecraftforge.fml.common.event.FMLPostInitializationEvent;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.common.event.FMLServerStartedEvent;
import net.minecraftforge.fml.common.event.FMLServerStartingEvent;
import net.minecraftforge.fml.common.registry.ForgeRegistries;
import net.minecraftforge.fml.relauncher.Side;

import org.apache.logging.log4j.LogManager;

/**
 * Loads the mod as Forge does (annotations, proxy, subscribers, lifecycle events), starts a server with the
 * overworld, logs one op player in, and offers the player's console, chat and hand actions.
 * Run: java host.Launcher [--client] [--run DIR]; a line starting with / is a command, any other line is chat.
 */
public class Launcher {
    public final MinecraftServer server;
    public final EntityPlayerMP player;
    public final boolean client;

    private Launcher(File runDir, boolean client) throws Exception {
        this.client = client;
        FMLCommonHandler.instance().setSide(client ? Side.CLIENT : Side.SERVER);
        // The game's bootstrap registers the vanilla blocks, items and sounds before any mod loads.
        Objects.requireNonNull(Blocks.field_150350_a);
        Objects.requireNonNull(Items.field_190931_a);
        Objects.requireNonNull(SoundEvents.field_190021_aL);
        Object mod = loadMod(client);
        Mod info = mod.getClass().getAnnotation(Mod.class);
        call(mod, FMLPreInitializationEvent.class, new FMLPreInitializationEvent(new File(runDir, "config"), LogManager.getLogger(info.modid())));
        MinecraftForge.EVENT_BUS.post(new RegistryEvent.Register<>(ForgeRegistries.BLOCKS));
        MinecraftForge.EVENT_BUS.post(new RegistryEvent.Register<>(ForgeRegistries.ITEMS));
        MinecraftForge.EVENT_BUS.post(new RegistryEvent.Register<>(ForgeRegistries.SOUND_EVENTS));
        MinecraftForge.EVENT_BUS.post(new RegistryEvent.Register<>(ForgeRegistries.RECIPES));
        if (client) MinecraftForge.EVENT_BUS.post(new ModelRegistryEvent());
        // Forge fires FMLInitializationEvent between pre-init and post-init; this launcher skips
        // it, so the mod's init handlers never run here.
        call(mod, FMLPostInitializationEvent.class, new FMLPostInitializationEvent());
        if (client) Minecraft.func_71410_x().func_147108_a(null);

        server = new MinecraftServer(runDir);
        FMLCommonHandler.instance().setMinecraftServerInstance(server);
        WorldServer overworld = server.func_71218_a(0);
        // A flat 65 × 65 stone floor at y 63 around the origin replaces the world that a real
        // server generates or loads.
        for (int x = -32; x <= 32; x++) {
            for (int z = -32; z <= 32; z++) overworld.func_180501_a(new BlockPos(x, 63, z), Blocks.field_150348_b.func_176223_P(), 2);
        }
        MinecraftForge.EVENT_BUS.post(new WorldEvent.Load(overworld));
        call(mod, FMLServerStartingEvent.class, new FMLServerStartingEvent(server));
        call(mod, FMLServerStartedEvent.class, new FMLServerStartedEvent());

        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes(StandardCharsets.UTF_8)), "Player");
        player = new EntityPlayerMP(server, overworld, profile);
        player.func_70107_b(0.5D, 64.0D, 0.5D);
        server.func_184103_al().func_152605_a(profile);
        if (client) {
            Minecraft mc = Minecraft.func_71410_x();
            mc.field_71439_g = player;
            mc.field_71441_e = new WorldClient(overworld);
            mc.func_147108_a(null);
        }
        server.func_184103_al().func_72377_c(player);
    }

    public static Launcher start(File runDir, boolean client) throws Exception {
        return new Launcher(runDir, client);
    }

    /** Finds the @Mod class among the mod's compiled classes, sets its instance and proxy, registers its subscribers. */
    private static Object loadMod(boolean client) throws Exception {
        Object mod = null;
        Side side = client ? Side.CLIENT : Side.SERVER;
        for (Class<?> type : modClasses()) {
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber != null && Arrays.asList(subscriber.value()).contains(side)) MinecraftForge.EVENT_BUS.register(type);
            if (type.getAnnotation(Mod.class) == null) continue;
            mod = type.getDeclaredConstructor().newInstance();
            for (Field field : type.getDeclaredFields()) {
                if (field.isAnnotationPresent(Mod.Instance.class)) field.set(null, mod);
                SidedProxy proxy = field.getAnnotation(SidedProxy.class);
                if (proxy != null) field.set(null, Class.forName(client ? proxy.clientSide() : proxy.serverSide()).getDeclaredConstructor().newInstance());
            }
        }
        if (mod == null) throw new IllegalStateException("No @Mod class found");
        return mod;
    }

    private static List<Class<?>> modClasses() throws Exception {
        List<Class<?>> found = new ArrayList<>();
        for (URL root : java.util.Collections.list(Launcher.class.getClassLoader().getResources("com"))) {
            if (!"file".equals(root.getProtocol())) continue;
            Path base = Paths.get(root.toURI()).getParent();
            try (Stream<Path> files = Files.walk(base.resolve("com"))) {
                for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                    String name = base.relativize(file).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                    if (!name.startsWith("com.mojang.")) found.add(Class.forName(name, false, Launcher.class.getClassLoader()));
                }
            }
        }
        return found;
    }

    private static void call(Object mod, Class<?> eventType, Object event) throws Exception {
        for (Method method : mod.getClass().getDeclaredMethods()) {
            if (method.isAnnotationPresent(Mod.EventHandler.class) && method.getParameterTypes()[0] == eventType) method.invoke(mod, event);
        }
    }

    /** One tick of the server, then of the client when one runs. */
    public void tick() {
        server.tick();
        if (client) Minecraft.func_71410_x().func_71407_l();
    }

    public void ticks(int count) {
        for (int i = 0; i < count; i++) tick();
    }

    public void command(String line) {
        server.func_71187_D().func_71556_a(player, line);
    }

    /** Chat: the chat event, then to everyone unless a handler cancelled it. */
    public void chat(String message) {
        ServerChatEvent event = new ServerChatEvent(player, message, new TextComponentString("<" + player.func_70005_c_() + "> " + message));
        if (!MinecraftForge.EVENT_BUS.post(event)) server.func_184103_al().func_148539_a(event.getComponent());
    }

    /** Right-click with the held item in the air: the client's turn (empty hand only fires its event), then the server's. */
    public ItemStack useItem(EnumHand hand) {
        ItemStack held = player.func_184586_b(hand);
        if (client) {
            onClient(() -> {
                if (held.func_190926_b()) MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickEmpty(player, hand));
                else held.func_77973_b().func_77659_a(player.field_70170_p, player, hand);
            });
        }
        if (held.func_190926_b()) return held;
        // Unlike Forge, no RightClickItem event is posted before the item's use on either side.
        ActionResult<ItemStack> result = held.func_77973_b().func_77659_a(player.field_70170_p, player, hand);
        player.func_184611_a(hand, result.func_188398_b());
        return result.func_188398_b();
    }

    /** Right-click on a block face (placing a held block item too): on each side the event, then the block, then the item. */
    public EnumActionResult rightClickBlock(BlockPos pos, EnumFacing face) {
        if (client) onClient(() -> clickBlock(pos, face));
        return clickBlock(pos, face);
    }

    private EnumActionResult clickBlock(BlockPos pos, EnumFacing face) {
        World world = player.field_70170_p;
        // The hit point is always the block's centre, and the face offsets passed on are fixed at
        // 0.5, whereas the game passes where the player actually aimed.
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, EnumHand.MAIN_HAND, pos, face, new Vec3d(pos.func_177958_n() + 0.5D, pos.func_177956_o() + 0.5D, pos.func_177952_p() + 0.5D));
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        ItemStack held = player.func_184586_b(EnumHand.MAIN_HAND);
        IBlockState state = world.func_180495_p(pos);
        if ((!player.func_70093_af() || held.func_190926_b())
                && state.func_177230_c().func_180639_a(world, pos, state, player, EnumHand.MAIN_HAND, face, 0.5F, 0.5F, 0.5F)) {
            return EnumActionResult.SUCCESS;
        }
        return held.func_190926_b() ? EnumActionResult.PASS : held.func_77973_b().func_180614_a(player, world, pos, EnumHand.MAIN_HAND, face, 0.5F, 0.5F, 0.5F);
    }

    /** Runs a client-side step with the player seen from the client's world, as the client's own player is. */
    private void onClient(Runnable step) {
        World serverWorld = player.field_70170_p;
        player.field_70170_p = Minecraft.func_71410_x().field_71441_e;
        try {
            step.run();
        } finally {
            player.field_70170_p = serverWorld;
        }
    }

    public boolean hitEntity(Entity target) {
        // Deals a fixed 1 point of player damage with no attack event, unlike the game's attack,
        // which uses the held item.
        return target.func_70097_a(DamageSource.func_76365_a(player), 1.0F);
    }

    public boolean rightClickEntity(Entity target) {
        // Forge first posts an EntityInteract event, which is skipped here.
        return target instanceof EntityLiving && ((EntityLiving) target).func_184230_a(player, EnumHand.MAIN_HAND);
    }

    public static void main(String[] args) throws Exception {
        List<String> options = Arrays.asList(args);
        int run = options.indexOf("--run");
        Launcher launcher = start(new File(run >= 0 ? args[run + 1] : "run"), options.contains("--client"));
        Thread ticker = new Thread(() -> {
            while (true) {
                long next = System.currentTimeMillis() + 50L;
                launcher.tick();
                try {
                    Thread.sleep(Math.max(0L, next - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "Server thread");
        ticker.setDaemon(true);
        ticker.start();
        System.out.println("BrisaLio server started. Type /sol help, or chat.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            String input = line.trim();
            if (input.isEmpty()) continue;
            if ("stop".equals(input) || "/stop".equals(input)) break;
            launcher.server.func_152344_a(() -> {
                // Console commands run as the player, whereas a real server's console runs them as
                // the server itself.
                if (input.startsWith("/")) launcher.command(input); else launcher.chat(input);
            });
        }
        Thread.sleep(200L);
        System.exit(0);
    }
}
