// Stand-in for Minecraft's Particle: a particle, alive until removed.
package net.minecraft.client.particle;

public abstract class Particle {
    private boolean removed;

    /** remove */
    public void m_107274_() { removed = true; }

    /** isAlive */
    public boolean m_107276_() { return !removed; }
}
