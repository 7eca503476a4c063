// Stand-in for Minecraft's BlockHitResult: a hit on a block face, or a miss.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult extends HitResult {
    private final BlockPos pos;
    private final Direction direction;
    private final boolean miss, inside;

    public BlockHitResult(Vec3 location, Direction direction, BlockPos pos, boolean inside) { this(false, location, direction, pos, inside); }

    private BlockHitResult(boolean miss, Vec3 location, Direction direction, BlockPos pos, boolean inside) {
        super(location);
        this.miss = miss;
        this.direction = direction;
        this.pos = pos;
        this.inside = inside;
    }

    /** miss */
    public static BlockHitResult m_82426_(Vec3 location, Direction direction, BlockPos pos) { return new BlockHitResult(true, location, direction, pos, false); }

    /** withPosition */
    public BlockHitResult m_82430_(BlockPos p) { return new BlockHitResult(miss, f_82445_, direction, p, inside); }

    /** getBlockPos */
    public BlockPos m_82425_() { return pos; }

    /** getDirection */
    public Direction m_82434_() { return direction; }

    /** isInside */
    public boolean m_82436_() { return inside; }

    /** getType */
    @Override
    public Type m_6662_() { return miss ? Type.MISS : Type.BLOCK; }
}
