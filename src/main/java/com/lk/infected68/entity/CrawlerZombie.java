/*
 * Low, slow zombie built on InfectedZombie that cannot climb, barely jumps and slows whatever its
 * landed hits strike. It adjusts the shared light and regeneration logic through the two hooks: a
 * smaller dark speed boost and one extra regeneration level.
 */
package com.lk.infected68.entity;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;

/**
 * Slow, low crawler that cannot climb and barely jumps. Its hits slow the
 * target; it regenerates a little faster than other variants.
 */
public class CrawlerZombie extends InfectedZombie {

    public CrawlerZombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
        // Experience reward of 4.
        this.f_21364_ = 4;
        this.m_274367_(0.5F);
    }

    /**
     * Builds on the vanilla zombie defaults: 12 health, 0.13 speed, 28 follow range, 3 attack
     * damage, and 0.0 for the last attribute, replacing the zombie value.
     */
    public static AttributeSupplier.Builder m_34328_() {
        return Zombie.m_34328_()
                .m_22268_(Attributes.f_22276_, 12.0)
                .m_22268_(Attributes.f_22279_, 0.13)
                .m_22268_(Attributes.f_22277_, 28.0)
                .m_22268_(Attributes.f_22281_, 3.0)
                .m_22268_(Attributes.f_22287_, 0.0);
    }

    @Override
    protected float m_6431_(Pose pose, EntityDimensions dim) {
        return 0.35F;
    }

    @Override
    protected double darkSpeedBonus() {
        // Multiplies base speed in darkness, so 0.13 becomes 0.1365 instead of the shared 8%
        // boost's 0.1404.
        return 0.05;
    }

    @Override
    protected int regenBonus() {
        // Added to the configured level: with the default of 1 the crawler regenerates at level 2,
        // so every 25 ticks instead of 50.
        return 1;
    }

    @Override
    protected float m_6118_() {
        return 0.2F;
    }

    @Override
    public boolean m_6147_() {
        return false;
    }

    @Override
    public boolean m_7327_(Entity entity) {
        // Slowness is applied only when the superclass reports a landed hit: 50 ticks at amplifier
        // 1.
        boolean hit = super.m_7327_(entity);
        if (hit && entity instanceof LivingEntity le) {
            le.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 50, 1));
        }
        return hit;
    }
}
