// Stand-in for Minecraft's BiomeSource: where biomes lie; none are generated here.
package net.minecraft.world.level.biome;

import java.util.Set;

import net.minecraft.core.Holder;

public abstract class BiomeSource {
    /** possibleBiomes */
    public Set<Holder<Biome>> m_207840_() { return Set.of(); }

    /** getNoiseBiome */
    public abstract Holder<Biome> m_203407_(int x, int y, int z, Climate.Sampler sampler);
}
