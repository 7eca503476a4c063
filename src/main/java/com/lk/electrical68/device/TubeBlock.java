/*
 * Gives each tube block two boolean link flags that say whether it joins the next tube on either
 * side, so a straight run of matching tubes splits into joined groups of up to three. Each tube
 * finds its index by counting compatible tubes behind it along an axis shared by the whole run,
 * and withLinks turns that index into link flags. Placement, neighbour changes and the add and
 * remove hooks all go through withLinks, and refreshRun re-walks the run both ways after a tube
 * appears or disappears. group uses the same index to list the members of a tube's joined group.
 */
package com.lk.electrical68.device;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** Left/right joint connectors for tubes, computed along a canonical run axis so a run joins
 *  consistently regardless of how each block is facing. */
public class TubeBlock extends DeviceBlock {
    /**
     * Both flags start false in the constructor's default state and are registered in m_7926_;
     * which one stands for the plus side depends on whether the block's own axis matches the
     * canonical one.
     */
    public static final BooleanProperty LINK_L = BooleanProperty.m_61465_("link_l");
    public static final BooleanProperty LINK_R = BooleanProperty.m_61465_("link_r");

    /** Tubes join in groups of this many; a longer row repeats the pattern. */
    public static final int MAX_JOIN = 3;

    public TubeBlock(DeviceType type, BlockBehaviour.Properties props) {
        super(type, props);
        m_49959_(m_49966_().m_61124_(LINK_L, false).m_61124_(LINK_R, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
        super.m_7926_(b);
        b.m_61104_(LINK_L, LINK_R);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        BlockState s = super.m_5573_(ctx);
        // A null state from the parent is passed through unchanged; otherwise the new state's
        // links come from the tubes already around it.
        return s == null ? null : withLinks(ctx.m_43725_(), ctx.m_8083_(), s);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction dir, BlockState other,
                              LevelAccessor level, BlockPos pos, BlockPos otherPos) {
        // Links are recomputed on every neighbour change, so a tube reacts when the tube beside it
        // changes.
        return withLinks(level, pos, super.m_7417_(state, dir, other, level, pos, otherPos));
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState old, boolean moved) {
        super.m_6807_(state, level, pos, old, moved);
        // The check against old skips the rescan when the previous state at pos was already this
        // block, so link-only changes written by refreshRun do not restart the walk.
        if (!level.f_46443_ && !old.m_60713_(this)) refreshRun(level, pos, state);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        super.m_6810_(state, level, pos, newState, moved);
        // The same guard on removal: being replaced by this block, as in a link update, is not
        // treated as a removal.
        if (!level.f_46443_ && !newState.m_60713_(this)) refreshRun(level, pos, state);
    }

    /** Re-evaluate links for the run on both sides of pos after a tube is placed or removed. */
    private static void refreshRun(Level level, BlockPos pos, BlockState like) {
        // The walk uses the axis of the placed or removed state, because after a removal the block
        // at pos may no longer be a tube.
        BlockPos d = canonical(like);
        for (int sign = -1; sign <= 1; sign += 2) {
            BlockPos p = pos;
            // Each direction stops at the first incompatible block or after 64 steps; every tube
            // on both sides is re-indexed because inserting or removing one tube shifts the index,
            // and so the grouping, of each tube after it.
            for (int i = 0; i < 64; i++) {
                p = p.m_7918_(d.m_123341_() * sign, d.m_123342_() * sign, d.m_123343_() * sign);
                BlockState s = level.m_8055_(p);
                if (!compatible(like, s)) break;
                BlockState fixed = withLinks(level, p, s);
                // Block states are shared instances, so the reference check writes only blocks
                // whose flags actually changed.
                if (fixed != s) level.m_7731_(p, fixed, 2 | 16);
            }
        }
        // The tube at pos is refreshed last, and only if it is still a tube; after a removal it is
        // gone.
        BlockState here = level.m_8055_(pos);
        if (here.m_60734_() instanceof TubeBlock) {
            BlockState fixed = withLinks(level, pos, here);
            if (fixed != here) level.m_7731_(pos, fixed, 2 | 16);
        }
    }

    /** Run axis: block-local +X rotated through the face and facing. */
    private static BlockPos axis(BlockState s) {
        Vec3 v = Orient.rotate(Orient.face(s), Orient.facing(s), 1, 0, 0);
        // Rounding turns the rotated unit vector into an integer step such as (0,0,-1).
        return BlockPos.m_274561_(Math.round(v.f_82479_), Math.round(v.f_82480_), Math.round(v.f_82481_));
    }

    private static boolean compatible(BlockState a, BlockState b) {
        // Runs join only tubes of the very same block on the same face whose facings are equal or
        // opposite, so a reversed tube still continues the run.
        if (a.m_60734_() != b.m_60734_() || !(b.m_60734_() instanceof TubeBlock)) return false;
        if (Orient.face(a) != Orient.face(b)) return false;
        Direction fa = Orient.facing(a), fb = Orient.facing(b);
        return fa == fb || fa == fb.m_122424_();
    }

    /** Axis flipped so its components sum non-negative, so every block of a run agrees on the direction. */
    private static BlockPos canonical(BlockState s) {
        BlockPos a = axis(s);
        // Example: an axis of (0,0,-1) sums to -1 and becomes (0,0,1), while (1,0,0) stays as it
        // is, so opposite facings give the same step.
        return (a.m_123341_() + a.m_123342_() + a.m_123343_()) < 0
                ? new BlockPos(-a.m_123341_(), -a.m_123342_(), -a.m_123343_()) : a;
    }

    /**
     * Counts compatible tubes directly behind pos against d, stopping at the first gap or at 64;
     * the count is pos's zero-based index from the start of the run.
     */
    private static int indexInRun(BlockGetter level, BlockPos pos, BlockState s, BlockPos d) {
        int i = 0;
        BlockPos p = pos.m_121996_(d);
        while (i < 64 && compatible(s, level.m_8055_(p))) { i++; p = p.m_121996_(d); }
        return i;
    }

    /** Links computed from position in the run so every joint is mutual and facing-independent. */
    public static BlockState withLinks(BlockGetter level, BlockPos pos, BlockState s) {
        if (!(s.m_60734_() instanceof TubeBlock)) return s;
        BlockPos d = canonical(s);
        int i = indexInRun(level, pos, s, d);
        // Example for a run of five tubes with indices 0 to 4: plus is false at index 2 (2 % 3 ==
        // 2) and at 4 (no tube ahead), minus is false at 0 and 3 (multiples of 3), which gives
        // joined groups {0,1,2} and {3,4} with every joint set on both sides.
        boolean plus = compatible(s, level.m_8055_(pos.m_121955_(d))) && (i % MAX_JOIN) != MAX_JOIN - 1;
        boolean minus = i > 0 && (i % MAX_JOIN) != 0;
        // When the block's own axis points against the canonical one, the plus and minus sides
        // swap between R and L so the flags stay correct in block-local terms.
        boolean forwardMatches = axis(s).equals(d);
        return s.m_61124_(LINK_R, forwardMatches ? plus : minus)
                .m_61124_(LINK_L, forwardMatches ? minus : plus);
    }

    /** The tubes joined with {@code pos} in its group (itself included); just {@code pos} for other blocks. */
    public static List<BlockPos> group(BlockGetter level, BlockPos pos) {
        BlockState s = level.m_8055_(pos);
        List<BlockPos> g = new ArrayList<>();
        if (!(s.m_60734_() instanceof TubeBlock)) {
            g.add(pos);
            return g;
        }
        BlockPos d = canonical(s);
        int i = indexInRun(level, pos, s, d);
        // Steps back i % MAX_JOIN tubes to the group's first member; for index 4 that is one step
        // back, to index 3.
        BlockPos start = pos.m_121996_(new BlockPos(d.m_123341_() * (i % MAX_JOIN),
                d.m_123342_() * (i % MAX_JOIN), d.m_123343_() * (i % MAX_JOIN)));
        BlockPos p = start;
        for (int k = 0; k < MAX_JOIN; k++, p = p.m_121955_(d)) {
            // The start is always added; later positions stop at the first non-matching block, so
            // a trailing group may have fewer than three members.
            if (k > 0 && !compatible(s, level.m_8055_(p))) break;
            g.add(p.m_7949_());
        }
        return g;
    }
}
