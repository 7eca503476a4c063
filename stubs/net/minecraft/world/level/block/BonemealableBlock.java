// Stand-in for Minecraft's BonemealableBlock: a block bone meal may grow.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Defaults here return false or do nothing; Minecraft's three are abstract.
 */
public interface BonemealableBlock {
    /** isValidBonemealTarget */
    default boolean m_7370_(LevelReader level, BlockPos pos, BlockState state, boolean client) { return false; }

    /** isBonemealSuccess */
    default boolean m_214167_(Level level, RandomSource random, BlockPos pos, BlockState state) { return false; }

    /** performBonemeal */
    default void m_214148_(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {}
}
