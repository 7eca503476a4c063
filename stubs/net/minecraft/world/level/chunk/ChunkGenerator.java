// Stand-in for Minecraft's ChunkGenerator: what generates chunks, with its biome source; nothing is generated here.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

public abstract class ChunkGenerator {
    private final BiomeSource biomeSource;

    protected ChunkGenerator(BiomeSource biomeSource) { this.biomeSource = biomeSource; }

    /** getBaseHeight: no terrain here; answers the sea level. */
    public int m_214096_(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) { return 63; }

    /** getBiomeSource */
    public BiomeSource m_62218_() { return biomeSource; }
}
