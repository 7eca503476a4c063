// Stand-in for Minecraft's MangrovePropaguleBlock: a mangrove propagule.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class MangrovePropaguleBlock extends SaplingBlock implements SimpleWaterloggedBlock {
    /** HANGING */
    public static final BooleanProperty f_221443_ = BlockStateProperties.f_61435_;

    public MangrovePropaguleBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(m_49966_().m_61124_(f_221443_, false).m_61124_(BlockStateProperties.f_61362_, false));
    }

    /**
     * No age or stage here; Minecraft's propagule has both.
     */
    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_221443_, BlockStateProperties.f_61362_); }
}
