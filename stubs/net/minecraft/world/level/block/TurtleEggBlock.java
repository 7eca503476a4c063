// Stand-in for Minecraft's TurtleEggBlock: turtle eggs.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class TurtleEggBlock extends Block {
    /** EGGS */
    public static final IntegerProperty f_57754_ = IntegerProperty.m_61631_("eggs", 1, 4);

    public TurtleEggBlock(BlockBehaviour.Properties properties) { super(properties); }

    /**
     * Minecraft also registers a hatch property; this registers only eggs.
     */
    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_57754_); }
}
