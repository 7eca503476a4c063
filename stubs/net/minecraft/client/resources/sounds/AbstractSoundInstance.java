// Stand-in for Minecraft's AbstractSoundInstance: a sound's event, source, volume, pitch and place.
package net.minecraft.client.resources.sounds;

import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
    /** sound */
    protected Sound f_119570_;
    /** source */
    protected final SoundSource f_119571_;
    /** location */
    protected final ResourceLocation f_119572_;
    /** volume */
    protected float f_119573_ = 1f;
    /** pitch */
    protected float f_119574_ = 1f;
    /** x */
    protected double f_119575_;
    /** y */
    protected double f_119576_;
    /** z */
    protected double f_119577_;
    /** looping */
    protected boolean f_119578_;
    /** delay */
    protected int f_119579_;
    /** attenuation */
    protected SoundInstance.Attenuation f_119580_ = SoundInstance.Attenuation.LINEAR;
    /** relative */
    protected boolean f_119582_;

    protected AbstractSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) { this(sound.m_11660_(), source, random); }

    /**
     * The random source isn't kept; Minecraft stores it for picking sounds.
     */
    protected AbstractSoundInstance(ResourceLocation location, SoundSource source, RandomSource random) {
        this.f_119572_ = location;
        this.f_119571_ = source;
    }

    @Override
    public ResourceLocation m_7904_() { return f_119572_; }

    @Override
    public WeighedSoundEvents m_6775_(SoundManager manager) {
        WeighedSoundEvents events = manager.m_120384_(f_119572_);
        // Minecraft maps an unknown name to the empty sound and picks with the stored random
        // source; here a missing entry isn't checked and the pick gets null.
        f_119570_ = events.m_213718_(null);
        return events;
    }

    @Override
    public Sound m_5891_() { return f_119570_; }

    @Override
    public SoundSource m_8070_() { return f_119571_; }

    @Override
    public boolean m_7775_() { return f_119578_; }

    @Override
    public boolean m_7796_() { return f_119582_; }

    @Override
    public int m_7766_() { return f_119579_; }

    @Override
    public float m_7769_() { return f_119573_; }

    @Override
    public float m_7783_() { return f_119574_; }

    @Override
    public double m_7772_() { return f_119575_; }

    @Override
    public double m_7780_() { return f_119576_; }

    @Override
    public double m_7778_() { return f_119577_; }

    @Override
    public SoundInstance.Attenuation m_7438_() { return f_119580_; }
}
