/*
 * Defines the reinforced fortress block: a plain block with a cracks state from 0 to 2, starting
 * at 0, that Breaching advances and finally clears, and that no entity may destroy.
 */
package com.lk.villages68.fortress;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** A fortress block that explosions crack instead of break; entities cannot destroy it. */
public class ReinforcedBlock extends Block {
    /**
     * Range 0..2: Breaching raises it by one per nearby blast and removes the block once it is
     * already 2.
     */
    public static final IntegerProperty CRACKS = IntegerProperty.m_61631_("cracks", 0, 2);

    public ReinforcedBlock(BlockBehaviour.Properties props) {
        super(props);
        m_49959_(f_49792_.m_61090_().m_61124_(CRACKS, 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(CRACKS);
    }

    @Override
    public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, net.minecraft.world.entity.Entity entity) {
        // Returns false for every entity and state, so removal by blasts goes through Breaching
        // instead.
        return false;
    }
}
