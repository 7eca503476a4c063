// Stand-in for Minecraft's LevelReader: a readable world.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Extends only BlockGetter here, so the game's collision, signal, tint and noise-biome queries are
 * absent.
 */
public interface LevelReader extends BlockGetter {
    /** isClientSide */
    boolean m_5776_();

    /** registryAccess */
    RegistryAccess m_9598_();

    /** getBiome */
    Holder<Biome> m_204166_(BlockPos pos);

    /** getHeight */
    int m_6924_(Heightmap.Types type, int x, int z);

    /** canSeeSky */
    boolean m_45527_(BlockPos pos);

    /** getSeaLevel */
    int m_5736_();

    /** getChunk */
    ChunkAccess m_6325_(int x, int z);

    /** getChunk */
    default ChunkAccess m_46865_(BlockPos pos) { return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }

    /** isLoaded */
    boolean m_46749_(BlockPos pos);
}
