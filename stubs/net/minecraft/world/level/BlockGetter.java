// Stand-in for Minecraft's BlockGetter: what reads blocks at positions.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;

public interface BlockGetter extends LevelHeightAccessor {
    /** getBlockState */
    BlockState m_8055_(BlockPos pos);

    /** getBlockEntity */
    BlockEntity m_7702_(BlockPos pos);

    default BlockEntity getExistingBlockEntity(BlockPos pos) { return m_7702_(pos); }

    /** getFluidState */
    FluidState m_6425_(BlockPos pos);

    /** clip: no blocks are traced here; the ray misses. */
    BlockHitResult m_45547_(ClipContext context);
}
