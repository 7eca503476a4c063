// Stand-in for Minecraft's RandomSource: a source of random numbers, over java.util.Random.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /** create */
    static RandomSource m_216327_() { return of(new Random()); }

    /** create, from a seed */
    static RandomSource m_216335_(long seed) { return of(new Random(seed)); }

    private static RandomSource of(Random r) {
        return new RandomSource() {
            @Override
            public int m_188502_() { return r.nextInt(); }

            @Override
            public int m_188503_(int bound) { return r.nextInt(bound); }

            @Override
            public long m_188505_() { return r.nextLong(); }

            @Override
            public boolean m_188499_() { return r.nextBoolean(); }

            @Override
            public float m_188501_() { return r.nextFloat(); }

            @Override
            public double m_188500_() { return r.nextDouble(); }

            @Override
            public double m_188583_() { return r.nextGaussian(); }
        };
    }

    /** nextInt */
    int m_188502_();

    /** nextInt, below the bound */
    int m_188503_(int bound);

    /** nextIntBetweenInclusive */
    default int m_216332_(int min, int max) { return m_188503_(max - min + 1) + min; }

    /** nextLong */
    long m_188505_();

    /** nextBoolean */
    boolean m_188499_();

    /** nextFloat */
    float m_188501_();

    /** nextDouble */
    double m_188500_();

    /** nextGaussian */
    double m_188583_();
}
