package com.lk.infected68;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Makes hostile mobs tougher — health and damage.
 *
 * Applied as a MULTIPLY_BASE modifier whenever a mob joins the world. Any
 * explicitly blacklisted mob is left untouched. Each mob can be tuned
 * individually, and health scales up as the world ages.
 *
 * Per-mob tuning: entity id -> {healthMultiplier, damageMultiplier}. A mob not
 * listed falls back to the global multipliers. Blacklist supersedes everything.
 */
public final class MobToughness {

    // Fixed UUIDs so the modifiers replace themselves on re-join instead of stacking.
    private static final UUID HEALTH = UUID.fromString("5f1c8a62-3b7e-4d9a-9c21-7e0b6a4d1f01");
    private static final UUID DAMAGE = UUID.fromString("5f1c8a62-3b7e-4d9a-9c21-7e0b6a4d1f02");
    private static final String DAY_BONUS = "infected68_day_bonus";

    private MobToughness() {}

    public static void register(IEventBus bus) {
        bus.addListener(EventPriority.HIGH, MobToughness::onJoin);
    }

    private static void onJoin(EntityJoinLevelEvent ev) {
        if (ev.getLevel().f_46443_ || !(ev.getEntity() instanceof Mob mob) || !mob.m_6084_()) return;
        // Unregistered types get an empty id, which matches no override or blacklist entry.
        String id = id(mob);
        double hp = 1.0, dmg = 1.0;               // default: leave vanilla untouched
        if (InfectedConfig.b(InfectedConfig.TOUGHNESS, true) && applies(mob, id)) {
            double[] o = overrides().get(id);
            hp = o != null ? o[0] : InfectedConfig.d(InfectedConfig.HEALTH_MULTIPLIER, 1.5);
            // Damage comes from an override only when the entry has a second value; otherwise the
            // global value is used.
            dmg = o != null && o.length > 1 ? o[1] : InfectedConfig.d(InfectedConfig.DAMAGE_MULTIPLIER, 1.0);
            // The day bonus adds to the health multiplier: 1.5 plus a bonus of 0.6 gives a
            // modifier of +1.1.
            hp += dayBonus(mob, ev.getLevel());
        }
        // Always (re)set them, even when neutral, so un-touching never leaves a stale buff.
        set(mob, Attributes.f_22276_, HEALTH, hp);
        set(mob, Attributes.f_22281_, DAMAGE, dmg);
    }

    private static String id(LivingEntity e) {
        ResourceLocation k = ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
        return k == null ? "" : k.toString();
    }

    private static boolean applies(Mob mob, String id) {
        try {
            // If the blacklist can't be read, no mob is blacklisted.
            if (InfectedConfig.TOUGHNESS_BLACKLIST.get().contains(id)) return false; // hard opt-out
        } catch (Throwable ignored) {}
        if (overrides().containsKey(id)) return true;                       // explicit opt-in
        return mob instanceof Enemy || InfectedConfig.b(InfectedConfig.TOUGHNESS_PASSIVE, false);
    }

    private static double dayBonus(Mob mob, Level level) {
        CompoundTag tag = mob.getPersistentData();
        // The bonus is stored on the mob, so a rejoin reuses it instead of rising with world age.
        if (tag.m_128441_(DAY_BONUS)) return tag.m_128459_(DAY_BONUS); // rolled once per mob
        double per = InfectedConfig.d(InfectedConfig.HEALTH_PER_DAY, 0.0);
        double bonus = per <= 0 ? 0
                : Math.min(InfectedConfig.d(InfectedConfig.MAX_DAY_BONUS, 2.0),
                        per * (level.m_46468_() / 24000L));
        tag.m_128347_(DAY_BONUS, bonus);
        return bonus;
    }

    /** The un-modified max health, inverting our own modifier. */
    public static float baseMaxHealth(LivingEntity e) {
        AttributeInstance inst = e.m_21051_(Attributes.f_22276_);
        AttributeModifier m = inst == null ? null : inst.m_22111_(HEALTH);
        // MULTIPLY_BASE scales by 1 + amount, so a max of 30 with +0.5 gives 20. The 0.05 floor
        // keeps an amount of -1 or below from dividing by zero or flipping the sign.
        return m == null ? e.m_21233_()
                : (float) (e.m_21233_() / Math.max(0.05, 1.0 + m.m_22218_()));
    }

    /**
     * Sets a permanent MULTIPLY_BASE modifier representing {@code multiplier}
     * (1.0 = neutral, so a neutral value clears any prior modifier). Max-health
     * changes keep the mob's current-health fraction so it doesn't jump when tuned.
     */
    private static void set(LivingEntity e, Attribute attr,
            UUID id, double multiplier) {
        AttributeInstance inst = e.m_21051_(attr);
        if (inst == null) return;
        double amount = multiplier - 1.0;
        AttributeModifier old = inst.m_22111_(id);
        // Nothing changes when there is no modifier and the value is neutral, or when the stored
        // amount already matches.
        if (old == null ? Math.abs(amount) < 1e-6 : Math.abs(old.m_22218_() - amount) < 1e-6) return;

        boolean health = attr == Attributes.f_22276_;
        // The health fraction is read before the max changes; the 0.001 floor keeps a zero max
        // from dividing by zero.
        float share = health ? e.m_21223_() / Math.max(0.001f, e.m_21233_()) : 0f;

        // The old modifier is removed first so the new one with the same UUID replaces it.
        if (old != null) inst.m_22120_(id);
        if (Math.abs(amount) >= 1e-6)
            inst.m_22125_(new AttributeModifier(id, "infected68 toughness", amount,
                    AttributeModifier.Operation.MULTIPLY_BASE));

        // With 10 of 20 health and a new max of 30, health becomes 15. Never below 1, and a mob at
        // zero health is left as it is.
        if (health && share > 0f) e.m_21153_(Math.max(1f, Math.min(1f, share) * e.m_21233_()));
    }

    /** Parsed `entity.id=health[,damage]` map; reparsed only when the config list changes. */
    private static List<? extends String> parsedFrom;
    private static Map<String, double[]> overrides = Map.of();

    private static Map<String, double[]> overrides() {
        List<? extends String> src;
        try {
            src = InfectedConfig.TOUGHNESS_OVERRIDES.get();
        } catch (Throwable t) {
            // When the config can't be read, an empty map is returned and nothing is cached, so a
            // later call tries again.
            return Map.of();
        }
        // The list is compared by identity: it is reparsed only when the config hands back a
        // different list object.
        if (src == parsedFrom) return overrides;
        Map<String, double[]> m = new HashMap<>();
        for (String line : src) {
            int eq = line.indexOf('=');
            // Lines with no '=' or an empty key are skipped.
            if (eq <= 0) continue;
            try {
                String[] parts = line.substring(eq + 1).split(",");
                double[] v = new double[parts.length];
                for (int i = 0; i < parts.length; i++) v[i] = Double.parseDouble(parts[i].trim());
                if (v.length > 0) m.put(line.substring(0, eq).trim(), v);
            } catch (NumberFormatException ignored) {}
        }
        overrides = m;
        parsedFrom = src;
        return m;
    }
}
