package com.lk.thermal68.medical;

import com.lk.infected68.compat.BloodCompat;
import com.lk.infected68.limbs.HitZones;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.event.entity.living.LivingDamageEvent;

/**
 * PvP: a player-caused hit on a player is routed through Prototype Pain's projectile damage, on
 * the limb found from the hit surface. Melee hits keep the limb's shrapnel count from before the hit.
 */
public final class PvpLocational {

    /** Holds the limb name while we are the one asking Prototype Pain for a projectile hit. */
    public static String forced;

    private static Method projectileDamage;
    private static Object cap;
    private static Class<?> sectorClass;
    private static boolean failed;

    private PvpLocational() {}

    private static boolean init() {
        // Failure is remembered and never retried. Success is marked by projectileDamage, assigned
        // last, so non-null means cap and sectorClass are set too.
        if (failed) return false;
        if (projectileDamage != null) return true;
        try {
            Class<?> provider = Class.forName("net.adinvas.prototype_pain.PlayerHealthProvider");
            Field f = provider.getField("PLAYER_HEALTH_DATA");
            cap = f.get(null);
            Class<?> data = Class.forName("net.adinvas.prototype_pain.limbs.PlayerHealthData");
            sectorClass = Class.forName("net.adinvas.prototype_pain.hitbox.HitSector");
            projectileDamage = data.getMethod("handleProjectileDamage", sectorClass, float.class, Player.class);
            return true;
        } catch (Throwable t) {
            failed = true;
            return false;
        }
    }

    /** Damage kinds left to the normal handling instead of a localised hit. */
    private static boolean special(DamageSource src) {
        return src.m_269533_(DamageTypeTags.f_268415_) || src.m_269533_(DamageTypeTags.f_268745_)
                || src.m_269533_(DamageTypeTags.f_268549_) || src.m_276093_(DamageTypes.f_268444_)
                || src.m_276093_(DamageTypes.f_268515_) || src.m_276093_(DamageTypes.f_268530_)
                || src.m_276093_(DamageTypes.f_268493_);
    }

    /** Maps a hit surface to a Prototype Pain Limb name. */
    public static String ppLimb(HitZones.Surface sf) {
        return switch (sf.limb()) {
            case HEAD -> "HEAD";
            // Above 0.70 on an arm counts as the hand (0.70 itself stays the arm); legs switch to
            // the foot above 0.75.
            case RIGHT_ARM -> sf.v() > 0.70f ? "RIGHT_HAND" : "RIGHT_ARM";
            case LEFT_ARM -> sf.v() > 0.70f ? "LEFT_HAND" : "LEFT_ARM";
            case RIGHT_LEG -> sf.v() > 0.75f ? "RIGHT_FOOT" : "RIGHT_LEG";
            case LEFT_LEG -> sf.v() > 0.75f ? "LEFT_FOOT" : "LEFT_LEG";
            default -> "CHEST";
        };
    }

    static String sectorOf(String limb) {
        return switch (limb) {
            case "HEAD" -> "HEAD";
            case "RIGHT_ARM", "RIGHT_HAND" -> "RIGHT_ARM";
            case "LEFT_ARM", "LEFT_HAND" -> "LEFT_ARM";
            // All leg and foot names share the one LEGS sector.
            case "RIGHT_LEG", "RIGHT_FOOT", "LEFT_LEG", "LEFT_FOOT" -> "LEGS";
            default -> "TORSO";
        };
    }

    public static Object limbOf(String name) {
        // Matches by toString; null when no constant matches or the mod is absent.
        for (Object l : PainData.limbs()) if (l.toString().equals(name)) return l;
        return null;
    }

    /**
     * Applies a player-caused hit through Prototype Pain. Returns {@code true} if handled; the
     * event amount is then set to 0.
     */
    public static boolean handle(LivingDamageEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer victim) || e.isCanceled()) return false;
        DamageSource src = e.getSource();
        if (!(src.m_7639_() instanceof Player) || special(src)) return false;
        float amount = e.getAmount();
        // !(amount > 0) also rejects NaN. MAX_VALUE and infinite amounts are left to normal
        // handling.
        if (!(amount > 0) || amount == Float.MAX_VALUE || Float.isInfinite(amount)) return false;

        Entity direct = src.m_7640_();
        // The direct entity is used when it differs from the attacker. The next line falls back to
        // the attacker unless that entity is a projectile.
        Entity origin = direct != null && direct != src.m_7639_() ? direct : src.m_7639_();
        if (!(origin instanceof Projectile) && origin != src.m_7639_()) origin = src.m_7639_();

        HitZones.Surface sf = BloodCompat.zone(victim, origin);
        // Returning false here leaves the event untouched, so the hit takes the normal path.
        if (sf == null || !init()) return false;

        String limb = ppLimb(sf);
        String sector = sectorOf(limb);
        boolean melee = !(origin instanceof Projectile);
        // Read before the hit, so shrapnel added by a melee hit can be rolled back.
        float shrapBefore = melee ? PainData.getLimb(victim, "hasLimbShrapnell", limbOf(limb), 0f) : 0f;
        try {
            Object data = victim.getCapability((Capability) cap).resolve().orElse(null);
            if (data == null) return false;
            // The sector names must match HitSector constants; an unknown one throws and is caught
            // below.
            Object sec = Enum.valueOf((Class) sectorClass, sector);
            // Set only for the duration of the call; the finally clears it even when the call
            // throws.
            forced = limb;
            try {
                projectileDamage.invoke(data, sec, amount, victim);
            } finally {
                forced = null;
            }
            if (melee) {
                Object l = limbOf(limb);
                if (l != null && PainData.getLimb(victim, "hasLimbShrapnell", l, 0f) > shrapBefore)
                    setShrapnel(data, l, (int) shrapBefore); // roll back any shrapnel the hit added
            }
            // Zeroed so the hit already applied through Prototype Pain isn't applied again.
            e.setAmount(0f);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    private static void setShrapnel(Object data, Object limb, int n) {
        try {
            // Looked up on each call against data's runtime class; any failure leaves the shrapnel
            // as it is.
            data.getClass().getMethod("setLimbShrapnell", limb.getClass(), int.class)
                    .invoke(data, limb, n);
        } catch (Throwable ignored) {}
    }
}
