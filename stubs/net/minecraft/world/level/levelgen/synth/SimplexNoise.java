// Stand-in for Minecraft's SimplexNoise: noise for world generation; it is flat (0) here.
package net.minecraft.world.level.levelgen.synth;

import net.minecraft.util.RandomSource;

public class SimplexNoise {
    public SimplexNoise(RandomSource random) {}

    /** getValue */
    public double m_75464_(double x, double y) { return 0; }

    /** getValue */
    public double m_75467_(double x, double y, double z) { return 0; }
}
