package com.lk.villages68.block;

import com.lk.villages68.Jobs;
import com.lk.villages68.Settlement;
import com.lk.villages68.Settlements;

import java.util.function.BiConsumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * The job board: a framed notice board, three blocks wide by two tall.
 * PART encodes the piece's grid position; the part with PART == 1 is the
 * "main" one, placed where the board was put down.
 */
public class JobBoardBlock extends HorizontalDirectionalBlock {

    // thin panel through the middle of the block, across the facing axis
    private static final VoxelShape NS = Block.m_49796_(0, 0, 6, 16, 16, 10);
    /**
     * EW is NS turned a quarter: the same 4-wide panel, running along z instead of x.
     */
    private static final VoxelShape EW = Block.m_49796_(6, 0, 0, 10, 16, 16);

    /**
     * Parts 0 to 2 form the lower row and 3 to 5 the upper row; index % 3 is the column.
     */
    public static final IntegerProperty PART = IntegerProperty.m_61631_("part", 0, 5);
    /**
     * Part 1 is the middle column of the lower row, so the board spreads one column to each side
     * of where it was placed.
     */
    public static final int MAIN = 1;

    public JobBoardBlock(BlockBehaviour.Properties props) {
        super(props);
        m_49959_(f_49792_.m_61090_()
                .m_61124_(f_54117_, Direction.NORTH).m_61124_(PART, MAIN));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
        b.m_61104_(f_54117_, PART);
    }

    /** World position of part [index] of a board whose MAIN part is at [main]. */
    public static BlockPos partPos(BlockPos main, Direction facing, int index) {
        Direction right = facing.m_122427_();
        // The column offset is MAIN - index % 3, so part 0 is one step along `right`, part 1 stays
        // put and part 2 is one step back. index / 3 lifts the upper row by one.
        return main.m_5484_(right, MAIN - index % 3).m_6630_(index / 3);
    }

    /** Part index + facing -> where the main block is. */
    public static BlockPos mainOf(BlockPos part, BlockState state) {
        Direction facing = state.m_61143_(f_54117_);
        int index = state.m_61143_(PART);
        // This is the inverse of partPos and must stay in step with it. For part 5 it steps +1
        // along `right` and down one row, undoing the -1 and +1 that partPos applied.
        return part.m_5484_(facing.m_122427_(), index % 3 - MAIN).m_6625_(index / 3);
    }

    /** Visit every part of a board whose main part is at [at]. */
    public static void forEach(BlockState main, BlockPos at, BiConsumer<BlockPos, BlockState> f) {
        Direction facing = main.m_61143_(f_54117_);
        for (int i : new int[]{0, 2, 3, 4, 5, 1}) // main part last
            f.accept(partPos(at, facing, i), main.m_61124_(PART, i));
    }

    @Override public BlockState m_5573_(BlockPlaceContext ctx) {
        Direction facing = ctx.m_8125_().m_122424_();
        BlockPos at = ctx.m_8083_();
        // the whole six block frame has to be free
        for (int i = 0; i < 6; i++) {
            BlockPos p = partPos(at, facing, i);
            // The clicked spot (MAIN) is skipped for the replaceability test; the five others must
            // be replaceable.
            if (i != MAIN && !ctx.m_43725_().m_8055_(p).m_60629_(ctx)) return null;
            // All six spots, main included, must also pass the world-border and height tests.
            // Returning null refuses the whole placement.
            if (!ctx.m_43725_().m_6857_().m_61937_(p)
                    || p.m_123342_() >= ctx.m_43725_().m_151558_()) return null;
        }
        return m_49966_().m_61124_(f_54117_, facing);
    }

    @Override public void m_6402_(Level level, BlockPos pos, BlockState state,
                                      @Nullable LivingEntity placer, ItemStack stack) {
        if (level.f_46443_) return;
        forEach(state, pos, (p, s) -> {
            // The main part is already in place, so only the other five are written.
            if (s.m_61143_(PART) != MAIN) level.m_7731_(p, s, 3);
        });
    }

    @Override public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // This only runs when the block is becoming something other than this block. A change of
        // this block's own state therefore does not tear down the board.
        if (!level.f_46443_ && !newState.m_60713_(this)) {
            // breaking any part takes the rest of the board down with it
            BlockPos main = mainOf(pos, state);
            Direction facing = state.m_61143_(f_54117_);
            for (int i = 0; i < 6; i++) {
                BlockPos p = partPos(main, facing, i);
                if (p.equals(pos)) continue;
                BlockState s = level.m_8055_(p);
                // Facing and part index must both match what this board expects here. That spares
                // a neighbouring board and stops the cascade, since parts already cleared fail the
                // test.
                if (s.m_60713_(this) && s.m_61143_(f_54117_) == facing && s.m_61143_(PART) == i)
                    level.m_7731_(p, Blocks.f_50016_.m_49966_(), 35); // notify neighbours and clients, no drops
            }
        }
        super.m_6810_(state, level, pos, newState, moved);
    }

    @Override public BlockState m_6843_(BlockState state, Rotation rot) {
        // part indices stay valid under horizontal rotations, only the facing needs turning
        return state.m_61124_(f_54117_, rot.m_55954_(state.m_61143_(f_54117_)));
    }

    /**
     * Pushing would move a single part and split the board apart.
     */
    @Override public PushReaction getPistonPushReaction(BlockState s) { return PushReaction.BLOCK; }

    @Override public VoxelShape m_5940_(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) {
        // A board facing along Z gets the panel spanning x; one facing along X gets the panel
        // spanning z.
        return s.m_61143_(f_54117_).m_122434_() == Direction.Axis.Z ? NS : EW;
    }

    @Override public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                           Player player, InteractionHand hand, BlockHitResult hit) {
        if (level.f_46443_) return InteractionResult.SUCCESS;
        // Any part can be clicked; the settlement lookup always uses the main part's position.
        BlockPos main = mainOf(pos, state);
        Settlement s = Settlements.get(level.m_7654_()).at(main);
        if (s == null) {
            player.m_5661_(Component.m_237113_("Old notices, all of them out of date.")
                    .m_130940_(ChatFormatting.GRAY), true);
            return InteractionResult.SUCCESS;
        }
        if (player instanceof ServerPlayer sp) Jobs.open(sp, s);
        return InteractionResult.SUCCESS;
    }
}
