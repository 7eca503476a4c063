package com.lk.thermal68.fire;

import com.lk.nights68.WorldSettings;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.TorchBlock;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.storage.loot.LootParams;

import org.jetbrains.annotations.Nullable;

/**
 * Blocks involved in torch/lantern burn-out.
 *
 * <ul>
 *   <li>{@link BurningTorch} / {@link BurningWallTorch} — the lit torch. It advances
 *   through {@code stage} 0‥9 on scheduled ticks and goes out after the last stage
 *   (see {@link Torches}).
 *   <li>{@link OilLantern} / {@link UnlitLantern} — the same progression over eight
 *   stages; the lit lantern goes out after stage 7 (see {@link Lanterns}).
 *   <li>{@link BurntTorch} / {@link BurntWallTorch} — the burnt-out torch, without
 *   flame particles. Relit through {@link Torches#relight}.
 * </ul>
 */
public final class FireBlocks {

    /** Base ticks per torch stage, before the {@code light_duration} scale. */
    public static final int TORCH_STAGE_TICKS = 2160;
    /**
     * Each torch stage must stay within TORCH_STAGE's range of 0..9. The tick handlers put the
     * torch out once stage + 1 reaches this count.
     */
    public static final int TORCH_STAGES = 10;         // stages 0..9
    public static final int TORCH_TICKS = TORCH_STAGE_TICKS * TORCH_STAGES; // 21,600 ticks

    /** Base ticks per lantern stage, before the {@code light_duration} scale. */
    public static final int LANTERN_STAGE_TICKS = 18000;
    public static final int LANTERN_STAGES = 8;        // stages 0..7
    public static final int LANTERN_TICKS = LANTERN_STAGE_TICKS * LANTERN_STAGES; // 144,000 ticks

    private FireBlocks() {}

    /** the per-block stage index, 0‥9 for torches, 0‥7 for lanterns. */
    public static final IntegerProperty TORCH_STAGE = IntegerProperty.m_61631_("stage", 0, 9);
    public static final IntegerProperty LANTERN_STAGE = IntegerProperty.m_61631_("stage", 0, 7);

    /**
     * Game-time scale for fire burnout, from {@link WorldSettings#lightDuration} (1.0 = vanilla).
     * Uses the level's own settings when a level is given, otherwise the current ones;
     * 1.0 when none are available, and never below 0.1.
     */
    public static double duration(@Nullable Level level) {
        WorldSettings ws = level != null ? WorldSettings.of(level) : WorldSettings.current();
        // The 0.1 floor keeps stage lengths positive even for a zero or negative setting. At 0.1,
        // torch stages are 216 ticks and lantern stages 1,800 ticks.
        return ws == null ? 1.0 : Math.max(0.1, ws.lightDuration);
    }

    /** Torch stage length in ticks under the {@code light_duration} rule. */
    public static int torchStage(@Nullable Level level) {
        // Example: a scale of 0.5 gives round(2160 × 0.5) = 1,080 ticks per torch stage.
        return (int) Math.max(20, Math.round(TORCH_STAGE_TICKS * duration(level)));
    }

    /** Total torch burn time in ticks under the {@code light_duration} rule. */
    public static long torchTotal(@Nullable Level level) {
        // The stage length is widened to long before multiplying, so the total is computed outside
        // int arithmetic.
        return (long) torchStage(level) * TORCH_STAGES;
    }

    /** Lantern stage length in ticks under the {@code light_duration} rule. */
    public static int lanternStage(@Nullable Level level) {
        // Example: a scale of 2.0 gives 36,000 ticks per lantern stage.
        return (int) Math.max(20, Math.round(LANTERN_STAGE_TICKS * duration(level)));
    }

    /** Whether light sources burn out in this world. Reads the settings the same way as {@link #duration}. */
    public static boolean burnout(@Nullable Level level) {
        WorldSettings ws = level != null ? WorldSettings.of(level) : WorldSettings.current();
        return ws != null && ws.lightBurnout;
    }

    /** Quick "fizz" sound + smoke puff at a position. */
    static void fizz(Level level, BlockPos pos) {
        // The sound has no source player, so everyone nearby hears it. Smoke is only sent from a
        // server level.
        level.m_5594_(null, pos, SoundEvents.f_11937_, SoundSource.BLOCKS, 0.3F, 1.8F);
        if (level instanceof ServerLevel server) {
            server.m_8767_(ParticleTypes.f_123762_,
                    pos.m_123341_() + 0.5D, pos.m_123342_() + 0.7D, pos.m_123343_() + 0.5D,
                    4, 0.08D, 0.05D, 0.08D, 0.01D);
        }
    }

