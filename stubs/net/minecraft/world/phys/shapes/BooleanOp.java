// Stand-in for Minecraft's BooleanOp: how two shapes are joined, cell by cell.
package net.minecraft.world.phys.shapes;

public interface BooleanOp {
    /** ONLY_FIRST */
    BooleanOp f_82685_ = (a, b) -> a && !b;

    /** apply */
    boolean m_82701_(boolean first, boolean second);
}
