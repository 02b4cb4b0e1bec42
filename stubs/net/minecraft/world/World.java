// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.google.common.base.Predicate;

import net.minecraft.block.Block;
import net.minecraft.block.state.IBlockState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.audio.ISound;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Blocks;
import net.minecraft.item.Item;
import net.minecraft.item.ItemRecord;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.ITickable;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.biome.Biome;
import net.minecraft.world.storage.WorldInfo;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.relauncher.Side;

/** A world of block states by position (air where unset), tile entities, entities, time and weather. */
public abstract class World implements IBlockAccess {
    public final boolean field_72995_K;
    public WorldProvider field_73011_w;
    public final Random field_73012_v = new Random();
    public final List<Entity> field_72996_f;
    public final List<TileEntity> field_147482_g;
    protected final Map<BlockPos, IBlockState> blocks;
    protected final Map<BlockPos, TileEntity> tileEntities;
    protected final List<Object[]> scheduledUpdates;
    protected final WorldInfo worldInfo;
    protected final GameRules gameRules;
    /** The records the in-process client plays, by the block they play at. */
    private static final Map<BlockPos, ISound> RECORDS_PLAYING = new HashMap<BlockPos, ISound>();

    protected World(WorldInfo info, WorldProvider provider, boolean isRemote) {
        this.worldInfo = info;
        this.field_73011_w = provider;
        this.field_72995_K = isRemote;
        this.blocks = new HashMap<BlockPos, IBlockState>();
        this.tileEntities = new HashMap<BlockPos, TileEntity>();
        this.field_72996_f = Collections.synchronizedList(new ArrayList<Entity>());
        this.field_147482_g = new ArrayList<TileEntity>();
        this.scheduledUpdates = new ArrayList<Object[]>();
        this.gameRules = new GameRules();
    }

    /** A client view that shares a server world's storage. */
    protected World(World shared, boolean isRemote) {
        this.worldInfo = shared.worldInfo;
        this.field_73011_w = shared.field_73011_w;
        this.field_72995_K = isRemote;
        this.blocks = shared.blocks;
        this.tileEntities = shared.tileEntities;
        this.field_72996_f = shared.field_72996_f;
        this.field_147482_g = shared.field_147482_g;
        this.scheduledUpdates = shared.scheduledUpdates;
        this.gameRules = shared.gameRules;
    }

    public MinecraftServer func_73046_m() { return null; }
    public WorldInfo func_72912_H() { return worldInfo; }
    public GameRules func_82736_K() { return gameRules; }

    @Override
    public IBlockState func_180495_p(BlockPos pos) {
        IBlockState state = blocks.get(pos);
        return state == null ? Blocks.field_150350_a.func_176223_P() : state;
    }

    public boolean func_175623_d(BlockPos pos) { return func_180495_p(pos).func_177230_c() == Blocks.field_150350_a; }
    public boolean func_175667_e(BlockPos pos) { return pos.func_177956_o() >= 0 && pos.func_177956_o() < 256; }
    public boolean func_175698_g(BlockPos pos) { return func_180501_a(pos, Blocks.field_150350_a.func_176223_P(), 3); }

    /** Sets a block: the old block's tile entity goes, the new block's comes, flag 1 tells the neighbours. A client view changes nothing. */
    public boolean func_180501_a(BlockPos pos, IBlockState state, int flags) {
        // The game's World lets client worlds set blocks too; here a client view always returns
        // false.
        if (field_72995_K || !func_175667_e(pos)) return false;
        IBlockState old = func_180495_p(pos);
        if (old == state) return false;
        Block oldBlock = old.func_177230_c();
        Block block = state.func_177230_c();
        synchronized (blocks) {
            if (block == Blocks.field_150350_a) blocks.remove(pos); else blocks.put(pos, state);
        }
        if (oldBlock != block) {
            oldBlock.func_180663_b(this, pos, old);
            if (block.hasTileEntity(state)) {
                TileEntity tile = block.createTileEntity(this, state);
                if (tile != null) func_175690_a(pos, tile);
            }
            block.func_176213_c(this, pos, state);
        }
        if ((flags & 1) != 0) func_175685_c(pos, block, true);
        return true;
    }

    @Override
    public TileEntity func_175625_s(BlockPos pos) { return tileEntities.get(pos); }

    public void func_175690_a(BlockPos pos, TileEntity tile) {
        func_175713_t(pos);
        tile.func_145834_a(this);
        tile.func_174878_a(pos);
        synchronized (field_147482_g) {
            tileEntities.put(pos, tile);
            field_147482_g.add(tile);
        }
    }

    public void func_175713_t(BlockPos pos) {
        synchronized (field_147482_g) {
            TileEntity old = tileEntities.remove(pos);
            if (old != null) {
                old.func_145843_s();
                field_147482_g.remove(old);
            }
        }
    }

