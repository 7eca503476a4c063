// Stand-in for Minecraft's PistonStructureResolver: which blocks a piston moves; here it moves none.
package net.minecraft.world.level.block.piston;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

public class PistonStructureResolver {
    private final List<BlockPos> toPush = new ArrayList<>();
    private final List<BlockPos> toDestroy = new ArrayList<>();

    public PistonStructureResolver(Level level, BlockPos pistonPos, Direction direction, boolean extending) {}

    /** resolve */
    public boolean m_60422_() { return false; }

    /** getToPush */
    public List<BlockPos> m_60436_() { return toPush; }

    /** getToDestroy */
    public List<BlockPos> m_60437_() { return toDestroy; }
}
