package com.lk.electrical68.raid;

import com.lk.electrical68.item.RaidDrillItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.FaceAttachedHorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A raid charge stuck to a block face. Once placed its timer runs and it goes off by itself
 * after {@link #FUSE} ticks, unless a detonator or a blasting machine's cord has linked it
 * first; linked charges wait for {@link #fire}.
 */
public class ChargeBlock extends FaceAttachedHorizontalDirectionalBlock {

    /** Blast power (TNT is 4) and the reach, in blocks, within which reinforced blocks break. */
    public enum Tier {
        TINY(2.0f, 1.0), PLASTIC(3.5f, 1.5), PACKED(5.0f, 2.0), C4(7.0f, 3.0);

        private final float power;
        private final double breach;

        Tier(float power, double breach) {
            this.power = power;
            this.breach = breach;
        }
    }

    /** Set once a detonator or cord has linked the charge; its timer then stops. */
    public static final BooleanProperty LINKED = BooleanProperty.m_61465_("linked");
    /** Ten seconds from placement to the blast of an unlinked charge. */
    public static final int FUSE = 200;

    /** An 8x8 pad, 3 thick, against the face it is stuck to, indexed by the direction into that face. */
    private static final VoxelShape[] SHAPES = new VoxelShape[6];
    static {
        for (Direction d : Direction.values()) SHAPES[d.ordinal()] = Block.m_49796_(
                lo(d.m_122429_()), lo(d.m_122430_()), lo(d.m_122431_()),
                lo(d.m_122429_()) + (d.m_122429_() == 0 ? 8 : 3),
                lo(d.m_122430_()) + (d.m_122430_() == 0 ? 8 : 3),
                lo(d.m_122431_()) + (d.m_122431_() == 0 ? 8 : 3));
    }

    private static double lo(int step) {
        return step < 0 ? 0 : step > 0 ? 13 : 4;
    }

    private final Tier tier;

    public ChargeBlock(Tier tier, Properties props) {
        super(props);
        this.tier = tier;
        m_49959_(f_49792_.m_61090_()
                .m_61124_(f_54117_, Direction.NORTH)
                .m_61124_(f_53179_, AttachFace.WALL)
                .m_61124_(LINKED, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54117_, f_53179_, LINKED);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPES[m_53200_(state).m_122424_().ordinal()];
    }

    /** Placed: the timer starts. Linking later only flips LINKED, which doesn't start it again. */
    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) {
        super.m_6807_(state, level, pos, oldState, moving);
        if (!level.f_46443_ && !oldState.m_60713_(this)) {
            level.m_186460_(pos, this, FUSE);
            level.m_5594_(null, pos, SoundEvents.f_12522_, SoundSource.BLOCKS, 0.8f, 1.4f);
        }
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (state.m_61143_(LINKED)) return;
        level.m_7471_(pos, false);
        blast(level, pos);
    }

    /** Stops the timer of the charge at pos; anything else there is left alone. */
    public static void link(Level level, BlockPos pos) {
        BlockState s = level.m_8055_(pos);
        if (s.m_60734_() instanceof ChargeBlock && !s.m_61143_(LINKED)) level.m_7731_(pos, s.m_61124_(LINKED, true), 3);
    }

    /**
     * Sets off every charge still standing at the given positions and answers how many went off.
     * All are taken out before the first blast, so one charge can't blow another away unfired.
     */
    public static int fire(ServerLevel level, List<BlockPos> charges) {
        List<Runnable> blasts = new ArrayList<>();
        for (BlockPos p : charges) {
            if (level.m_46749_(p) && level.m_8055_(p).m_60734_() instanceof ChargeBlock c) {
                level.m_7471_(p, false);
                blasts.add(() -> c.blast(level, p));
            }
        }
        blasts.forEach(Runnable::run);
        return blasts.size();
    }

    /** Breaks the reinforced blocks within the tier's reach, then explodes with the tier's power. */
    private void blast(ServerLevel level, BlockPos pos) {
        int n = (int) Math.ceil(tier.breach);
        for (BlockPos p : BlockPos.m_121940_(pos.m_7918_(-n, -n, -n), pos.m_7918_(n, n, n))) {
            if (p.m_123331_(pos) <= tier.breach * tier.breach && RaidDrillItem.isReinforced(level, p))
                level.m_46961_(p.m_7949_(), false);
        }
        level.m_254849_(null, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                tier.power, Level.ExplosionInteraction.TNT);
    }
}
