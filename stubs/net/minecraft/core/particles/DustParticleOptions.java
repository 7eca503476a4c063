// Stand-in for Minecraft's DustParticleOptions: a coloured dust particle. Nothing is drawn.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
    public DustParticleOptions(Vector3f color, float scale) {}
}
