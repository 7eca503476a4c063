/*
 * Fence block that adds ElectricFenceBlock's POWERED property, starting unpowered, and hands its
 * server tick, entity contact and display effects to ElectricFenceBlock's static helpers, so it
 * acts live in the same way. Through Electrifiable it also counts as conducting, because the
 * interface's conducts() default is left as is.
 */
package com.lk.electrical68.device;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

/** Fence variant with the same live behaviour as ElectricFenceBlock. */
public class ElectricFenceVariant extends FenceBlock implements Electrifiable {

    public ElectricFenceVariant(BlockBehaviour.Properties props) {
        super(props);
        // Runs after super so the fence's own default state exists. POWERED is then set to false
        // on top of it, and every placed fence starts unpowered.
        this.m_49959_(this.m_49966_().m_61124_(ElectricFenceBlock.POWERED, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        super.m_7926_(builder);
        // The property has to be added here, or the constructor's setValue on POWERED would fail,
        // because the state would not carry that property.
        builder.m_61104_(ElectricFenceBlock.POWERED);
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        ElectricFenceBlock.tickLive(state, level, pos);
    }

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        ElectricFenceBlock.shock(state, level, pos, entity);
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Passes the same 1.0 last argument that the wall passes, so fence and wall sparks are
        // called alike.
        ElectricFenceBlock.sparks(state, level, pos, random, 1.0);
    }
}
