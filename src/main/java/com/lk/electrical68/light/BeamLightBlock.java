/*
 * Defines the light block that Beams places along a lit beam: invisible, without collision, with a
 * brightness level from 1 to 15. Placed on the server, it schedules itself a tick every CHECK
 * ticks, and each tick either reschedules or replaces itself with air, depending on Beams.kept.
 */
package com.lk.electrical68.light;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Invisible, non-colliding light source placed by {@link Beams}. Every
 * {@link #CHECK} ticks it checks whether a beam still touches it and turns
 * into air once none does.
 */
public class BeamLightBlock extends Block {

    /**
     * Brightness stored in the state; Beams clamps the value it sets into this 1 to 15 range.
     */
    public static final IntegerProperty LEVEL = IntegerProperty.m_61631_("level", 1, 15);

    static final int CHECK = 10; // recheck interval in game ticks; untouched tokens decay here

    public BeamLightBlock(Properties p) {
        super(p);
        // A token placed without an explicit level starts at full brightness 15.
        m_49959_(f_49792_.m_61090_().m_61124_(LEVEL, 15));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
        b.m_61104_(LEVEL);
    }

    @Override
    public RenderShape m_7514_(BlockState state) { return RenderShape.INVISIBLE; }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // An empty collision shape lets players and entities pass through the token.
        return Shapes.m_83040_();
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) {
        // Starts the check cycle the first time the block is placed on the server.
        if (!level.f_46443_) level.m_186460_(pos, this, CHECK);
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Beams.kept allows up to CHECK + 2 = 12 ticks since the last touch, while beams refresh
        // every 4 ticks, so a lit beam keeps its tokens; otherwise the token is set to air with
        // update flag 3.
        if (Beams.kept(level, pos)) level.m_186460_(pos, this, CHECK);
        else level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }
}
