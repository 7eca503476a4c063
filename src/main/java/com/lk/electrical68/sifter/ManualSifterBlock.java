/*
 * Hand-worked sifter with no block entity: the sand count and shake stage live in the block state
 * properties SAND (0-8) and STAGE (0-4), so each change is a m_7731_ state write. Right-clicking
 * with sand loads it. Right-clicking with the main hand while sand is loaded advances STAGE, and
 * the shake that would reach SHAKES wraps STAGE back to 0, removes one sand and may drop a
 * Sifting.roll item above the block. Loaded sand is spilled as a stack of Items.f_41830_ when the
 * block is replaced by a different block.
 */
package com.lk.electrical68.sifter;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Hand sifter: load sand (right-click adds one, sneaking adds as much as fits), then right-click
 * repeatedly to shake it through five stages; the fifth shake uses one sand and drops a Sifting roll.
 * Sand rides in BlockState 0..8.
 */
public class ManualSifterBlock extends Block {
    public static final int MAX_SAND = 8;
    public static final int SHAKES = 5;
    public static final IntegerProperty SAND = IntegerProperty.m_61631_("sand", 0, MAX_SAND);
    /**
     * The range stops at SHAKES - 1, so the value SHAKES is never stored; m_6227_ wraps back to 0
     * instead.
     */
    public static final IntegerProperty STAGE = IntegerProperty.m_61631_("stage", 0, SHAKES - 1);
    /**
     * Ten sixteenths tall, and m_5940_ returns it for every state.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(0.0D, 0.0D, 0.0D, 16.0D, 10.0D, 16.0D);

    public ManualSifterBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_()
            .m_61124_(SAND, 0).m_61124_(STAGE, 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(SAND, STAGE);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                 InteractionHand hand, BlockHitResult hit) {
        ItemStack held = player.m_21120_(hand);
        int sand = state.m_61143_(SAND);

        // The sand check comes first, so holding sand never shakes, even when sand is loaded.
        if (Sifting.isSand(held)) {
            // A full sifter returns PASS before the f_46443_ check, the same on both sides.
            if (sand >= MAX_SAND) return InteractionResult.PASS;
            if (level.f_46443_) return InteractionResult.SUCCESS;
            // Example: with sand at 5 and a sneaking player holding 10, add is min(3, 10) = 3;
            // holding 2 gives 2. Without sneaking it is always 1, and isSand rules out an empty
            // held stack.
            int add = player.m_6144_() ? Math.min(MAX_SAND - sand, held.m_41613_()) : 1;
            // When f_35937_ is set, the held stack is kept, but the sand is still added.
            if (!player.m_150110_().f_35937_) held.m_41774_(add);
            level.m_7731_(pos, state.m_61124_(SAND, sand + add), 3);
            level.m_5594_(null, pos, SoundEvents.f_12334_, SoundSource.BLOCKS, 0.8F, 1.0F);
            return InteractionResult.CONSUME;
        }

        // Only the main hand shakes; the off hand can load sand but cannot sift.
        if (sand > 0 && hand == InteractionHand.MAIN_HAND) {
            if (level.f_46443_) return InteractionResult.SUCCESS;
            ServerLevel sl = (ServerLevel) level;
            sl.m_5594_(null, pos, SoundEvents.f_12333_, SoundSource.BLOCKS, 0.7F,
                0.8F + level.f_46441_.m_188501_() * 0.4F);
            sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123814_, Blocks.f_49992_.m_49966_()),
                pos.m_123341_() + 0.5D, pos.m_123342_() + 0.55D, pos.m_123343_() + 0.5D,
                6, 0.3D, 0.05D, 0.3D, 0.0D);
            player.m_36399_(0.02F);
            int stage = state.m_61143_(STAGE) + 1;
            // Example: stage 3 becomes 4 and is stored; stage 4 becomes 5, reaches SHAKES and
            // falls through to the reset below.
            if (stage < SHAKES) {
                level.m_7731_(pos, state.m_61124_(STAGE, stage), 3);
                return InteractionResult.CONSUME;
            }
            // The state is written before the roll, so one sand is used up even when the roll
            // comes back empty and nothing drops.
            level.m_7731_(pos, state.m_61124_(STAGE, 0).m_61124_(SAND, sand - 1), 3);
            ItemStack out = Sifting.roll(level.f_46441_);
            if (!out.m_41619_()) {
                ItemEntity e = new ItemEntity(level, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.75D, pos.m_123343_() + 0.5D, out);
                e.m_20334_(level.f_46441_.m_188583_() * 0.03D, 0.2D, level.f_46441_.m_188583_() * 0.03D);
                e.m_32060_();
                level.m_7967_(e);
                level.m_5594_(null, pos, SoundEvents.f_12019_, SoundSource.BLOCKS, 0.4F, 1.6F);
            }
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Changes to SAND and STAGE keep the same block, so only a real replacement spills the
        // loaded count.
        if (!state.m_60713_(newState.m_60734_()) && state.m_61143_(SAND) > 0) {
            Containers.m_18992_(level, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(),
                new ItemStack(Items.f_41830_, state.m_61143_(SAND)));
        }
        super.m_6810_(state, level, pos, newState, moved);
    }
}
