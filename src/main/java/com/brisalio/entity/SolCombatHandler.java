/*
 * Reacts to server-side hurt events in two stages. First, any living entity hurt by
 * DamageSource.field_76379_h while it holds an unexpired entry in fallDamageCaps has that damage
 * reduced or cancelled. Then, if retaliation is enabled and a player was hurt by another living
 * entity that is not an EntitySolOrb, the handler finds an orb owned by that player, applies a
 * per-owner cooldown, mends the owner and flings the attacker. Flinging records the attacker in
 * fallDamageCaps, which ties the second stage back to the first on a later event.
 */
package com.brisalio.entity;

import com.google.common.base.Predicate;
import com.brisalio.BrisaLioMod;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityList;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.SoundEvents;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.world.WorldServer;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

public class SolCombatHandler {
    /**
     * Maps owner UUID to the earliest func_82737_E value at which that owner may trigger
     * retaliation again.
     */
    private final Map<UUID, Long> nextRetaliation = new HashMap<UUID, Long>();
    /**
     * Maps entity UUID to the last func_82737_E value at which its next field_76379_h damage is
     * still capped; flingAttacker adds an entry for each flung attacker.
     */
    private final Map<UUID, Long> fallDamageCaps = new HashMap<UUID, Long>();

    @SubscribeEvent
    public void onLivingHurt(LivingHurtEvent event) {
        // Events from non-server worlds return here, so both maps are only touched on the server
        // side.
        if (!(event.getEntityLiving().field_70170_p instanceof WorldServer)) {
            return;
        }
        WorldServer world = (WorldServer) event.getEntityLiving().field_70170_p;
        // Runs before the retaliation checks, so the cap applies to any entity, player or not,
        // even when retaliation is disabled.
        capMarkedFallDamage(event, world);
        if (!BrisaLioMod.config.retaliationEnabled || !(event.getEntityLiving() instanceof EntityPlayerMP)) {
            return;
        }
        EntityPlayerMP owner = (EntityPlayerMP) event.getEntityLiving();
        Entity source = event.getSource().func_76346_g();
        // Skips hits with no living source, self-inflicted damage and hits from an orb, so an orb
        // cannot provoke retaliation.
        if (!(source instanceof EntityLivingBase) || source == owner || source instanceof EntitySolOrb) {
            return;
        }
        EntityLivingBase attacker = (EntityLivingBase) source;
        EntitySolOrb orb = findOrb(world, owner);
        if (orb == null) {
            return;
        }
        long now = world.func_82737_E();
        Long next = nextRetaliation.get(owner.func_110124_au());
        // A missing entry means the owner has not retaliated yet, so it proceeds; now equal to
        // next also proceeds.
        if (next != null && now < next) {
            return;
        }
        // The cooldown is stamped before mending and flinging, so it counts from this hit.
        nextRetaliation.put(owner.func_110124_au(), now + BrisaLioMod.config.retaliationCooldownTicks);

        // Mending runs first, so the owner's damage floor is computed from the healed value.
        mendOwner(event, world, owner);
        flingAttacker(world, owner, orb, attacker, now);
    }

    private void capMarkedFallDamage(LivingHurtEvent event, WorldServer world) {
        if (event.getSource() != DamageSource.field_76379_h) {
            return;
        }
        UUID uuid = event.getEntityLiving().func_110124_au();
        Long expiresAt = fallDamageCaps.get(uuid);
        if (expiresAt == null) {
            return;
        }
        // An expired entry is dropped and the damage passes unchanged.
        if (world.func_82737_E() > expiresAt) {
            fallDamageCaps.remove(uuid);
            return;
        }
        // Keeps at least retaliationMinHealth of func_110143_aJ: with 6.0 and a minimum of 2.0,
        // maxDamage is 4.0, so a hit of 7.0 becomes 4.0; at 1.5, maxDamage clamps to 0 and the
        // event is cancelled.
        float maxDamage = Math.max(0.0F, event.getEntityLiving().func_110143_aJ() - BrisaLioMod.config.retaliationMinHealth);
        if (maxDamage <= 0.0F) {
            event.setCanceled(true);
        } else if (event.getAmount() > maxDamage) {
            event.setAmount(maxDamage);
        }
        // The cap is used once: the first matching hit removes it whether or not it was reduced.
        fallDamageCaps.remove(uuid);
    }

