// Stand-in for Minecraft's StructurePiece: a piece of a structure and its box.
package net.minecraft.world.level.levelgen.structure;

public abstract class StructurePiece {
    private final BoundingBox box;

    protected StructurePiece(BoundingBox box) { this.box = box; }

    /** getBoundingBox */
    public BoundingBox m_73547_() { return box; }
}
