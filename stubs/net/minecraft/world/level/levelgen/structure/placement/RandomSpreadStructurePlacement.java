// Stand-in for Minecraft's RandomSpreadStructurePlacement: a spaced-out structure placement.
package net.minecraft.world.level.levelgen.structure.placement;

import net.minecraft.world.level.ChunkPos;

public class RandomSpreadStructurePlacement extends StructurePlacement {
    private final int spacing;
    private final int separation;

    public RandomSpreadStructurePlacement(int spacing, int separation) {
        this.spacing = spacing;
        this.separation = separation;
    }

    /** spacing */
    public int m_205003_() { return spacing; }

    /** getPotentialStructureChunk */
    public ChunkPos m_227008_(long seed, int regionX, int regionZ) {
        // Ignores the seed and always takes the middle offset, where Minecraft draws a seeded
        // random one.
        return new ChunkPos(regionX * spacing + (spacing - separation) / 2, regionZ * spacing + (spacing - separation) / 2);
    }
}
