// Stand-in for Minecraft's ParticleTypes: the vanilla particles the project sends.
package net.minecraft.core.particles;

public class ParticleTypes {
    /** ITEM */
    public static final ParticleType<ItemParticleOption> f_123752_ = new ParticleType<>() {};
    public static final SimpleParticleType f_123769_ = new SimpleParticleType();
}
