/*
 * Places, opens and removes a gate made of one master block and part blocks that fill a
 * width-by-height rectangle. m_5573_ first checks every cell of the footprint. m_6402_ then moves
 * the master to the footprint's end opposite right(facing), fills the other cells with the part
 * block for this wood, and links each part's block entity back to the master. A click on any cell
 * reaches useGate with the master's position, which either cycles the style held in the master's
 * GateBlockEntity or sets OPEN on every cell through setOpen. Removing the master clears the parts
 * that still point at it.
 */
package com.lk.infected68.gates;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * A multi-block gate/door. The block at the master position is the real block;
 * the gate spans {@code width × height} cells running along {@link #right(Direction)}
 * from the master; the rest of the footprint are {@link GatePartBlock} companions
 * pointing back here. One shared OPEN state animates all cells.
 */
public class GateBlock extends HorizontalDirectionalBlock implements EntityBlock {

    /**
     * GatePartBlock registers this same property, so setOpen can write one value into the master
     * and every part alike.
     */
    public static final BooleanProperty OPEN = BlockStateProperties.f_61446_;

    /** Panel outline shapes, one block tall. */
    static final VoxelShape X_PANEL = Block.m_49796_(0, 0, 6.5, 16, 16, 9.5);
    /**
     * X_PANEL spans the full x width and is 3 pixels thick in z (6.5 to 9.5), centred in the cell;
     * Z_PANEL is the same slab turned to run along z.
     */
    static final VoxelShape Z_PANEL = Block.m_49796_(6.5, 0, 0, 9.5, 16, 16);

    /**
     * Only used to look up the matching part block through Gates.part.
     */
    public final String wood;
    /**
     * Footprint size in cells: width cells along right(facing) and height cells upward from the
     * master, so blocks() yields width × height positions.
     */
    public final int width, height;

    public GateBlock(String wood, int width, int height, BlockBehaviour.Properties p) {
        super(p);
        this.wood = wood;
        this.width = width;
        this.height = height;
        // Default state is facing north and closed.
        m_49959_(f_49792_.m_61090_()
                .m_61124_(f_54117_, Direction.NORTH).m_61124_(OPEN, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
        // Facing and OPEN are registered here and in GatePartBlock in the same way, so any
        // footprint cell can carry both values.
        b.m_61104_(f_54117_, OPEN);
    }

    /**
     * Placement, breaking and setOpen all derive the footprint from this direction, so they must
     * all use it for the cells to match.
     */
    public static Direction right(Direction facing) {
        return facing.m_122428_();
    }

    /** All footprint cells given the master position and facing. */
    public List<BlockPos> blocks(BlockPos master, Direction facing) {
        // The master comes first, then each column from bottom to top. For example, width 3 and
        // height 2 give offsets (0,0), (0,1), (1,0), (1,1), (2,0), (2,1). Callers skip the master
        // themselves when they only want parts.
        List<BlockPos> list = new ArrayList<>();
        Direction r = right(facing);
        for (int i = 0; i < width; i++)
            for (int j = 0; j < height; j++)
                list.add(master.m_5484_(r, i).m_6630_(j));
        return list;
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        Direction facing = ctx.m_8125_();
        // Centres the gate on the clicked cell by shifting against right(facing) by (width - 1) /
        // 2 with integer division. Width 3 shifts by 1, so the click lands in the middle. Width 4
        // also shifts by 1 (3 / 2 = 1), so the click is the second of four cells. Width 1 or 2
        // shifts by 0.
        BlockPos master = ctx.m_8083_().m_5484_(right(facing), -((width - 1) / 2));
        Level level = ctx.m_43725_();
        for (BlockPos p : blocks(master, facing)) {
            // Returning null refuses the placement as a whole: no cell may reach the level's
            // height limit or fail the border's bounds check.
            if (p.m_123342_() >= level.m_151558_() || !level.m_6857_().m_61937_(p))
                return null;
            // The clicked cell is already the placement target. Every other cell must be
            // replaceable in this context, or the gate is refused.
            if (!p.equals(ctx.m_8083_()) && !level.m_8055_(p).m_60629_(ctx))
                return null;
        }
        // Facing is taken from the placement context. OPEN keeps its default of false.
        return m_49966_().m_61124_(f_54117_, facing);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state,
                        @Nullable LivingEntity placer, ItemStack stack) {
        // Only the server builds the footprint; clients see the result through the block updates.
        if (level.f_46443_) return;
        Direction facing = state.m_61143_(f_54117_);
        // Repeats the offset from m_5573_ exactly; if the two formulas differ, the parts land on
        // cells that were never checked.
        BlockPos master = pos.m_5484_(right(facing), -((width - 1) / 2));
        if (!master.equals(pos)) {
            // Shifted footprint: move the master block to its real position;
            // our cell is refilled as a part below. 35 = update all, no drops.
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 35);
            // Reinstalls the same state (same facing, closed) at the computed master position.
            level.m_7731_(master, state, 3);
        }
        // With no part registered for this wood, only the master block is placed and no style is
        // written.
        Block part = Gates.part(wood);
        if (part == null) return;
        for (BlockPos p : blocks(master, facing)) {
            if (p.equals(master)) continue;
            // Parts get the master's facing so their panel shapes line up with the master's.
            level.m_7731_(p, part.m_49966_().m_61124_(f_54117_, facing), 3);
            // The link can only be set after the part block is placed, because its block entity
            // exists only from that point.
            if (level.m_7702_(p) instanceof GatePartBlockEntity pe) pe.setMaster(master);
        }
        // Writes the size-based default as an explicit style instead of leaving it at -1.
        if (level.m_7702_(master) instanceof GateBlockEntity be)
            be.setStyle(Gates.defaultStyle(width, height));
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                     Player player, InteractionHand hand, BlockHitResult hit) {
        // A click on the master routes to itself; parts call useGate with the stored master
        // position.
        return useGate(level, pos, player, hand);
    }

    /** Shared by the master block and every part: route to the master's state. */
    public InteractionResult useGate(Level level, BlockPos master, Player player, InteractionHand hand) {
        BlockState state = level.m_8055_(master);
        // PASS when the given position no longer holds a gate, for example when a part points at a
        // master that is gone.
        if (!(state.m_60734_() instanceof GateBlock)) return InteractionResult.PASS;
        // The client reports success without changing anything; the server toggles the gate or
        // changes the style.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        // Sneak + empty hand cycles the style (only while closed).
        if (player.m_6144_() && player.m_21120_(hand).m_41619_()
                && !state.m_61143_(OPEN)) {
            if (level.m_7702_(master) instanceof GateBlockEntity be) {
                // Cycles from style(), so an unset style (-1) starts from the size default. With
                // four styles, style 3 wraps to 0.
                be.setStyle((be.style() + 1) % Gates.STYLES.length);
                player.m_5661_(
                        Component.m_237110_("tooltip.infected68.gate_style", new Object[]{Gates.STYLES[be.style()]}),
                        true);
            }
            // A style change uses up the click without opening or closing the gate.
            return InteractionResult.CONSUME;
        }
        setOpen(level, master, state, !state.m_61143_(OPEN));
        return InteractionResult.CONSUME;
    }

    /**
     * Writes the new OPEN value into each footprint cell that has the property, skipping cells
     * that now hold some other block. It then plays one sound at the master, with pitch 0.7 plus a
     * random term up to 0.1, minus 0.02 per width cell. Width 3 gives roughly 0.64 to 0.74.
     */
    public void setOpen(Level level, BlockPos master, BlockState state, boolean open) {
        Direction facing = state.m_61143_(f_54117_);
        for (BlockPos p : blocks(master, facing)) {
            BlockState ps = level.m_8055_(p);
            // 10 = notify clients, immediate re-render
            if (ps.m_61138_(OPEN)) level.m_7731_(p, ps.m_61124_(OPEN, open), 10);
        }
        // Pitch drops slightly with width.
        level.m_5594_(null, master, open
                        ? SoundEvents.f_11873_ : SoundEvents.f_11872_,
                SoundSource.BLOCKS, 1.0F,
                0.7F + level.f_46441_.m_188501_() * 0.1F - width * 0.02F);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // Runs only on the server and only when the block itself changes. Toggling OPEN keeps the
        // same block, so the parts survive it.
        if (!state.m_60713_(newState.m_60734_()) && !level.f_46443_) {
            for (BlockPos p : blocks(pos, state.m_61143_(f_54117_))) {
                if (p.equals(pos)) continue;
                // Clears only parts whose stored master is this position, so cells of another gate
                // or foreign blocks inside the footprint are left alone.
                if (level.m_7702_(p) instanceof GatePartBlockEntity pe && pos.equals(pe.master()))
                    level.m_7731_(p, Blocks.f_50016_.m_49966_(), 35);
            }
        }
        // The superclass removal runs after the parts are cleared.
        super.m_6810_(state, level, pos, newState, moving);
    }

    // ---------- shapes ----------

    static VoxelShape panel(BlockState state) {
        // A gate facing along z (north or south) runs along x, so it gets the x-spanning slab.
        return state.m_61143_(f_54117_).m_122434_() == Direction.Axis.Z ? X_PANEL : Z_PANEL;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // The outline is the thin panel whether the gate is open or closed.
        return panel(state);
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // Open gates can be walked through; closed ones collide fence-high.
        return state.m_61143_(OPEN) ? Shapes.m_83040_() : tall(state);
    }

    static VoxelShape tall(BlockState state) {
        // 24 pixels is one and a half blocks tall, the same height as the collision used for
        // closed cells.
        return state.m_61143_(f_54117_).m_122434_() == Direction.Axis.Z
                ? Block.m_49796_(0, 0, 6.5, 16, 24, 9.5) : Block.m_49796_(6.5, 0, 0, 9.5, 24, 16);
    }

    // ---------- rendering ----------

    @Override
    public RenderShape m_7514_(BlockState state) { return RenderShape.ENTITYBLOCK_ANIMATED; }

    /**
     * Only the master has a GateBlockEntity. The animated render shape means this entity's
     * renderer draws the whole gate.
     */
    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new GateBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public BlockPathTypes getBlockPathType(BlockState state, BlockGetter level, BlockPos pos, @Nullable Mob mob) {
        // Closed gates count as fence for path types and open ones as open, matching the
        // collision.
        return state.m_61143_(OPEN) ? BlockPathTypes.OPEN : BlockPathTypes.FENCE;
    }

    @Override
    public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
        // Pathfinding may pass only while the gate is open, for every computation type.
        return state.m_61143_(OPEN);
    }
}
