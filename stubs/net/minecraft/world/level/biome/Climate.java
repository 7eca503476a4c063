// Stand-in for Minecraft's Climate: climate noise; none is sampled here.
package net.minecraft.world.level.biome;

public class Climate {
    public static final class Sampler {
    }

    public static final class ParameterPoint {
    }
}
