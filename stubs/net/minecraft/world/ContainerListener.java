// Stand-in for Minecraft's ContainerListener: told when a simple container changes.
package net.minecraft.world;

@FunctionalInterface
public interface ContainerListener {
    /** containerChanged */
    void m_5757_(Container container);
}
