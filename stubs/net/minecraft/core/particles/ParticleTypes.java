// Stand-in for Minecraft's ParticleTypes: the vanilla particles the project sends. Nothing is drawn.
package net.minecraft.core.particles;

public class ParticleTypes {
    /** ITEM */
    public static final ParticleType<ItemParticleOption> f_123752_ = new ParticleType<>() {};
    /** BLOCK */
    public static final ParticleType<BlockParticleOption> f_123794_ = new ParticleType<>() {};
    /** FALLING_DUST */
    public static final ParticleType<BlockParticleOption> f_123814_ = new ParticleType<>() {};
    /** FLAME */
    public static final SimpleParticleType f_123744_ = new SimpleParticleType();
    /** a vanilla particle */
    public static final SimpleParticleType f_123748_ = new SimpleParticleType();
    /** a vanilla particle */
    public static final SimpleParticleType f_123750_ = new SimpleParticleType();
    /** a vanilla particle */
    public static final SimpleParticleType f_123755_ = new SimpleParticleType();
    /** POOF */
    public static final SimpleParticleType f_123759_ = new SimpleParticleType();
    /** SMOKE */
    public static final SimpleParticleType f_123762_ = new SimpleParticleType();
    /** a vanilla particle */
    public static final SimpleParticleType f_123765_ = new SimpleParticleType();
    /** a vanilla particle */
    public static final SimpleParticleType f_123767_ = new SimpleParticleType();
    /** SPLASH */
    public static final SimpleParticleType f_123769_ = new SimpleParticleType();
    /** a vanilla particle */
    public static final SimpleParticleType f_123772_ = new SimpleParticleType();
    /** a vanilla particle */
    public static final SimpleParticleType f_123774_ = new SimpleParticleType();
    /** a vanilla particle */
    public static final SimpleParticleType f_123777_ = new SimpleParticleType();
    /** a vanilla particle */
    public static final SimpleParticleType f_123778_ = new SimpleParticleType();
    /** BUBBLE */
    public static final SimpleParticleType f_123795_ = new SimpleParticleType();
    /** a vanilla particle */
    public static final SimpleParticleType f_123796_ = new SimpleParticleType();
    /** a vanilla particle */
    public static final SimpleParticleType f_123797_ = new SimpleParticleType();
    /** a vanilla particle */
    public static final SimpleParticleType f_123798_ = new SimpleParticleType();
    /** a vanilla particle */
    public static final SimpleParticleType f_123801_ = new SimpleParticleType();
    /** DRIPPING_WATER */
    public static final SimpleParticleType f_123804_ = new SimpleParticleType();
    /** a vanilla particle */
    public static final SimpleParticleType f_123813_ = new SimpleParticleType();
    /** a vanilla particle */
    public static final SimpleParticleType f_175826_ = new SimpleParticleType();
    /** a vanilla particle */
    public static final SimpleParticleType f_175827_ = new SimpleParticleType();
    /** a vanilla particle */
    public static final SimpleParticleType f_175830_ = new SimpleParticleType();
    /** a vanilla particle */
    public static final SimpleParticleType f_175834_ = new SimpleParticleType();
}
