// Stand-in for Minecraft's BarrelBlock: a barrel: facing and open; its slots are not kept here.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/**
 * Unlike Minecraft's barrel, newBlockEntity gives null here and the render shape stays INVISIBLE
 * rather than MODEL.
 */
public class BarrelBlock extends BaseEntityBlock {
    /** FACING */
    public static final DirectionProperty f_49042_ = BlockStateProperties.f_61372_;

    public BarrelBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(m_49966_().m_61124_(BlockStateProperties.f_61446_, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_49042_, BlockStateProperties.f_61446_); }

    /** newBlockEntity */
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) { return null; }
}