    /**
     * Ignores updateObservers and tells neighbours in EnumFacing order, where the game goes west,
     * east, down, up, north, south and updates observers when the flag is set.
     */
    public void func_175685_c(BlockPos pos, Block block, boolean updateObservers) {
        for (EnumFacing side : EnumFacing.values()) {
            BlockPos next = pos.func_177972_a(side);
            IBlockState state = func_180495_p(next);
            state.func_177230_c().func_189540_a(state, this, next, block, pos);
        }
    }

    /** The weak power the block at pos gives, asked from the side the game passes: the direction from the asking neighbour towards it. */
    public int func_175651_c(BlockPos pos, EnumFacing facing) {
        IBlockState state = func_180495_p(pos);
        // Only weak power is asked here; the game asks a block that conducts, such as a solid
        // cube, for the strong power reaching it.
        return state.func_177230_c().func_180656_a(state, this, pos, facing);
    }

    public boolean func_175640_z(BlockPos pos) {
        for (EnumFacing side : EnumFacing.values()) {
            if (func_175651_c(pos.func_177972_a(side), side) > 0) return true;
        }
        return false;
    }

    public void func_175684_a(BlockPos pos, Block block, int delay) {
        synchronized (scheduledUpdates) {
            scheduledUpdates.add(new Object[]{pos, block, func_82737_E() + delay});
        }
    }

    /**
     * Empty here, so no listener hears of the change, unlike the game.
     */
    public void func_184138_a(BlockPos pos, IBlockState oldState, IBlockState newState, int flags) {}
    public void func_175704_b(BlockPos from, BlockPos to) {}
    public void func_175666_e(BlockPos pos, Block block) {}
    /** The server's sound packet: an in-process client in this dimension within hearing range (16 blocks, more when loud) plays it. */
    public void func_184133_a(EntityPlayer player, BlockPos pos, SoundEvent sound, SoundCategory category, float volume, float pitch) {
        Minecraft mc = listener(player, pos, volume > 1.0F ? 16.0D * volume : 16.0D);
        if (mc != null) mc.func_147118_V().func_147682_a(sound(pos, sound, category, volume, pitch));
    }

    /** The server's world event to its clients; only 1010 is known: play the record whose item id is data, 0 stops it. */
    public void func_180498_a(EntityPlayer player, int type, BlockPos pos, int data) {
        if (type != 1010) return;
        Item item = Item.byId(data);
        func_184149_a(pos, item instanceof ItemRecord ? ((ItemRecord) item).sound : null);
    }

    /** An in-process client within a record's range (64 blocks) stops the record playing at pos, then plays this one (null: none). */
    public void func_184149_a(BlockPos pos, SoundEvent record) {
        Minecraft mc = listener(null, pos, 64.0D);
        if (mc == null) return;
        ISound old = RECORDS_PLAYING.remove(pos);
        if (old != null) mc.func_147118_V().func_147683_b(old);
        if (record == null) return;
        ISound sound = sound(pos, record, SoundCategory.RECORDS, 4.0F, 1.0F);
        RECORDS_PLAYING.put(pos, sound);
        mc.func_147118_V().func_147682_a(sound);
    }

    /** The in-process client when this is a server world and its player, not the given one, is in this dimension within range. */
    private Minecraft listener(EntityPlayer player, BlockPos pos, double range) {
        if (field_72995_K || FMLCommonHandler.instance().getSide() != Side.CLIENT) return null;
        Minecraft mc = Minecraft.func_71410_x();
        EntityPlayer listener = mc.field_71439_g;
        if (mc.field_71441_e == null || listener == null || listener == player || listener.field_71093_bK != field_73011_w.getDimension()
                || listener.func_174818_b(pos) > range * range) return null;
        return mc;
    }

    private static ISound sound(BlockPos pos, SoundEvent sound, SoundCategory category, float volume, float pitch) {
        return new ISound() {
            public ResourceLocation func_147650_b() { return sound.func_187503_a(); }
            public SoundCategory func_184365_d() { return category; }
            public float func_147653_e() { return volume; }
            public float func_147655_f() { return pitch; }
            public float func_147649_g() { return pos.func_177958_n() + 0.5F; }
            public float func_147654_h() { return pos.func_177956_o() + 0.5F; }
            public float func_147651_i() { return pos.func_177952_p() + 0.5F; }
        };
    }
    /**
     * Empty, so no particle appears, even in a client view, unlike the game's client world.
     */
    public void func_175688_a(EnumParticleTypes type, double x, double y, double z, double dx, double dy, double dz, int... params) {}

    /**
     * Always plains, where the game reads the biome stored for the chunk.
     */
    public Biome func_180494_b(BlockPos pos) { return Biome.PLAINS; }

    /**
     * Any non-air block above blocks the sky here; the game uses its height map, which blocks that
     * let light through, such as glass, do not raise.
     */
    public boolean func_175678_i(BlockPos pos) {
        for (int y = pos.func_177956_o(); y < 256; y++) {
            if (!func_175623_d(new BlockPos(pos.func_177958_n(), y, pos.func_177952_p()))) return false;
        }
        return true;
    }

