/*
 * Hostile undead hound built on Monster rather than InfectedZombie, so it keeps daylight burning
 * and gets none of the light adaptation. It shares only the static regeneration helper, at the
 * configured level with no bonus. Its goals float, leap, bite, stroll and look around, and it
 * targets whoever hurt it, then players and villagers. The remaining overrides set its mob type,
 * its ambient, hurt and death sounds, and a varied voice pitch.
 */
package com.lk.infected68.entity;

import com.lk.infected68.InfectedConfig;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LeapAtTargetGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Fast, hostile undead hound that leaps at its target. */
public class ZombieDog extends Monster {

    public ZombieDog(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        // Experience reward of 6.
        this.f_21364_ = 6;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Builds on the monster defaults: 10 health, 0.36 speed, 4 attack damage and 32 follow
        // range.
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 10.0)
                .m_22268_(Attributes.f_22279_, 0.36)
                .m_22268_(Attributes.f_22281_, 4.0)
                .m_22268_(Attributes.f_22277_, 32.0);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(1, new FloatGoal(this));
        // Leaps with vertical strength 0.4; the melee goal runs at speed 1.3 and keeps chasing a
        // target it cannot see (true).
        this.f_21345_.m_25352_(3, new LeapAtTargetGoal(this, 0.4F));
        this.f_21345_.m_25352_(4, new MeleeAttackGoal(this, 1.3, true));
        this.f_21345_.m_25352_(7, new WaterAvoidingRandomStrollGoal(this, 0.9));
        this.f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, AbstractVillager.class, false));
    }

    @Override
    public void m_8107_() {
        // Burns in sunlight like a zombie.
        if (this.m_6084_() && this.m_21527_()) {
            // 8 seconds of fire, refreshed on each update that passes the sunlight check, before
            // the superclass update runs.
            this.m_20254_(8);
        }
        super.m_8107_();
        int base = InfectedConfig.i(InfectedConfig.REGEN_LEVEL, 1);
        // Regeneration runs only on the server; at the default level 1 the dog heals 1 health
        // every 50 ticks while hurt.
        if (!this.m_9236_().f_46443_ && base > 0) {
            InfectedZombie.regenerate(this, base);
        }
    }

    @Override
    public MobType m_6336_() {
        return MobType.f_21641_;
    }

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_12619_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12621_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12618_;
    }

    @Override
    public float m_6100_() {
        // A random float in [0, 1) shifted by -0.5 and scaled by 0.1 gives pitches from 0.55 up to
        // just under 0.65.
        return 0.6F + (this.f_19796_.m_188501_() - 0.5F) * 0.1F;
    }
}