    /**
     * A torch item for a broken lit torch. With burnout on, it is stamped with the
     * game time it would have burned out at, counting the current stage as half
     * burnt. With burnout off it is a plain torch.
     */
    static ItemStack torchDrop(LootParams.Builder builder, int stage) {
        ItemStack drop = new ItemStack(Items.f_42000_);
        if (!burnout(builder.m_287258_())) return drop;
        long now = builder.m_287258_().m_46467_();
        int stageTicks = torchStage(builder.m_287258_());
        // The stage length is read after the burnout check and uses the same level as the game
        // time.
        long partial = stageTicks / 2L;                   // the current stage counts as half burnt
        // Example at stage 3 with 2,160-tick stages: now + (10 - 1 - 3) × 2160 + 1080 = now +
        // 14,040. The last stage, 9, leaves only the half stage.
        long burnedAt = now + (TORCH_STAGES - 1 - stage) * (long) stageTicks + partial;
        Torches.stamp(drop, burnedAt, false);
        return drop;
    }

    /** The standing lit torch. */
    public static class BurningTorch extends TorchBlock {
        public BurningTorch(BlockBehaviour.Properties props) {
            super(props, ParticleTypes.f_123744_);
            // New torches start at stage 0, the full burn.
            m_49959_(f_49792_.m_61090_().m_61124_(TORCH_STAGE, 0));
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            // The stage must be registered here, before the constructor's default state sets it.
            builder.m_61104_(TORCH_STAGE);
        }

        @Override
        public boolean m_6724_(BlockState state) {
            // Random ticks drive the rain check below.
            return true;
        }

        @Override
        public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
            // Rain puts the torch out.
            if (level.m_46758_(pos)) {
                Torches.goOut(level, pos, state);
            }
        }

