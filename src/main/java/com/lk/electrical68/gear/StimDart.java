/*
 * Defines the projectile fired by StimPistolItem. On an entity hit, a LivingEntity target gets
 * StimPistolItem.stim, with the dart's owner as the source when that owner is living. A block hit
 * plays a sound and six item particles, and any hit then discards the dart. On the server, m_8119_
 * also discards the dart after 60 ticks, so a dart that hits nothing lasts about three seconds.
 */
package com.lk.electrical68.gear;

import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/** A fired stim dart: gives Regeneration I for 7 seconds to whatever living thing it hits. */
public class StimDart extends ThrowableItemProjectile {

    public StimDart(EntityType<? extends StimDart> type, Level level) {
        super(type, level);
    }

    public StimDart(Level level, LivingEntity shooter) {
        // The pistol uses this constructor, passing the player as shooter so the hit can credit
        // them.
        super(Gear.STIM_DART_ENTITY.get(), shooter, level);
    }

    @Override
    protected Item m_7881_() {
        return Gear.STIM_DART.get();
    }

    @Override
    protected float m_7139_() {
        return 0.008f; // nearly flat, it's a dart
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Runs after the superclass tick. The count must be strictly above 60, so removal happens
        // on the 61st tick.
        if (!m_9236_().f_46443_ && this.f_19797_ > 60) this.m_146870_();
    }

    @Override
    protected void m_5790_(EntityHitResult hit) {
        super.m_5790_(hit);
        if (!m_9236_().f_46443_ && hit.m_82443_() instanceof LivingEntity living) {
            // An owner that is missing or not living becomes a null source, which stim shows as
            // "Someone".
            StimPistolItem.stim(living, this.m_19749_() instanceof LivingEntity owner ? owner : null);
        }
    }

    @Override
    protected void m_8060_(BlockHitResult hit) {
        super.m_8060_(hit);
        if (!m_9236_().f_46443_) {
            m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11983_, SoundSource.PLAYERS, 0.35f, 1.8f);
            if (m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42027_)),
                        m_20185_(), m_20186_(), m_20189_(), 6, 0.05, 0.05, 0.05, 0.05);
            }
        }
    }

    @Override
    protected void m_6532_(HitResult hit) {
        super.m_6532_(hit);
        // Removes the dart after the superclass handling, whatever kind of hit it was.
        if (!m_9236_().f_46443_) m_146870_();
    }
}
