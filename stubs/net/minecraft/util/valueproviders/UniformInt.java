// Stand-in for Minecraft's UniformInt: an int drawn evenly between two bounds.
package net.minecraft.util.valueproviders;

import net.minecraft.util.RandomSource;

public class UniformInt extends IntProvider {
    private final int min, max;

    private UniformInt(int min, int max) {
        this.min = min;
        this.max = max;
    }

    /** of */
    public static UniformInt m_146622_(int min, int max) { return new UniformInt(min, max); }

    @Override
    public int m_214085_(RandomSource random) { return random.m_216332_(min, max); }

    @Override
    public int m_142739_() { return min; }

    @Override
    public int m_142737_() { return max; }
}