    private void flingAttacker(WorldServer world, EntityPlayerMP owner, EntitySolOrb orb, EntityLivingBase attacker, long now) {
        double dx = attacker.field_70165_t - owner.field_70165_t;
        double dz = attacker.field_70161_v - owner.field_70161_v;
        double length = Math.sqrt(dx * dx + dz * dz);
        // When attacker and owner share nearly the same x and z, dividing by length would inflate
        // the push, so a random direction around zero is used instead.
        if (length < 0.01D) {
            dx = world.field_73012_v.nextDouble() - 0.5D;
            dz = world.field_73012_v.nextDouble() - 0.5D;
            length = Math.sqrt(dx * dx + dz * dz);
        }
        double push = BrisaLioMod.config.retaliationHorizontalPush;
        // Adds push along the owner-to-attacker direction: dx 3 and dz 4 give length 5, so with
        // push 1.5 the motions rise by 0.9 and 1.2.
        attacker.field_70159_w += (dx / length) * push;
        // Math.max keeps an already larger field_70181_x instead of lowering it.
        attacker.field_70181_x = Math.max(attacker.field_70181_x, BrisaLioMod.config.retaliationLaunchY);
        attacker.field_70179_y += (dz / length) * push;
        attacker.field_70143_R = 0.0F;
        attacker.field_70133_I = true;
        // Caps the attacker's next field_76379_h damage if it arrives within 220 ticks of now.
        fallDamageCaps.put(attacker.func_110124_au(), now + 220L);

        spawnDarkMatter(world, attacker);
        world.func_184133_a(null, attacker.func_180425_c(), SoundEvents.field_187534_aX, SoundCategory.HOSTILE, 0.7F, 0.58F);
        orb.func_70671_ap().func_75651_a(attacker, 18.0F, 40.0F);
        // A staying orb switches to following the player; other modes are left as they are.
        if (orb.getSolMode() == SolMode.STAYING) {
            orb.setSolMode(SolMode.FOLLOWING_PLAYER);
        }
        orb.spawnServerPulse();
        BrisaLioMod.logger.info("Sol retaliated for {} against {} with launchY {} and owner heal {}", owner.func_70005_c_(), describe(attacker), BrisaLioMod.config.retaliationLaunchY, BrisaLioMod.config.retaliationOwnerHeal);
        // The speech event is sent only when the option is on and a daemon client exists.
        if (BrisaLioMod.config.retaliationLlmSpeech && BrisaLioMod.daemonClient != null) {
            BrisaLioMod.daemonClient.sendEvent(owner, orb, "owner_attacked", "The host was attacked by " + describe(attacker) + ". Sol launched the attacker upward and mended the host. Respond with one ominous retaliation line.");
        }
    }

    private void mendOwner(LivingHurtEvent event, WorldServer world, EntityPlayerMP owner) {
        // Heals only when the amount is positive and the owner's func_110143_aJ is above zero and
        // below func_110138_aP.
        if (BrisaLioMod.config.retaliationOwnerHeal > 0.0F && owner.func_110143_aJ() > 0.0F && owner.func_110143_aJ() < owner.func_110138_aP()) {
            owner.func_70691_i(BrisaLioMod.config.retaliationOwnerHeal);
        }
        // Same floor logic as capMarkedFallDamage, applied to this hit with
        // retaliationOwnerMinHealth; a value of zero or less turns it off.
        if (BrisaLioMod.config.retaliationOwnerMinHealth > 0.0F) {
            float maxDamage = Math.max(0.0F, owner.func_110143_aJ() - BrisaLioMod.config.retaliationOwnerMinHealth);
            if (maxDamage <= 0.0F) {
                event.setCanceled(true);
            } else if (event.getAmount() > maxDamage) {
                event.setAmount(maxDamage);
            }
        }
        spawnOwnerWard(world, owner);
    }

    private void spawnDarkMatter(WorldServer world, EntityLivingBase attacker) {
        world.func_175739_a(EnumParticleTypes.SMOKE_LARGE, attacker.field_70165_t, attacker.field_70163_u + 0.7D, attacker.field_70161_v, 28, 0.42D, 0.42D, 0.42D, 0.02D);
        world.func_175739_a(EnumParticleTypes.PORTAL, attacker.field_70165_t, attacker.field_70163_u + 0.7D, attacker.field_70161_v, 36, 0.55D, 0.65D, 0.55D, 0.08D);
        world.func_175739_a(EnumParticleTypes.REDSTONE, attacker.field_70165_t, attacker.field_70163_u + 0.7D, attacker.field_70161_v, 12, 0.28D, 0.28D, 0.28D, 0.0D);
    }

    private void spawnOwnerWard(WorldServer world, EntityPlayerMP owner) {
        world.func_175739_a(EnumParticleTypes.PORTAL, owner.field_70165_t, owner.field_70163_u + 1.0D, owner.field_70161_v, 18, 0.35D, 0.55D, 0.35D, 0.05D);
        world.func_175739_a(EnumParticleTypes.SPELL_WITCH, owner.field_70165_t, owner.field_70163_u + 1.0D, owner.field_70161_v, 10, 0.25D, 0.45D, 0.25D, 0.02D);
        world.func_184133_a(null, owner.func_180425_c(), SoundEvents.field_190021_aL, SoundCategory.PLAYERS, 0.35F, 0.72F);
    }

    /**
     * Returns the first live orb whose owner UUID equals the player's, or null when none is found
     * in this world; with several, list order decides.
     */
    @Nullable
    private EntitySolOrb findOrb(WorldServer world, final EntityPlayerMP owner) {
        List<EntitySolOrb> orbs = world.func_175644_a(EntitySolOrb.class, new Predicate<EntitySolOrb>() {
            @Override
            public boolean apply(@Nullable EntitySolOrb orb) {
                return orb != null && !orb.field_70128_L && owner.func_110124_au().equals(orb.getOwnerUuid());
            }
        });
        return orbs.isEmpty() ? null : orbs.get(0);
    }

    /**
     * Prefers the entity registry key and falls back to func_70005_c_ when there is none.
     */
    private String describe(EntityLivingBase entity) {
        ResourceLocation key = EntityList.func_191301_a(entity);
        if (key != null) {
            return key.toString();
        }
        return entity.func_70005_c_();
    }
}
