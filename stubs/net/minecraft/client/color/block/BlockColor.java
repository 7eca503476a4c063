// Stand-in for Minecraft's BlockColor: a block's tint.
package net.minecraft.client.color.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

@FunctionalInterface
public interface BlockColor {
    /** getColor */
    int m_92566_(BlockState state, BlockGetter level, BlockPos pos, int tintIndex);
}
