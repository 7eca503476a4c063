// Stand-in for Minecraft's ChunkAccess: a chunk, here a view of its level's blocks and of the structures put into it.
package net.minecraft.world.level.chunk;

import java.util.Map;

import it.unimi.dsi.fastutil.longs.LongSet;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/**
 * Keeps no blocks of its own; every read and write goes to the level.
 */
public abstract class ChunkAccess {
    protected final Level level;
    protected final ChunkPos pos;

    protected ChunkAccess(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    /** getPos */
    public ChunkPos m_7697_() { return pos; }

    /** The level this chunk is a view of. */
    public Level level() { return level; }

    /** getBlockState */
    public BlockState m_8055_(BlockPos p) { return level.m_8055_(p); }

    /** setBlockState */
    public BlockState m_6978_(BlockPos p, BlockState state, boolean moved) {
        // Writes through the level and returns the old state even when unchanged, where
        // Minecraft's loaded chunk returns null.
        BlockState old = level.m_8055_(p);
        level.m_7731_(p, state, 3);
        return old;
    }

    /** getHeight */
    public int m_5885_(Heightmap.Types type, int x, int z) { return level.m_6924_(type, pos.m_45604_() + (x & 15), pos.m_45605_() + (z & 15)) - 1; }

    /** getSectionsCount */
    public int m_151559_() { return (level.m_151558_() - level.m_141937_()) >> 4; }

    /** getSectionIndex */
    public int m_151564_(int y) { return (y >> 4) - (level.m_141937_() >> 4); }

    /** getSectionYFromSectionIndex */
    public int m_151568_(int index) { return index + (level.m_141937_() >> 4); }

    /** getSection */
    public LevelChunkSection m_183278_(int index) { return new LevelChunkSection(level, pos, m_151568_(index)); }

    /** getSections */
    public LevelChunkSection[] m_7103_() {
        // Fresh section views are built on each call.
        LevelChunkSection[] out = new LevelChunkSection[m_151559_()];
        for (int i = 0; i < out.length; i++) out[i] = m_183278_(i);
        return out;
    }

    /** setUnsaved */
    public void m_8092_(boolean unsaved) {}

    /** getInhabitedTime */
    public long m_6319_() { return 0; }

    /** getAllStarts */
    public Map<Structure, StructureStart> m_6633_() { return level.structureStartsIn(pos); }

    /** getStartForStructure */
    public StructureStart m_213652_(Structure structure) { return level.structureStartsIn(pos).get(structure); }

    /** getAllReferences */
    public Map<Structure, LongSet> m_62769_() { return level.structureRefsIn(pos); }

    /** hasAnyStructureReferences */
    public boolean m_187678_() { return !level.structureRefsIn(pos).isEmpty(); }
}
