// Stand-in for Minecraft's AreaEffectCloud: a lingering cloud with its effects, size and time.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;

public class AreaEffectCloud extends Entity {
    private final List<MobEffectInstance> effects = new ArrayList<>();
    private float radius = 3.0F, radiusPerTick;
    private int duration = 600, waitTime = 20;
    private LivingEntity owner;

    public AreaEffectCloud(EntityType<? extends AreaEffectCloud> type, Level level) { super(type, level); }

    public AreaEffectCloud(Level level, double x, double y, double z) {
        this(null, level);
        m_6034_(x, y, z);
    }

    /** addEffect */
    public void m_19716_(MobEffectInstance effect) { effects.add(effect); }

    /** setRadius */
    public void m_19712_(float radius) { this.radius = radius; }

    /** setRadiusPerTick */
    public void m_19738_(float perTick) { radiusPerTick = perTick; }

    /** setDuration */
    public void m_19734_(int duration) { this.duration = duration; }

    /** setWaitTime */
    public void m_19740_(int ticks) { waitTime = ticks; }

    /** setParticle: nothing is drawn here. */
    public void m_19724_(ParticleOptions particle) {}

    /** setOwner */
    public void m_19718_(LivingEntity owner) { this.owner = owner; }

    /**
     * Only expires or changes size; Minecraft's cloud also applies its effects to living entities
     * inside the radius every few ticks, which never happens here.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (f_19797_ >= waitTime + duration) m_146870_();
        else if (f_19797_ > waitTime) radius += radiusPerTick;
        if (radius < 0.5F) m_146870_();
    }
}
