/*
 * Keeps compression-wrap marks as per-limb booleans in a compound under TAG in the player's
 * persistent data, and manages three attribute modifiers with fixed ids that applyBonus sets,
 * replaces or removes. A sleep-finished listener heals fractures for players still sleeping. It
 * reaches Prototype Pain's health data only through reflection that init resolves once.
 */
package com.lk.thermal68.medical;

import com.lk.thermal68.Thermal68;

import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.event.level.SleepFinishedTimeEvent;

/**
 * Compression wraps: per-limb wrap marks kept in the player's persistent data, an
 * attribute bonus (movement, damage, attack speed), and fracture healing for players
 * who sleep through the night.
 */
public final class Wraps {

    private Wraps() { }

    public static final String TAG = "t68_wraps";

    /**
     * Fixed ids let set find this class's earlier modifier on each attribute and replace it rather
     * than add another.
     */
    private static final UUID MOVE = UUID.fromString("5a0d4a10-68c1-4e1d-9a6a-0c7e5f1a2b01");
    private static final UUID DAMAGE = UUID.fromString("5a0d4a10-68c1-4e1d-9a6a-0c7e5f1a2b02");
    private static final UUID SPEED = UUID.fromString("5a0d4a10-68c1-4e1d-9a6a-0c7e5f1a2b03");

    // Reflective bridge to Prototype Pain's fracture data; if it is missing, sleep
    // healing is skipped.
    private static boolean tried;
    /**
     * Filled by init; cap stays null when lookup failed, and init then reports false.
     */
    private static Capability<Object> cap;
    private static Method getFracture, setFracture, hasSplint, healRate;
    private static Object[] limbs;

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(Wraps::onSleepFinished);
    }

    public static boolean wrapped(Player p, String limb) {
        // A limb counts only if its key holds true; a null player never does.
        return p != null && p.getPersistentData().m_128469_(TAG).m_128471_(limb);
    }

    public static boolean anyWrapped(Player p) {
        // setWrapped deletes the key of an unwrapped limb rather than storing false, so keys it
        // writes are all true.
        return p != null && !p.getPersistentData().m_128469_(TAG).m_128456_();
    }

    /** Marks or unmarks a limb as wrapped. */
    public static void setWrapped(Player p, String limb, boolean on) {
        CompoundTag tag = p.getPersistentData().m_128469_(TAG);
        if (on) tag.m_128379_(limb, true);
        else tag.m_128473_(limb);
        p.getPersistentData().m_128365_(TAG, tag);
    }

    /** True while the player is sleeping or riding something. */
    public static boolean resting(Player p) {
        return p != null && (p.m_5803_() || p.m_20159_());
    }

    /**
     * Apply or clear the wraps bonus, scaled by move and attack; a zero amount removes
     * the matching modifier.
     */
    public static void applyBonus(ServerPlayer p, double move, double attack) {
        set(p, Attributes.f_22279_, MOVE, "68 compression wrap speed", 0.10 * move);
        set(p, Attributes.f_22281_, DAMAGE, "68 compression wrap strength", 1.0 * attack);
        set(p, Attributes.f_22283_, SPEED, "68 compression wrap attack speed", 4.0 * attack);
    }

    /**
     * Example: move 0.5 and attack 1 ask for +0.05 movement, +1.0 damage and +4.0 attack speed,
     * each added to the base value. An amount within 1.0E-6 of the current one is left alone.
     * Otherwise the old modifier is removed first, so one per id remains, and an amount near zero
     * leaves it removed.
     */
    private static void set(ServerPlayer p, Attribute a,
                            UUID id, String name, double amount) {
        AttributeInstance inst = p.m_21051_(a);
        if (inst == null) return;
        AttributeModifier existing = inst.m_22111_(id);
        if (existing != null && Math.abs(existing.m_22218_() - amount) < 1.0E-6) return;
        if (existing != null) inst.m_22120_(id);
        if (Math.abs(amount) > 1.0E-6) {
            inst.m_22118_(new AttributeModifier(id, name, amount, AttributeModifier.Operation.ADDITION));
        }
    }

    private static boolean init() {
        // Lookup is tried once per run; after a failure tried stays true, so the warning is logged
        // once and sleep healing stays off.
        if (tried) return cap != null;
        tried = true;
        try {
            Class<?> limb = Class.forName("net.adinvas.prototype_pain.limbs.Limb");
            Class<?> data = Class.forName("net.adinvas.prototype_pain.limbs.PlayerHealthData");
            limbs = limb.getEnumConstants();
            getFracture = data.getMethod("getLimbFracture", limb);
            setFracture = data.getMethod("setLimbFracture", limb, float.class);
            hasSplint = data.getMethod("hasLimbSplint", limb);
            healRate = data.getMethod("getFRACTURE_HEAL");
            cap = (Capability<Object>) Class.forName("net.adinvas.prototype_pain.PlayerHealthProvider")
                    .getField("PLAYER_HEALTH_DATA").get(null);
        } catch (Throwable t) {
            cap = null;
            Thermal68.LOGGER.warn("68 Thermal: couldn't find Prototype Pain's fractures, sleeping won't heal them ({})", t.toString());
        }
        return cap != null;
    }

    /**
     * Sleeping heals fractures for the skipped time at twice the normal rate, doubled
     * again for a splinted limb.
     */
    private static void onSleepFinished(SleepFinishedTimeEvent e) {
        if (!(e.getLevel() instanceof ServerLevel level) || !init()) return;
        // slept is the new time minus the level's current m_46468_ value; a gap of zero or less
        // heals nothing.
        long slept = e.getNewTime() - level.m_46468_();
        if (slept <= 0) return;
        for (ServerPlayer p : level.m_6907_()) {
            if (!p.m_5803_()) continue;
            p.getCapability(cap).ifPresent(data -> {
                // Any reflective failure silently ends this player's loop, leaving later limbs as
                // they were.
                try {
                    // Example: a heal rate of 0.0001 over 10000 skipped takes 0.0001 * 2 * 10000 =
                    // 2.0 off an unsplinted limb and 4.0 off a splinted one, floored at zero.
                    double rate = (double) healRate.invoke(data) * 2;
                    for (Object l : limbs) {
                        float f = (float) getFracture.invoke(data, l);
                        if (f <= 0) continue;
                        double heal = rate * (1 + ((boolean) hasSplint.invoke(data, l) ? 1 : 0)) * slept;
                        setFracture.invoke(data, l, (float) Math.max(0, f - heal));
                    }
                } catch (Throwable ignored) { }
            });
        }
    }
}
