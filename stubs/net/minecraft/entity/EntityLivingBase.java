// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.entity.ai.attributes.IAttribute;
import net.minecraft.entity.ai.attributes.IAttributeInstance;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumHand;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class EntityLivingBase extends Entity {
    private Map<IAttribute, IAttributeInstance> attributes;
    private float health;
    public float field_70761_aq;
    private ItemStack mainHand = ItemStack.field_190927_a;
    private ItemStack offHand = ItemStack.field_190927_a;

    public EntityLivingBase(World world) {
        super(world);
        this.func_110147_ax();
        this.health = func_110138_aP();
    }

    protected void func_110147_ax() {
        func_110148_a(SharedMonsterAttributes.field_111267_a);
    }

    /**
     * Unlike the game, which returns null for an attribute the entity never registered, this stub
     * creates any missing attribute on first request with its default value.
     */
    public IAttributeInstance func_110148_a(IAttribute attribute) {
        if (attributes == null) attributes = new HashMap<IAttribute, IAttributeInstance>();
        IAttributeInstance instance = attributes.get(attribute);
        if (instance == null) {
            instance = new IAttributeInstance(attribute.func_111110_b());
            attributes.put(attribute, instance);
        }
        return instance;
    }

    public float func_110143_aJ() { return health; }
    public float func_110138_aP() { return (float) func_110148_a(SharedMonsterAttributes.field_111267_a).func_111126_e(); }
    public void func_70606_j(float value) { this.health = Math.max(0.0F, Math.min(value, func_110138_aP())); }
    /**
     * Heals even at zero health and posts no heal event, where the game does neither.
     */
    public void func_70691_i(float amount) { func_70606_j(health + amount); }

    public ItemStack func_184586_b(EnumHand hand) {
        return hand == EnumHand.OFF_HAND ? offHand : func_184614_ca();
    }

    public void func_184611_a(EnumHand hand, ItemStack stack) {
        if (hand == EnumHand.OFF_HAND) offHand = stack; else setMainHand(stack);
    }

    public ItemStack func_184614_ca() { return mainHand; }
    public ItemStack func_184592_cb() { return offHand; }
    protected void setMainHand(ItemStack stack) { this.mainHand = stack; }

    /** Damage goes through the hurt event, which a handler may cancel or change. */
    @Override
    public boolean func_70097_a(DamageSource source, float amount) {
        // Skips armor, absorption and hurt cooldown, and removes the entity at once at zero
        // health.
        if (field_70170_p.field_72995_K || field_70128_L) return false;
        LivingHurtEvent event = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(event) || event.getAmount() <= 0.0F) return false;
        func_70606_j(health - event.getAmount());
        if (health <= 0.0F) func_70106_y();
        return true;
    }

    @Override
    public void func_70071_h_() {
        super.func_70071_h_();
        func_70636_d();
    }

    public void func_70636_d() {
        moveByMotion();
    }

    @Override
    protected void func_70088_a() {}

    @Override
    protected void func_70037_a(NBTTagCompound compound) {
        if (compound.func_74764_b("Health")) health = compound.func_74760_g("Health");
    }

    @Override
    protected void func_70014_b(NBTTagCompound compound) {
        compound.func_74776_a("Health", health);
    }
}
