/*
 * A shower head that hangs under a supporting block and toggles an ON state when used. While ON, a
 * scheduled tick recurs every 5 ticks. Each pass, if powered, cleans players in the three blocks
 * below, puts out their fire, syncs hygiene and plays a water sound at set intervals. Turning it
 * off ends the loop, because a tick on an OFF block returns without rescheduling.
 */
package com.lk.thermal68.medical;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Shower head: water falls from it when on and powered, and cleans players under it. */
public class ShowerBlock extends Block {

    public static final BooleanProperty ON = BooleanProperty.m_61465_("on");

    /**
     * In sixteenths of a block: a 6 by 5 by 6 box hanging from the top face, 5 to 11 across and 11
     * to 16 up.
     */
    private static final VoxelShape SHAPE = m_49796_(5, 11, 5, 11, 16, 11);

    public ShowerBlock(BlockBehaviour.Properties props) {
        super(props);
        m_49959_(this.f_49792_.m_61090_().m_61124_(ON, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
        b.m_61104_(ON);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        BlockState s = m_49966_();
        // Returning null refuses placement when the block above cannot hold the head.
        return s.m_60710_(ctx.m_43725_(), ctx.m_8083_()) ? s : null;
    }

    @Override
    public boolean m_7898_(BlockState s, LevelReader level, BlockPos pos) {
        // The head survives only if the block above passes Block.m_49863_ on its DOWN face.
        return Block.m_49863_(level, pos.m_7494_(), Direction.DOWN);
    }

    @Override
    public BlockState m_7417_(BlockState s, Direction dir, BlockState nb,
                              LevelAccessor level, BlockPos pos, BlockPos nbPos) {
        // Only changes above matter; when support is lost, the shower turns into the default state
        // of Blocks.f_50016_.
        return dir == Direction.UP && !s.m_60710_(level, pos)
                ? Blocks.f_50016_.m_49966_() : s;
    }

    @Override
    public VoxelShape m_5940_(BlockState s, BlockGetter g, BlockPos p, CollisionContext c) {
        return SHAPE;
    }

    /**
     * Power check through E68Power, looked up reflectively. If it can't be reached,
     * the shower counts as powered. True means powered.
     */
    static boolean powered(Level level, BlockPos pos) {
        try {
            // Looked up by name on every call. A missing class or method, or any exception from
            // hasPower, falls through to true, so without the power mod the shower always runs.
            return (boolean) Class.forName("com.lk.electrical68.api.E68Power")
                    .getMethod("hasPower", Level.class, BlockPos.class).invoke(null, level, pos);
        } catch (Throwable t) {
            return true;
        }
    }

    @Override
    public InteractionResult m_6227_(BlockState s, Level level, BlockPos pos,
                                     Player p, InteractionHand h, BlockHitResult hit) {
        if (level.f_46443_) return InteractionResult.m_19078_(true);
        boolean on = !s.m_61143_(ON);
        level.m_7731_(pos, s.m_61124_(ON, on), 3);
        level.m_5594_(null, pos, SoundEvents.f_12088_, SoundSource.BLOCKS,
                0.5f, on ? 1.2f : 0.9f);
        if (on) level.m_186460_(pos, this, 5);   // start the cleaning loop now
        // The warning goes out only when switching on. The state still becomes ON, and the loop
        // keeps rescheduling until power arrives.
        if (on && !powered(level, pos)) {
            p.m_5661_(Component.m_237113_("No power: wire it up (68 Electrical)")
                    .m_130940_(ChatFormatting.RED), true);
        }
        return InteractionResult.m_19078_(false);
    }

    @Override
    public void m_6807_(BlockState s, Level level, BlockPos pos, BlockState old, boolean moving) {
        // Restarts the loop whenever an ON state is placed; OFF states schedule nothing.
        if (s.m_61143_(ON)) level.m_186460_(pos, this, 5);
    }

    @Override
    public void m_213897_(BlockState s, ServerLevel level, BlockPos pos, RandomSource rnd) {
        // Returning here before rescheduling is what ends the loop after the shower is switched
        // off.
        if (!s.m_61143_(ON)) return;
        level.m_186460_(pos, this, 5);   // self-sustaining tick loop

        // Without power the loop keeps ticking but does nothing.
        if (!powered(level, pos)) return;

        // Three blocks under the head.
        AABB area = new AABB(pos.m_123341_(), pos.m_123342_() - 3, pos.m_123343_(),
                pos.m_123341_() + 1, pos.m_123342_(), pos.m_123343_() + 1);
        // The box covers the one-block column from three below the head up to its base. Each
        // player in it gets 0.04 cleaning per pass, four passes per 20 ticks, so 0.16 per 20
        // ticks.
        for (Player p : level.m_45976_(Player.class, area)) {
            Hygiene.clean(p, 0.04f, 0f, false);
            p.m_20095_();                         // running water puts out fire
            // One pass of the 5-tick loop lands in the first 5 ticks of every 20 of the level
            // time. The same applies to the sound check every 30.
            if (p instanceof ServerPlayer sp && level.m_46467_() % 20 < 5) Hygiene.send(sp);
        }

        if (level.m_46467_() % 30 < 5) {
            level.m_5594_(null, pos, SoundEvents.f_12541_, SoundSource.BLOCKS,
                    0.35f, 1.6f);   // faint running-water burble
        }
    }

    @Override
    public void m_214162_(BlockState s, Level level, BlockPos pos, RandomSource r) {
        // The same power check applies here, so an ON shower without power shows no water.
        if (!s.m_61143_(ON) || !powered(level, pos)) return;
        // Drips start 0.65 up inside the head, spread randomly between 0.35 and 0.65 across x and
        // z.
        for (int i = 0; i < 4; i++) {   // water from the head
            level.m_7106_(ParticleTypes.f_123804_,
                    pos.m_123341_() + 0.35 + r.m_188500_() * 0.3,
                    pos.m_123342_() + 0.65,
                    pos.m_123343_() + 0.35 + r.m_188500_() * 0.3,
                    0, 0, 0);
        }
        // It sits 2.9 below the head, near the bottom of the cleaned column, with an upward speed
        // of 0.1.
        level.m_7106_(ParticleTypes.f_123769_,   // floor splash
                pos.m_123341_() + 0.5, pos.m_123342_() - 2.9, pos.m_123343_() + 0.5,
                0, 0.1, 0);
    }
}
