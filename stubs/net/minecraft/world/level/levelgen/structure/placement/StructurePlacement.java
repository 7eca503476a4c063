// Stand-in for Minecraft's StructurePlacement: where a structure may be placed; none are generated here.
package net.minecraft.world.level.levelgen.structure.placement;

import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;

public abstract class StructurePlacement {
    /** isStructureChunk */
    public boolean m_255071_(ChunkGeneratorStructureState state, int chunkX, int chunkZ) { return false; }
}
