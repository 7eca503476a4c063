/*
 * Wall block that carries ElectricFenceBlock's POWERED property, starting unpowered, and hands its
 * server tick, entity contact and display effects to ElectricFenceBlock's static helpers. Its
 * outline and collision shapes are taken from WallBlock after POWERED in the state has been
 * overwritten with one fixed value. The wall's shape therefore depends only on its wall properties
 * and never on whether it is live.
 */
package com.lk.electrical68.device;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Wall that carries the same POWERED property and live behaviour as ElectricFenceBlock.
 */
public class ElectricWallBlock extends WallBlock implements Electrifiable {

    public ElectricWallBlock(BlockBehaviour.Properties props) {
        super(props);
        // Runs after super, so POWERED false is set on top of WallBlock's default state.
        this.m_49959_(this.m_49966_().m_61124_(ElectricFenceBlock.POWERED, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        super.m_7926_(builder);
        // Without this line the POWERED property used by the constructor and shapeKey would not
        // exist on the state.
        builder.m_61104_(ElectricFenceBlock.POWERED);
    }

    /** Maps the state to the default POWERED value for WallBlock's shape lookup. */
    private BlockState shapeKey(BlockState state) {
        // The fixed POWERED value comes from the reference state that the state definition hands
        // back, so two states that differ only in POWERED give the same key.
        return state.m_61124_(ElectricFenceBlock.POWERED,
                this.m_49965_().m_61090_().m_61143_(ElectricFenceBlock.POWERED));
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The outline shape is looked up with the power bit neutralized.
        return super.m_5940_(shapeKey(state), level, pos, context);
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The collision shape is neutralized the same way, so a live wall blocks movement exactly
        // as an unpowered one does.
        return super.m_5939_(shapeKey(state), level, pos, context);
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
        ElectricFenceBlock.sparks(state, level, pos, random, 1.0);
    }
}
