// Stand-in for Minecraft's StructureStart: a structure placed in the world, with its pieces.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

public final class StructureStart {
    /** The start of no structure. */
    public static final StructureStart EMPTY = new StructureStart(List.of());
    private final List<StructurePiece> pieces;

    public StructureStart(List<StructurePiece> pieces) { this.pieces = List.copyOf(pieces); }

    /** isValid */
    public boolean m_73603_() { return !pieces.isEmpty(); }

    /** getPieces */
    public List<StructurePiece> m_73602_() { return pieces; }

    /** getBoundingBox */
    public BoundingBox m_73601_() {
        // With no pieces, these start values reach the constructor swapped, giving a box spanning
        // every int, whereas Minecraft throws instead.
        int x0 = Integer.MAX_VALUE, y0 = Integer.MAX_VALUE, z0 = Integer.MAX_VALUE, x1 = Integer.MIN_VALUE, y1 = Integer.MIN_VALUE, z1 = Integer.MIN_VALUE;
        for (StructurePiece p : pieces) {
            BoundingBox b = p.m_73547_();
            x0 = Math.min(x0, b.minX);
            y0 = Math.min(y0, b.minY);
            z0 = Math.min(z0, b.minZ);
            x1 = Math.max(x1, b.maxX);
            y1 = Math.max(y1, b.maxY);
            z1 = Math.max(z1, b.maxZ);
        }
        return new BoundingBox(x0, y0, z0, x1, y1, z1);
    }
}
