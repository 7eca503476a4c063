// Stand-in for Minecraft's LevelChunkSection: 16 blocks high of a chunk, here a view of its level's blocks.
package net.minecraft.world.level.chunk;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final Level level;
    private final ChunkPos chunk;
    private final int sectionY;

    LevelChunkSection(Level level, ChunkPos chunk, int sectionY) {
        this.level = level;
        this.chunk = chunk;
        this.sectionY = sectionY;
    }

    private BlockPos at(int x, int y, int z) { return new BlockPos(chunk.m_45604_() + (x & 15), (sectionY << 4) + (y & 15), chunk.m_45605_() + (z & 15)); }

    /** getBlockState */
    public BlockState m_62982_(int x, int y, int z) { return level.m_8055_(at(x, y, z)); }

    /** setBlockState */
    public BlockState m_62991_(int x, int y, int z, BlockState state, boolean locked) {
        // The locked flag is ignored, and the write goes through the level with its updates,
        // unlike Minecraft, where a section only changes its own palette.
        BlockState old = m_62982_(x, y, z);
        level.m_7731_(at(x, y, z), state, 3);
        return old;
    }

    /** maybeHas */
    public boolean m_63002_(Predicate<BlockState> test) { return level.anyBlockIn(chunk, sectionY, test); }

    /** hasOnlyAir */
    public boolean m_188008_() { return !m_63002_(s -> !s.m_60795_()); }

    /** getStates */
    public PalettedContainer<BlockState> m_63019_() { return new PalettedContainer<>(this::m_63002_); }

    /** fillBiomesFromNoise: no biomes are generated here. */
    public void m_280631_(BiomeResolver resolver, Climate.Sampler sampler, int x, int y, int z) {}
}
