// Stand-in for Minecraft's BiomeResolver: picks a biome at quart coordinates.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

@FunctionalInterface
public interface BiomeResolver {
    /** getNoiseBiome */
    Holder<Biome> m_203407_(int x, int y, int z, Climate.Sampler sampler);
}