    public long func_72820_D() { return worldInfo.worldTime; }
    public long func_82737_E() { return worldInfo.totalTime; }
    public void func_72877_b(long time) { worldInfo.worldTime = time; }
    public boolean func_72896_J() { return worldInfo.func_76059_o(); }
    public boolean func_72911_I() { return worldInfo.func_76061_m(); }

    /** The sun's angle as a fraction of a turn: 0 at noon, 0.5 at midnight. */
    public float func_72826_c(float partialTicks) {
        // Linear in time, where the game eases the angle with a cosine term: at time 0 this gives
        // 0.75, the game about 0.78; noon and midnight agree.
        float angle = ((worldInfo.worldTime % 24000L) + partialTicks) / 24000.0F - 0.25F;
        return angle < 0.0F ? angle + 1.0F : angle;
    }

    public boolean func_72838_d(Entity entity) {
        if (field_72995_K) return false;
        entity.field_70170_p = this;
        entity.field_71093_bK = field_73011_w.getDimension();
        field_72996_f.add(entity);
        return true;
    }

    public Entity func_73045_a(int id) {
        synchronized (field_72996_f) {
            for (Entity entity : field_72996_f) if (entity.func_145782_y() == id) return entity;
        }
        return null;
    }

    public <T extends Entity> List<T> func_72872_a(Class<? extends T> type, AxisAlignedBB box) {
        List<T> found = new ArrayList<T>();
        synchronized (field_72996_f) {
            for (Entity entity : field_72996_f) {
                if (!entity.field_70128_L && type.isInstance(entity) && entity.func_174813_aQ().func_72326_a(box)) found.add(type.cast(entity));
            }
        }
        return found;
    }

    public <T extends Entity> List<T> func_175644_a(Class<? extends T> type, Predicate<? super T> filter) {
        List<T> found = new ArrayList<T>();
        synchronized (field_72996_f) {
            for (Entity entity : field_72996_f) {
                if (type.isInstance(entity) && filter.apply(type.cast(entity))) found.add(type.cast(entity));
            }
        }
        return found;
    }

    /** Steps along the segment and returns the first non-air block it enters, with the face it came through. */
    public RayTraceResult func_147447_a(Vec3d start, Vec3d end, boolean stopOnLiquid, boolean ignoreNoBox, boolean returnLastUncollidable) {
        double dx = end.field_72450_a - start.field_72450_a;
        double dy = end.field_72448_b - start.field_72448_b;
        double dz = end.field_72449_c - start.field_72449_c;
        // Samples 16 points per block of length, skips the start block and ignores all three
        // flags, where the game tests the start block and each block crossed against its collision
        // box.
        int steps = (int) Math.ceil(Math.sqrt(dx * dx + dy * dy + dz * dz) * 16.0D);
        BlockPos last = new BlockPos(start.field_72450_a, start.field_72448_b, start.field_72449_c);
        for (int i = 1; i <= steps; i++) {
            double t = (double) i / steps;
            Vec3d point = new Vec3d(start.field_72450_a + dx * t, start.field_72448_b + dy * t, start.field_72449_c + dz * t);
            BlockPos pos = new BlockPos(point.field_72450_a, point.field_72448_b, point.field_72449_c);
            if (pos.equals(last)) continue;
            if (!func_175623_d(pos)) {
                EnumFacing side = EnumFacing.UP;
                for (EnumFacing facing : EnumFacing.values()) {
                    if (pos.func_177972_a(facing).equals(last)) side = facing;
                }
                return new RayTraceResult(RayTraceResult.Type.BLOCK, point, side, pos);
            }
            last = pos;
        }
        return null;
    }

    /** One world tick: time, weather, due block updates, ticking tile entities, then entities. */
    public void tick() {
        worldInfo.totalTime++;
        if (gameRules.func_82766_b("doDaylightCycle")) worldInfo.worldTime++;
        worldInfo.tickWeather();
        List<Object[]> due = new ArrayList<Object[]>();
        synchronized (scheduledUpdates) {
            for (Iterator<Object[]> it = scheduledUpdates.iterator(); it.hasNext(); ) {
                Object[] update = it.next();
                if ((Long) update[2] <= worldInfo.totalTime) {
                    due.add(update);
                    it.remove();
                }
            }
        }
        for (Object[] update : due) {
            IBlockState state = func_180495_p((BlockPos) update[0]);
            if (state.func_177230_c() == update[1]) state.func_177230_c().func_180650_b(this, (BlockPos) update[0], state, field_73012_v);
        }
        List<TileEntity> tiles;
        synchronized (field_147482_g) {
            tiles = new ArrayList<TileEntity>(field_147482_g);
        }
        for (TileEntity tile : tiles) {
            if (tile instanceof ITickable && !tile.func_145837_r()) ((ITickable) tile).func_73660_a();
        }
        List<Entity> entities;
        synchronized (field_72996_f) {
            entities = new ArrayList<Entity>(field_72996_f);
        }
        for (Entity entity : entities) {
            if (!entity.field_70128_L && !(entity instanceof EntityPlayer)) entity.func_70071_h_();
            if (entity.field_70128_L) field_72996_f.remove(entity);
        }
    }
}
