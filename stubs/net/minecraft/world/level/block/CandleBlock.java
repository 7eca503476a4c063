// Stand-in for Minecraft's CandleBlock: candles: lit and water.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class CandleBlock extends AbstractCandleBlock implements SimpleWaterloggedBlock {
    public CandleBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(m_49966_().m_61124_(f_151895_, false).m_61124_(BlockStateProperties.f_61362_, false));
    }

    /**
     * Only lit and water here; Minecraft's candle also counts one to four candles.
     */
    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_151895_, BlockStateProperties.f_61362_); }
}
