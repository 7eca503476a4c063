// Stand-in for Minecraft's StructureManager: the structures of a level; none are generated here.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureCheckResult;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/**
 * Every lookup gives a fixed answer here: no structure is found or present, whereas Minecraft
 * consults generated chunks.
 */
public class StructureManager {
    /** checkStructurePresence */
    public StructureCheckResult m_220473_(ChunkPos pos, Structure structure, boolean skipKnown) { return StructureCheckResult.START_NOT_PRESENT; }

    /** getStructureWithPieceAt */
    public StructureStart m_220491_(BlockPos pos, TagKey<Structure> tag) { return StructureStart.EMPTY; }

    /** getStartForStructure */
    public StructureStart m_220512_(SectionPos pos, Structure structure, ChunkAccess chunk) { return null; }
}
