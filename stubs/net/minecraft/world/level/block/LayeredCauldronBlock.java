// Stand-in for Minecraft's LayeredCauldronBlock: a cauldron filled to a level.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class LayeredCauldronBlock extends Block {
    /** LEVEL */
    public static final IntegerProperty f_153514_ = IntegerProperty.m_61631_("level", 1, 3);

    /**
     * The game's constructor also takes a precipitation test and an interaction map.
     */
    public LayeredCauldronBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_153514_); }
}
