// Stand-in for Minecraft's ParticleOptions: what a particle looks like. Nothing is drawn.
package net.minecraft.core.particles;

public interface ParticleOptions {}
