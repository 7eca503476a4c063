package com.lk.villages68.fortress;

import com.lk.villages68.VRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.FaceAttachedHorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A breaching charge that attaches to a block face. Once placed it beeps and counts
 * its timer up, then detonates: reinforced blocks around the block it is stuck to are
 * removed, followed by a TNT-strength explosion.
 */
public class BreachingChargeBlock extends FaceAttachedHorizontalDirectionalBlock {
    /**
     * Counts up from 0; reaching 7 triggers detonation on the next tick.
     */
    public static final IntegerProperty TIMER = IntegerProperty.m_61631_("timer", 0, 7);

    /** Thin slab shapes, one per attach direction. */
    private static final VoxelShape FLOOR = Block.m_49796_(4, 0, 4, 12, 3, 12);
    private static final VoxelShape CEIL = Block.m_49796_(4, 13, 4, 12, 16, 12);
    private static final VoxelShape N = Block.m_49796_(4, 4, 13, 12, 12, 16);
    private static final VoxelShape S = Block.m_49796_(4, 4, 0, 12, 12, 3);
    private static final VoxelShape W = Block.m_49796_(13, 4, 4, 16, 12, 12);
    private static final VoxelShape E = Block.m_49796_(0, 4, 4, 3, 12, 12);

    public BreachingChargeBlock(BlockBehaviour.Properties props) {
        super(props);
        m_49959_(f_49792_.m_61090_()
                .m_61124_(f_54117_, Direction.NORTH)
                .m_61124_(f_53179_, AttachFace.WALL)
                .m_61124_(TIMER, 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54117_, f_53179_, TIMER);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return switch (state.m_61143_(f_53179_)) {
            case FLOOR -> FLOOR;
            case CEILING -> CEIL;
            default -> switch (state.m_61143_(f_54117_)) {
                case NORTH -> N;
                case SOUTH -> S;
                case WEST -> W;
                default -> E;
            };
        };
    }

    /**
     * Always allowed, so the charge stays in place even after its supporting block is removed.
     */
    @Override public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) { return true; }

    /** Placed: start the countdown. */
    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) {
        super.m_6807_(state, level, pos, oldState, moving);
        // Raising TIMER through setBlock also calls onPlace. Without the same-block check, every
        // step would schedule another tick and replay the placement sound.
        if (!level.f_46443_ && !oldState.m_60713_(this)) {
            level.m_186460_(pos, this, 20); // first tick a second after placement
            level.m_5594_(null, pos, SoundEvents.f_12522_, SoundSource.BLOCKS, 1f, 1.2f);
        }
    }

    /**
     * Ticks come at 20, 40, 60, 80, 100, 120 and 130 game ticks after placement, and detonation
     * follows at 140, which is seven seconds at 20 ticks per second.
     */
    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Called on every tick, including the one that detonates.
        com.lk.villages68.entity.Tactics.warn(level, net.minecraft.world.phys.Vec3.m_82512_(pos), 30);
        int timer = state.m_61143_(TIMER);
        if (timer < 7) {
            level.m_7731_(pos, state.m_61124_(TIMER, timer + 1), 3);
            // beep rises in pitch and speeds up near the end
            level.m_5594_(null, pos, SoundEvents.f_12216_.m_203334_(), SoundSource.BLOCKS, 1.2f, 1f + timer * 0.12f);
            // Timers 5 and 6 wait 10 ticks instead of 20.
            level.m_186460_(pos, this, timer >= 5 ? 10 : 20);
            return;
        }
        detonate(level, pos, state);
    }

    /**
     * Removes the charge, removes every reinforced block in the 3×3×3 cube around the
     * block it is stuck to, then sets off a TNT-strength explosion at the charge.
     */
    public static void detonate(ServerLevel level, BlockPos pos, BlockState state) {
        Direction into = m_53200_(state).m_122424_(); // from the attach face, into the wall
        BlockPos on = pos.m_121945_(into);
        // The charge is removed first so that the explosion does not start from the charge block.
        level.m_7471_(pos, false);
        // Reinforced blocks here are removed outright, whatever their crack count.
        for (BlockPos target : BlockPos.m_121940_(on.m_7918_(-1, -1, -1), on.m_7918_(1, 1, 1))) {
            if (level.m_8055_(target).m_60713_(VRegistry.REINFORCED.get())) {
                level.m_7471_(target, false);
                level.m_8767_(ParticleTypes.f_123755_, target.m_123341_() + 0.5, target.m_123342_() + 0.5, target.m_123343_() + 0.5, 6, 0.3, 0.3, 0.3, 0.02);
            }
        }
        // Power 3 at the centre of the charge cell; reinforced blocks around the blast are then
        // cracked by Breaching.
        level.m_254849_(null, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, 3f, Level.ExplosionInteraction.TNT);
    }
}
