// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.entity;

import java.util.Random;
import java.util.UUID;

import net.minecraft.command.ICommandSender;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.World;

public abstract class Entity implements ICommandSender {
    private static int nextEntityId;

    private int entityId = nextEntityId++;
    protected UUID field_96093_i = UUID.randomUUID();
    public World field_70170_p;
    public double field_70165_t;
    public double field_70163_u;
    public double field_70161_v;
    public double field_70142_S;
    public double field_70137_T;
    public double field_70136_U;
    public double field_70159_w;
    public double field_70181_x;
    public double field_70179_y;
    public float field_70177_z;
    public float field_70125_A;
    public boolean field_70128_L;
    public float field_70130_N = 0.6F;
    public float field_70131_O = 1.8F;
    public boolean field_70133_I;
    public float field_70143_R;
    public boolean field_70145_X;
    protected Random field_70146_Z = new Random();
    public int field_70173_aa;
    protected EntityDataManager field_70180_af;
    public int field_71093_bK;
    private boolean noGravity;
    private boolean sneaking;
    private NBTTagCompound customEntityData;

    public Entity(World world) {
        this.field_70170_p = world;
        if (world != null) this.field_71093_bK = world.field_73011_w.getDimension();
        this.field_70180_af = new EntityDataManager(this);
        this.func_70088_a();
    }

    protected abstract void func_70088_a();
    protected abstract void func_70037_a(NBTTagCompound compound);
    protected abstract void func_70014_b(NBTTagCompound compound);

    public int func_145782_y() { return entityId; }
    public UUID func_110124_au() { return field_96093_i; }
    public UUID getPersistentID() { return field_96093_i; }
    /**
     * This gives the class's simple name; Minecraft's entity gives its custom name or its
     * translated entity name.
     */
    public String func_70005_c_() { return getClass().getSimpleName(); }

    @Override
    public World func_130014_f_() { return field_70170_p; }

    @Override
    public MinecraftServer func_184102_h() { return field_70170_p == null ? null : field_70170_p.func_73046_m(); }

    @Override
    public void func_145747_a(ITextComponent component) {}

    @Override
    public boolean func_70003_b(int level, String command) { return false; }

    public NBTTagCompound getEntityData() {
        if (customEntityData == null) customEntityData = new NBTTagCompound();
        return customEntityData;
    }

    public BlockPos func_180425_c() { return new BlockPos(field_70165_t, field_70163_u + 0.5D, field_70161_v); }

    public AxisAlignedBB func_174813_aQ() {
        double half = field_70130_N / 2.0D;
        return new AxisAlignedBB(field_70165_t - half, field_70163_u, field_70161_v - half, field_70165_t + half, field_70163_u + field_70131_O, field_70161_v + half);
    }

    protected void func_70105_a(float width, float height) {
        this.field_70130_N = width;
        this.field_70131_O = height;
    }

    public void func_189654_d(boolean noGravity) { this.noGravity = noGravity; }
    public boolean func_70093_af() { return sneaking; }
    public void func_70095_a(boolean sneaking) { this.sneaking = sneaking; }
    public float func_70047_e() { return field_70131_O * 0.85F; }

    public void func_70107_b(double x, double y, double z) {
        this.field_70165_t = x;
        this.field_70163_u = y;
        this.field_70161_v = z;
    }

    public void func_70634_a(double x, double y, double z) { func_70107_b(x, y, z); }

    /**
     * Unlike Minecraft, this does not also reset the previous and last-tick positions, so they
     * keep their old values until the next tick.
     */
    public void func_70012_b(double x, double y, double z, float yaw, float pitch) {
        func_70107_b(x, y, z);
        this.field_70177_z = yaw;
        this.field_70125_A = pitch;
    }

