package com.lk.infected68.gore;

import com.lk.infected68.limbs.LimbEvents;
import com.lk.infected68.net.InfectedNetwork;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.EventPriority;

/**
 * Creeper and spider leg gore.
 *
 * Both keep a bitmask of their lost legs on the entity itself, re-sent to a player when their
 * tracking range picks the mob up again. A lost leg slows the creature.
 */
public final class CreatureGore {
    private CreatureGore() {}

    public static final String KEY = "infected68_cgore_legs";

    /**
     * Packet kinds carried in CreatureGorePacket.kind. Each is written as one byte, so the values
     * must stay below 128.
     */
    public static final int HIT = 0, LEG = 1, DEATH = 2, EXPLODE = 3, SYNC = 4;

    /** Stable id so repeated hits replace the modifier instead of stacking it. */
    private static final UUID SLOW = UUID.fromString("0c4b1e9a-6f2d-4a8e-9b3c-7d5e2f1a6c39");

    public static void register() {
        // Registered at LOWEST so the checked amount is the one left after every higher-priority
        // listener. Cancelled events are not delivered here.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, CreatureGore::hurt);
        MinecraftForge.EVENT_BUS.addListener(CreatureGore::death);
        MinecraftForge.EVENT_BUS.addListener(CreatureGore::boom);
        // The state is plain entity data; just re-send it when a creature comes into view so a
        // player watching a mangled mob at range always sees how mangled.
        MinecraftForge.EVENT_BUS.addListener(
            (PlayerEvent.StartTracking e) -> {
                if (e.getTarget() instanceof LivingEntity le && applies(le)
                    && e.getEntity() instanceof ServerPlayer sp) {
                    int m = le.getPersistentData().m_128451_(KEY);
                    // A zero mask means no leg is lost, so nothing is sent.
                    if (m != 0) InfectedNetwork.to(sp, new CreatureGorePacket(le.m_19879_(), SYNC, m, -1));
                }
            });
    }

    public static boolean applies(Entity e) {
        return e instanceof Creeper || e instanceof Spider;
    }

    /** Four legs on a creeper, eight on a spider. */
    public static int legCount(Entity e) {
        // Any creature that is not a spider counts as four-legged. Only the low legCount bits of
        // the mask are ever set by hurt.
        return e instanceof Spider ? 8 : 4;
    }

    private static boolean cuts(DamageSource src) {
        if (src.m_276093_(DamageTypes.f_268565_) || src.m_276093_(DamageTypes.f_268448_))
            return true;
        if (src.m_7640_() instanceof Projectile) return true;
        // A direct hit, where the direct and causing entities are the same, cuts only with a
        // sword, an axe or a SHARP_TAG item in hand.
        if (src.m_7640_() instanceof LivingEntity user && src.m_7640_() == src.m_7639_()) {
            ItemStack s = user.m_21205_();
            return s.m_41720_() instanceof SwordItem || s.m_41720_() instanceof AxeItem
                || s.m_204117_(LimbEvents.SHARP_TAG);
        }
        // Any other hit whose direct entity differs from its cause counts as cutting. A source
        // with no direct entity does not.
        return src.m_7640_() != null && src.m_7640_() != src.m_7639_();
    }

    private static void hurt(LivingHurtEvent e) {
        LivingEntity mob = e.getEntity();
        if (!applies(mob) || mob.m_9236_().f_46443_ || e.getAmount() <= 0f) return;
        int mask = mob.getPersistentData().m_128451_(KEY);
        int legs = legCount(mob);
        int lost = -1;

        // Needs at least 3 damage. The chance is 0.12 + 0.04 per damage point, capped at 0.6: 3
        // damage gives 0.24, 5 gives 0.32, and 12 or more gives 0.6.
        if (e.getAmount() >= 3f && cuts(e.getSource())
            && Integer.bitCount(mask) < legs - 1    // always keep one leg
            && mob.m_217043_().m_188501_() < Math.min(0.6f, 0.12f + e.getAmount() * 0.04f)) {
            // Up to 20 random picks look for a leg not already lost. If all 20 land on lost legs,
            // this hit cuts nothing.
            int tries = 0;
            do { lost = mob.m_217043_().m_188503_(legs); }
            while ((mask & (1 << lost)) != 0 && ++tries < 20);
            if ((mask & (1 << lost)) != 0) lost = -1;
        }

        if (lost >= 0) {
            mask |= 1 << lost;
            mob.getPersistentData().m_128405_(KEY, mask);
            slow(mob, mask);
        }
        // Sent on every hit that passes the first check, with or without a cut. A HIT packet
        // carries leg -1.
        InfectedNetwork.toTracking(mob, new CreatureGorePacket(
            mob.m_19879_(), lost >= 0 ? LEG : HIT, mask, lost));
    }

    /** A creature missing legs is slower - AttributeModifier throws if applied twice under one
     *  id, so always clear first. */
    private static void slow(LivingEntity mob, int mask) {
        AttributeInstance attr = mob.m_21051_(Attributes.f_22279_);
        if (attr == null) return;
        attr.m_22120_(SLOW);
        int gone = Integer.bitCount(mask);
        // With no legs lost, the modifier stays removed.
        if (gone <= 0) return;
        // A creeper loses 0.18 speed per leg and a spider 0.09, capped at 0.75. Three creeper legs
        // give -0.54; seven spider legs give -0.63.
        double per = (mob instanceof Spider) ? 0.09 : 0.18;
        attr.m_22125_(new AttributeModifier(SLOW, "Lost legs", -Math.min(0.75, per * gone),
            AttributeModifier.Operation.MULTIPLY_TOTAL));
    }

    private static void death(LivingDeathEvent e) {
        if (!applies(e.getEntity()) || e.getEntity().m_9236_().f_46443_) return;
        // Sends the mask even when it is zero.
        InfectedNetwork.toTracking(e.getEntity(), new CreatureGorePacket(
            e.getEntity().m_19879_(), DEATH,
            e.getEntity().getPersistentData().m_128451_(KEY), -1));
    }

    private static void boom(ExplosionEvent.Start e) {
        // Fires only for explosions whose exploder is a creeper, and sends that creeper's current
        // mask.
        if (!(e.getExplosion().getExploder() instanceof Creeper c) || c.m_9236_().f_46443_) return;
        InfectedNetwork.toTracking(c, new CreatureGorePacket(
            c.m_19879_(), EXPLODE, c.getPersistentData().m_128451_(KEY), -1));
    }
}
