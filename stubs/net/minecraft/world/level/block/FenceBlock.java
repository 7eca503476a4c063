// Stand-in for Minecraft's FenceBlock: a fence: its four sides, joined when placed, and water.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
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

    /** getStateForPlacement: each side connects to the neighbour connectsTo accepts */
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        BlockState s = m_49966_();
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockPos n = context.m_8083_().m_121945_(d);
            BlockState ns = context.m_43725_().m_8055_(n);
            // connectsTo here takes any fence, any gate or any sturdy face; Minecraft's also
            // matches fence kinds and gate facing, and excludes some blocks.
            s = s.m_61124_(IronBarsBlock.f_52314_.get(d), m_53329_(ns, ns.m_60783_(context.m_43725_(), n, d.m_122424_()), d.m_122424_()));
        }
        return s;
    }

    /** connectsTo */
    public boolean m_53329_(BlockState state, boolean sturdy, Direction dir) { return sturdy || state.m_60734_() instanceof FenceBlock || state.m_60734_() instanceof FenceGateBlock; }
}