    public double func_70092_e(double x, double y, double z) {
        double dx = field_70165_t - x;
        double dy = field_70163_u - y;
        double dz = field_70161_v - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double func_70068_e(Entity other) { return func_70092_e(other.field_70165_t, other.field_70163_u, other.field_70161_v); }

    public double func_174818_b(BlockPos pos) {
        return func_70092_e(pos.func_177958_n() + 0.5D, pos.func_177956_o() + 0.5D, pos.func_177952_p() + 0.5D) ;
    }

    public EnumFacing func_174811_aO() { return EnumFacing.func_176733_a(field_70177_z); }

    /**
     * partialTicks is ignored; Minecraft interpolates from the previous rotation when it is below
     * 1, and the eye position below does the same with the previous position.
     */
    public Vec3d func_70676_i(float partialTicks) {
        double yaw = Math.toRadians(-field_70177_z) - Math.PI;
        double pitch = Math.toRadians(-field_70125_A);
        double horizontal = -Math.cos(pitch);
        return new Vec3d(Math.sin(yaw) * horizontal, Math.sin(pitch), Math.cos(yaw) * horizontal);
    }

    public Vec3d func_70040_Z() { return func_70676_i(1.0F); }

    public Vec3d func_174824_e(float partialTicks) { return new Vec3d(field_70165_t, field_70163_u + func_70047_e(), field_70161_v); }

    public RayTraceResult func_174822_a(double distance, float partialTicks) {
        Vec3d eye = func_174824_e(partialTicks);
        Vec3d look = func_70676_i(partialTicks);
        return field_70170_p.func_147447_a(eye, eye.func_72441_c(look.field_72450_a * distance, look.field_72448_b * distance, look.field_72449_c * distance), false, false, true);
    }

    public boolean func_70097_a(DamageSource source, float amount) { return false; }

    public void func_70106_y() { this.field_70128_L = true; }

    /** One tick: remembers the last position, counts the tick and moves by the motion. */
    public void func_70071_h_() {
        this.field_70142_S = field_70165_t;
        this.field_70137_T = field_70163_u;
        this.field_70136_U = field_70161_v;
        this.field_70173_aa++;
    }

    protected void moveByMotion() {
        if (!noGravity) field_70181_x -= 0.04D;
        func_70107_b(field_70165_t + field_70159_w, field_70163_u + field_70181_x, field_70161_v + field_70179_y);
        if (!noGravity && !field_70145_X && field_70170_p.func_180495_p(new BlockPos(field_70165_t, field_70163_u, field_70161_v)).func_185904_a().func_76220_a()) {
            field_70163_u = Math.floor(field_70163_u) + 1.0D;
            field_70181_x = 0.0D;
        }
        field_70159_w *= 0.91D;
        field_70181_x *= 0.98D;
        field_70179_y *= 0.91D;
    }

    /**
     * The tag layout differs from Minecraft's, which stores the position as a "Pos" list and the
     * UUID as two long values.
     */
    public NBTTagCompound func_189511_e(NBTTagCompound compound) {
        compound.func_74780_a("PosX", field_70165_t);
        compound.func_74780_a("PosY", field_70163_u);
        compound.func_74780_a("PosZ", field_70161_v);
        compound.func_74778_a("UUID", field_96093_i.toString());
        compound.func_74768_a("Dimension", field_71093_bK);
        if (customEntityData != null) compound.func_74782_a("ForgeData", customEntityData);
        func_70014_b(compound);
        return compound;
    }

    public void func_70020_e(NBTTagCompound compound) {
        func_70107_b(compound.func_74769_h("PosX"), compound.func_74769_h("PosY"), compound.func_74769_h("PosZ"));
        if (compound.func_74764_b("UUID")) field_96093_i = UUID.fromString(compound.func_74779_i("UUID"));
        field_71093_bK = compound.func_74762_e("Dimension");
        if (compound.func_150297_b("ForgeData", 10)) customEntityData = compound.func_74775_l("ForgeData");
        func_70037_a(compound);
    }
}
