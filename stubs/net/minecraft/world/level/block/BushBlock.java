// Stand-in for Minecraft's BushBlock: a plant on the ground.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Any non-air ground holds the plant here; Minecraft's needs dirt or farmland.
 */
public class BushBlock extends Block {
    public BushBlock(BlockBehaviour.Properties properties) { super(properties); }

    /** mayPlaceOn */
    protected boolean m_6266_(BlockState below, BlockGetter level, BlockPos pos) { return !below.m_60795_(); }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos under = pos.m_7495_();
        return m_6266_(level.m_8055_(under), level, under);
    }
}
