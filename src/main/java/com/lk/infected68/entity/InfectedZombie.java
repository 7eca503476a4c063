package com.lk.infected68.entity;

import com.lk.infected68.InfectedConfig;
import com.lk.infected68.limbs.LimbEvents;

import java.util.UUID;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;

/**
 * Shared behaviour for every zombie variant in the mod: disabled vanilla
 * daylight burning, the dark/bright adaptation to light level, and slow health
 * regeneration. Subclasses tweak stats, goals and the melee effects.
 */
public abstract class InfectedZombie extends Zombie {

    // Attribute-modifier UUIDs (fixed so they replace cleanly on each update).
    private static final UUID DARK_RANGE = UUID.fromString("3a6c7b1e-5d24-4c41-9a39-6f1b4d2c8e01");
    private static final UUID BRIGHT_RANGE = UUID.fromString("3a6c7b1e-5d24-4c41-9a39-6f1b4d2c8e02");
    private static final UUID DARK_SPEED = UUID.fromString("3a6c7b1e-5d24-4c41-9a39-6f1b4d2c8e03");
    private static final UUID BRIGHT_SPEED = UUID.fromString("3a6c7b1e-5d24-4c41-9a39-6f1b4d2c8e04");

    protected InfectedZombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }

    @Override
    public void m_6863_(boolean baby) {
        // Never a baby.
        super.m_6863_(false);
    }

    @Override
    protected boolean m_7593_() {
        // Never burn in the sun.
        return false;
    }

    // --- per-variant speed adaptation -----------------------------------

    protected double darkSpeedBonus() {
        return 0.08;
    }

    /** Extra regen on top of the configured base, for fast-regen variants. */
    protected int regenBonus() {
        return 0;
    }

    // --- tick ------------------------------------------------------------

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (this.m_9236_().f_46443_) return;

        // Runs once every 20 ticks; adding m_19879_ shifts each mob's phase so they do not all
        // update on the same tick.
        if ((this.f_19797_ + this.m_19879_()) % 20 == 0) {
            updateLight();
        }

        // A configured level of 0 or less turns regeneration off for every variant.
        int base = InfectedConfig.i(InfectedConfig.REGEN_LEVEL, 1);
        if (base > 0) {
            regenerate(this, base + regenBonus());
        }
    }

    /** Shared slow regeneration, also used by {@link ZombieDog}. */
    public static void regenerate(LivingEntity mob, int level) {
        // Each level halves the interval: level 1 gives 50 ticks, 2 gives 25, 3 gives 12, 4 gives
        // 6, 5 gives 3, 6 and up give 1. Callers pass only levels of 1 or more.
        int interval = Math.max(1, 50 >> Math.min(5, level - 1));
        // Heals 1 point per interval, only while alive and below max health.
        if (mob.f_19797_ % interval == 0 && mob.m_6084_() && mob.m_21223_() < mob.m_21233_()) {
            mob.m_5634_(1.0F);
            LimbEvents.healLimbs(mob, 1.0F); // heal limbs too
        }
    }

    /** Adjusts follow range and speed to the light level at the mob's position. */
    private void updateLight() {
        int light = this.m_9236_().m_46803_(this.m_20183_());
        // With the defaults (4 and 12) dark and bright cannot both hold; if the config overlaps
        // them, both modifiers apply and add up.
        boolean dark = light <= InfectedConfig.i(InfectedConfig.DARK_LEVEL, 4);
        boolean bright = light >= InfectedConfig.i(InfectedConfig.BRIGHT_LEVEL, 12);

        // MULTIPLY_BASE: the dark bonus of 0.5 turns a base range of 40 into 60, and the bright
        // penalty of -0.4 turns it into 24.
        setMod(this.m_21051_(Attributes.f_22277_), DARK_RANGE, "infected68 dark sight", dark ? 0.5 : 0.0);
        setMod(this.m_21051_(Attributes.f_22277_), BRIGHT_RANGE, "infected68 bright", bright ? -0.4 : 0.0);
        setMod(this.m_21051_(Attributes.f_22279_), DARK_SPEED, "infected68 dark speed", dark ? darkSpeedBonus() : 0.0);
        setMod(this.m_21051_(Attributes.f_22279_), BRIGHT_SPEED, "infected68 bright speed", bright ? -0.1 : 0.0);
    }

    /**
     * An amount of 0 removes the modifier. An unchanged amount, within 1e-6, leaves it alone. Any
     * other amount replaces it under the same UUID, so it is never stacked twice.
     */
    public static void setMod(AttributeInstance inst, UUID id, String name, double amount) {
        if (inst == null) return;
        AttributeModifier current = inst.m_22111_(id);
        if (amount == 0.0) {
            if (current != null) inst.m_22120_(id);
            return;
        }
        if (current != null && Math.abs(current.m_22218_() - amount) < 1.0E-6) return;
        if (current != null) inst.m_22120_(id);
        inst.m_22118_(new AttributeModifier(id, name, amount, AttributeModifier.Operation.MULTIPLY_BASE));
    }
}
