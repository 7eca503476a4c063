// Stand-in for Minecraft's FenceBlock: a fence: its four sides and water.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class FenceBlock extends Block implements SimpleWaterloggedBlock {
    public FenceBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(m_49966_().m_61124_(IronBarsBlock.f_52309_, false).m_61124_(IronBarsBlock.f_52310_, false).m_61124_(IronBarsBlock.f_52311_, false).m_61124_(IronBarsBlock.f_52312_, false).m_61124_(BlockStateProperties.f_61362_, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(IronBarsBlock.f_52309_, IronBarsBlock.f_52310_, IronBarsBlock.f_52311_, IronBarsBlock.f_52312_, BlockStateProperties.f_61362_); }

    /** connectsTo */
    public boolean m_53329_(BlockState state, boolean sturdy, Direction dir) { return sturdy || state.m_60734_() instanceof FenceBlock || state.m_60734_() instanceof FenceGateBlock; }
}
