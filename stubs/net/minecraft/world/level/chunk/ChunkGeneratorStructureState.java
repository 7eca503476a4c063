// Stand-in for Minecraft's ChunkGeneratorStructureState: where structures may start; none are generated here.
package net.minecraft.world.level.chunk;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

public class ChunkGeneratorStructureState {
    /** getPlacementsForStructure */
    public List<StructurePlacement> m_255260_(Holder<Structure> structure) { return List.of(); }

    /** getLevelSeed */
    public long m_254887_() { return 0; }
}