        @Override
        public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) {
            super.m_6807_(state, level, pos, oldState, moving);
            // Start the burn-out schedule on any placement, unless a tick is already pending.
            if (!level.f_46443_ && !level.m_183326_().m_183582_(pos, this)) {
                level.m_186460_(pos, this, FireBlocks.torchStage(level));
            }
        }

        @Override
        public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
            int stage = state.m_61143_(TORCH_STAGE);
            // Burnout off: hold the flame at its current stage and re-check after one
            // stage, so enabling the rule later still catches this torch.
            if (!FireBlocks.burnout(level)) {
                level.m_186460_(pos, this, FireBlocks.torchStage(level));
                return;
            }
            // At stage 9, stage + 1 reaches TORCH_STAGES, so the torch goes out instead of
            // advancing. Each stage therefore lasts one stage length.
            if (stage + 1 >= TORCH_STAGES) {
                Torches.goOut(level, pos, state);
            } else {
                // The state changes first and the next tick is scheduled after it. Every path
                // except going out leaves a tick pending.
                level.m_7731_(pos, state.m_61124_(TORCH_STAGE, stage + 1), 3);
                level.m_186460_(pos, this, FireBlocks.torchStage(level));
            }
        }

        @Override
        public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
            // The drop is stamped from the current stage; see torchDrop.
            return List.of(torchDrop(builder, state.m_61143_(TORCH_STAGE)));
        }

        @Override
        public net.minecraft.world.item.ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
            // Returns an unstamped torch, unlike the drop from m_49635_.
            return new ItemStack(Items.f_42000_);
        }
    }

    /**
     * Wall counterpart of BurningTorch, with the same stage, rain and burn-out rules.
     */
    public static class BurningWallTorch extends WallTorchBlock {
        public BurningWallTorch(BlockBehaviour.Properties props) {
            super(props, ParticleTypes.f_123744_);
            // Facing defaults to north, and the stage starts at 0 as for the standing torch.
            m_49959_(f_49792_.m_61090_()
                    .m_61124_(WallTorchBlock.f_58119_, Direction.NORTH)
                    .m_61124_(TORCH_STAGE, 0));
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            // The super call keeps the facing property, which the default state in the constructor
            // also sets.
            super.m_7926_(builder);
            builder.m_61104_(TORCH_STAGE);
        }

        @Override
        public boolean m_6724_(BlockState state) {
            // Random ticks are needed for the rain check below.
            return true;
        }

        @Override
        public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
            if (level.m_46758_(pos)) {
                Torches.goOut(level, pos, state);
            }
        }

        @Override
        public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) {
            super.m_6807_(state, level, pos, oldState, moving);
            // See BurningTorch#m_6807_.
            if (!level.f_46443_ && !level.m_183326_().m_183582_(pos, this)) {
                level.m_186460_(pos, this, FireBlocks.torchStage(level));
            }
        }

        @Override
        public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
            int stage = state.m_61143_(TORCH_STAGE);
            // When burnout is off, the torch holds its stage and re-checks after one stage, as
            // BurningTorch does.
            if (!FireBlocks.burnout(level)) {
                level.m_186460_(pos, this, FireBlocks.torchStage(level));
                return;
            }
            // At stage 9 the wall torch goes out instead of advancing.
            if (stage + 1 >= TORCH_STAGES) {
                Torches.goOut(level, pos, state);
            } else {
                level.m_7731_(pos, state.m_61124_(TORCH_STAGE, stage + 1), 3);
                level.m_186460_(pos, this, FireBlocks.torchStage(level));
            }
        }

        @Override
        public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
            return List.of(torchDrop(builder, state.m_61143_(TORCH_STAGE)));
        }

        @Override
        public net.minecraft.world.item.ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
            return new ItemStack(Items.f_42000_);
        }
    }

    /** "Burnt torch" placeholder. No fire, no particles, can be relit. */
    public static class BurntTorch extends TorchBlock {
        public BurntTorch(BlockBehaviour.Properties props) {
            super(props, ParticleTypes.f_123762_);
        }

        @Override
        public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
            // No-op: a burnt torch shows no particles.
        }
    }

    public static class BurntWallTorch extends WallTorchBlock {
        public BurntWallTorch(BlockBehaviour.Properties props) {
            super(props, ParticleTypes.f_123762_);
        }

        @Override
        public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
            // No-op.
        }
    }

    /** Lit oil lantern that burns through eight stages. */
    public static class OilLantern extends LanternBlock {
        public OilLantern(BlockBehaviour.Properties props) {
            super(props);
            // The stage starts at 0, the full burn.
            m_49959_(f_49792_.m_61090_()
                    .m_61124_(f_153459_, false)
                    .m_61124_(f_153460_, false)
                    .m_61124_(LANTERN_STAGE, 0));
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            super.m_7926_(builder);
            builder.m_61104_(LANTERN_STAGE);
        }

        @Override
        public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) {
            super.m_6807_(state, level, pos, oldState, moving);
            // See BurningTorch#m_6807_.
            if (!level.f_46443_ && !level.m_183326_().m_183582_(pos, this)) {
                // The schedule uses lantern stage lengths, not torch ones.
                level.m_186460_(pos, this, FireBlocks.lanternStage(level));
            }
        }

        @Override
        public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
            int stage = state.m_61143_(LANTERN_STAGE);
            if (!FireBlocks.burnout(level)) {
                level.m_186460_(pos, this, FireBlocks.lanternStage(level));
                return;
            }
            // At stage 7, stage + 1 reaches LANTERN_STAGES and the lantern goes out through
            // Lanterns.goOut.
            if (stage + 1 >= LANTERN_STAGES) {
                Lanterns.goOut(level, pos, state);
            } else {
                level.m_7731_(pos, state.m_61124_(LANTERN_STAGE, stage + 1), 3);
                level.m_186460_(pos, this, FireBlocks.lanternStage(level));
            }
        }

        @Override
        public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
            ItemStack stack = new ItemStack(Items.f_42778_);
            // With burnout off the lantern drops unfuelled. Otherwise, stage 0 leaves (7 - 0) ×
            // 18000 + 9000 = 135,000 ticks of fuel, and stage 7 leaves 9,000.
            if (!FireBlocks.burnout(builder.m_287258_())) return List.of(stack);
            // Hand back the fuel that was left, counting the current stage as half burnt.
            Lanterns.setFuel(stack, (LANTERN_STAGES - 1 - state.m_61143_(LANTERN_STAGE))
                    * LANTERN_STAGE_TICKS + LANTERN_STAGE_TICKS / 2);
            return List.of(stack);
        }

        @Override
        public net.minecraft.world.item.ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
            // Returns an unfuelled item, unlike the drop from m_49635_.
            return new ItemStack(Items.f_42778_);
        }
    }

    /** Lantern that has burned out. */
    public static class UnlitLantern extends LanternBlock {
        public UnlitLantern(BlockBehaviour.Properties props) {
            super(props);
        }
    }

    /** Whether the state is a lit standing or wall torch. */
    public static boolean burningTorch(BlockState state) {
        // Covers both the standing and the wall variant. The registry objects must be registered
        // before this is called.
        return state.m_60713_(FireRegistry.BURNING_TORCH.get()) || state.m_60713_(FireRegistry.BURNING_WALL_TORCH.get());
    }

    public static boolean burntTorch(BlockState state) {
        return state.m_60713_(FireRegistry.BURNT_TORCH.get()) || state.m_60713_(FireRegistry.BURNT_WALL_TORCH.get());
    }
}
