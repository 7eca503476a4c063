// Stand-in for Minecraft's MultiNoiseBiomeSource: a noise-driven biome source; nothing is generated here.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

public class MultiNoiseBiomeSource extends BiomeSource {
    private MultiNoiseBiomeSource() {}

    @Override
    public Holder<Biome> m_203407_(int x, int y, int z, Climate.Sampler sampler) { return null; }
}
