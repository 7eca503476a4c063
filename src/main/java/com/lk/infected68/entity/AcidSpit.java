/*
 * Acid projectile that the spitter fires. On the client, each update leaves two green dust
 * particles behind it. A direct hit on anything other than its owner deals damage set in the
 * config and gives poison to living targets. Any impact handled on the server leaves a shrinking
 * poison cloud credited to the owner, and then the projectile removes itself.
 */
package com.lk.infected68.entity;

import com.lk.infected68.InfectedConfig;
import com.lk.infected68.InfectedEntities;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

import org.joml.Vector3f;

/**
 * Acid lump spat by the {@link SpitterZombie}. On a direct hit it deals damage,
 * poisons and may blind; on impact it leaves a small, short-lived poison cloud.
 */
public class AcidSpit extends ThrowableItemProjectile {
    /**
     * Yellow-green dust colour, as RGB fractions at particle scale 1.3, shared by the flight trail
     * and the impact cloud.
     */
    private static final DustParticleOptions GREEN =
            new DustParticleOptions(new Vector3f(0.45F, 0.85F, 0.12F), 1.3F);

    public AcidSpit(EntityType<? extends AcidSpit> type, Level level) {
        super(type, level);
    }

    /**
     * Used when the spitter fires: the type comes from the registry entry and the shooter is
     * recorded as owner, which both hit handlers read back.
     */
    public AcidSpit(Level level, LivingEntity shooter) {
        super(InfectedEntities.ACID_SPIT.get(), shooter, level);
    }

    @Override
    protected Item m_7881_() {
        return Items.f_42518_;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Trail particles are spawned only on the client side, within ±0.1 block horizontally of
        // the projectile and 0.1 above it.
        if (this.m_9236_().f_46443_) {
            for (int i = 0; i < 2; i++) {
                this.m_9236_().m_7106_(GREEN,
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 0.2,
                        this.m_20186_() + 0.1,
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 0.2,
                        0.0, 0.0, 0.0);
            }
        }
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        super.m_5790_(result);
        Entity target = result.m_82443_();
        // Owner stays null when it is missing or not a living entity; a spitter cannot damage
        // itself with its own spit.
        LivingEntity owner = this.m_19749_() instanceof LivingEntity ? (LivingEntity) this.m_19749_() : null;
        if (target == owner) return;
        // Damage comes from the config, with 7.0 as the fallback, through a damage source built
        // from this projectile and its owner.
        target.m_6469_(this.m_269291_().m_269299_(this, owner),
                (float) InfectedConfig.d(InfectedConfig.SPIT_DAMAGE, 7.0));
        if (target instanceof LivingEntity le) {
            // Every living target gets 60 ticks (3 s) of poison at amplifier 0; the 50-tick second
            // effect is rolled against the configured chance, default 0.3, so about three hits in
            // ten.
            le.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 60, 0));
            if (this.f_19796_.m_188500_() < InfectedConfig.d(InfectedConfig.SPIT_BLIND_CHANCE, 0.3)) {
                le.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 50, 0));
            }
        }
    }

    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        // Only the server creates the cloud and plays the sound, so the client copy adds nothing
        // here.
        if (this.m_9236_().f_46443_) return;
        AreaEffectCloud cloud = new AreaEffectCloud(this.m_9236_(),
                this.m_20185_(), this.m_20186_(), this.m_20189_());
        // The cloud starts at radius 1.4, lasts 100 ticks, waits 4 ticks before applying and
        // shrinks 0.004 per tick, ending near radius 1.0.
        cloud.m_19712_(1.4F);
        cloud.m_19734_(100);
        cloud.m_19740_(4);
        cloud.m_19738_(-0.004F);
        cloud.m_19724_(GREEN);
        // Poison inside the cloud is stronger (amplifier 1) but shorter (40 ticks) than the
        // direct-hit dose.
        cloud.m_19716_(new MobEffectInstance(MobEffects.f_19614_, 40, 1));
        if (this.m_19749_() instanceof LivingEntity le) cloud.m_19718_(le);
        this.m_9236_().m_7967_(cloud);
        this.m_5496_(SoundEvents.f_12388_, 1.0F, 0.6F);
        // The projectile is removed after its first impact.
        this.m_146870_();
    }
}
