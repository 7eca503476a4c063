// Stand-in for Minecraft's WallBannerBlock: a banner on a wall.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/**
 * Unlike Minecraft, this banner survives without a solid wall behind.
 */
public class WallBannerBlock extends Block {
    /** FACING */
    public static final DirectionProperty f_57916_ = HorizontalDirectionalBlock.f_54117_;

    public WallBannerBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_57916_); }
}
