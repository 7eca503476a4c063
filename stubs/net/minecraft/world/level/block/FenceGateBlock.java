// Stand-in for Minecraft's FenceGateBlock: a fence gate: facing, open, powered, in a wall.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class FenceGateBlock extends HorizontalDirectionalBlock {
    /** OPEN */
    public static final BooleanProperty f_53341_ = BlockStateProperties.f_61446_;
    /**
     * Private and newly made here, while the game exposes this as a public constant from
     * BlockStateProperties.
     */
    private static final BooleanProperty IN_WALL = BooleanProperty.m_61465_("in_wall");

    public FenceGateBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(m_49966_().m_61124_(f_53341_, false).m_61124_(BlockStateProperties.f_61448_, false).m_61124_(IN_WALL, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_54117_, f_53341_, BlockStateProperties.f_61448_, IN_WALL); }
}
