// Stand-in for Minecraft's WalkNodeEvaluator: what a block is to a walking mob; no paths are computed here.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;

public class WalkNodeEvaluator {
    /** getBlockPathTypeStatic */
    public static BlockPathTypes m_77604_(BlockGetter level, BlockPos.MutableBlockPos pos) {
        if (level.m_8055_(pos).m_280555_()) return BlockPathTypes.BLOCKED;
        return level.m_8055_(pos.m_7495_()).m_280555_() ? BlockPathTypes.WALKABLE : BlockPathTypes.OPEN;
    }
}
