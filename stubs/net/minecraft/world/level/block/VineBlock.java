// Stand-in for Minecraft's VineBlock: vines on the faces of a block.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * Unlike Minecraft, where a vine needs a supporting face to survive, this inherits canSurvive,
 * always true.
 */
public class VineBlock extends Block {
    private static final BooleanProperty UP = BooleanProperty.m_61465_("up");

    public VineBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(m_49966_().m_61124_(UP, false).m_61124_(IronBarsBlock.f_52309_, false).m_61124_(IronBarsBlock.f_52310_, false).m_61124_(IronBarsBlock.f_52311_, false).m_61124_(IronBarsBlock.f_52312_, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(UP, IronBarsBlock.f_52309_, IronBarsBlock.f_52310_, IronBarsBlock.f_52311_, IronBarsBlock.f_52312_); }

    /** getPropertyForFace */
    public static BooleanProperty m_57883_(Direction face) { return face == Direction.UP ? UP : IronBarsBlock.f_52314_.get(face); }
}
