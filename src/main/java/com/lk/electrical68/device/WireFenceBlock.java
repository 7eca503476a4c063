package com.lk.electrical68.device;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** A plain wire fence: built like the electric fence, but it never conducts, ticks, shocks or crackles. */
public class WireFenceBlock extends ElectricFenceBlock {

    public WireFenceBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    public boolean conducts() {
        return false;
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // no scheduled tick behaviour
    }

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        // touching it is harmless
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // no ambient effects
    }
}
