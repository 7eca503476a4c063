// Stand-in for Minecraft's WorldBorder: the world's border, at its default size round 0,0.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    private static final double SIZE = 5.9999968E7;

    /** getSize */
    public double m_61959_() { return SIZE; }

    /** getMinX */
    public double m_61955_() { return -SIZE / 2; }

    /** getMinZ */
    public double m_61956_() { return -SIZE / 2; }

    /** getMaxX */
    public double m_61957_() { return SIZE / 2; }

    /** getMaxZ */
    public double m_61958_() { return SIZE / 2; }

    /** isWithinBounds */
    public boolean m_156093_(double x, double z) { return x >= m_61955_() && x < m_61957_() && z >= m_61956_() && z < m_61958_(); }

    /** isWithinBounds */
    public boolean m_61937_(BlockPos pos) { return m_156093_(pos.m_123341_(), pos.m_123343_()); }
}
