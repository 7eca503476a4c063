// Stand-in for Minecraft's AbstractCandleBlock: a candle.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public abstract class AbstractCandleBlock extends Block {
    /** LIT */
    public static final BooleanProperty f_151895_ = BlockStateProperties.f_61443_;

    protected AbstractCandleBlock(BlockBehaviour.Properties properties) { super(properties); }

    /** extinguish */
    public static void m_151899_(Player player, BlockState state, LevelAccessor level, BlockPos pos) {
        // Only clears LIT; Minecraft also plays the extinguish sound, puffs smoke and sends a game
        // event.
        level.m_7731_(pos, state.m_61124_(f_151895_, false), 11);
    }
}
