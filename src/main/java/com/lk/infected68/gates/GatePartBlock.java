/*
 * Fills the non-master cells of a gate. Each cell finds its master through the position stored in
 * its GatePartBlockEntity and sends clicks, breaking and pick-block on to that master. Breaking
 * any part destroys the master, whose own removal then clears the rest of the parts. Shapes and
 * pathfinding mirror GateBlock and read the OPEN value that setOpen writes into every cell.
 */
package com.lk.infected68.gates;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/** Invisible footprint companion of a {@link GateBlock}; every interaction
 *  delegates to the master. */
public class GatePartBlock extends HorizontalDirectionalBlock implements EntityBlock {

    public GatePartBlock(BlockBehaviour.Properties p) {
        super(p);
        // Same defaults as the master (north, closed), so a freshly placed part matches until
        // GateBlock sets its facing.
        m_49959_(f_49792_.m_61090_()
                .m_61124_(f_54117_, Direction.NORTH).m_61124_(GateBlock.OPEN, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
        // Same properties as GateBlock; setOpen only updates cells that have OPEN.
        b.m_61104_(f_54117_, GateBlock.OPEN);
    }

    @Nullable
    private static BlockPos master(BlockGetter level, BlockPos pos) {
        // Null when the block entity is missing or its master has not been set yet.
        return level.m_7702_(pos) instanceof GatePartBlockEntity pe ? pe.master() : null;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                     Player player, InteractionHand hand, BlockHitResult hit) {
        BlockPos m = master(level, pos);
        // An unlinked part, or one whose master is no longer a gate, ignores the click.
        if (m == null || !(level.m_8055_(m).m_60734_() instanceof GateBlock g))
            return InteractionResult.PASS;
        // Passes the master's position, so the master's state decides between style cycling and
        // toggling.
        return g.useGate(level, m, player, hand);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        if (!state.m_60713_(newState.m_60734_()) && !level.f_46443_) {
            // Server only, and only when the block really changes. A master that no longer holds a
            // GateBlock is left alone.
            BlockPos m = master(level, pos);
            // Breaking any part breaks the whole gate (drops item once via master).
            if (m != null && level.m_8055_(m).m_60734_() instanceof GateBlock)
                level.m_46961_(m, true);
        }
        // The superclass removal runs after the master has been handled.
        super.m_6810_(state, level, pos, newState, moving);
    }

    // ---------- shapes ----------

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // Uses the master's outline and collision rules, so every cell behaves like the master.
        return GateBlock.panel(state);
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // No collision when open; when closed, the same 24-pixel panel as the master.
        return state.m_61143_(GateBlock.OPEN) ? Shapes.m_83040_() : GateBlock.tall(state);
    }

    /**
     * Parts draw nothing themselves; the master's renderer covers the whole footprint.
     */
    @Override
    public RenderShape m_7514_(BlockState state) { return RenderShape.INVISIBLE; }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Each part gets its own block entity to hold the master link.
        return new GatePartBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public BlockPathTypes getBlockPathType(BlockState state, BlockGetter level, BlockPos pos, @Nullable Mob mob) {
        // Same pathfinding answers as the master, based on this cell's own OPEN value.
        return state.m_61143_(GateBlock.OPEN) ? BlockPathTypes.OPEN : BlockPathTypes.FENCE;
    }

    @Override
    public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
        return state.m_61143_(GateBlock.OPEN);
    }

    @Override
    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
        BlockPos m = master(level, pos);
        // Pick-block on a part returns whatever the block at the master position returns for that
        // position. An unlinked part returns the empty stack.
        return m != null ? level.m_8055_(m).m_60734_().m_7397_(level, m, level.m_8055_(m)) : ItemStack.f_41583_;
    }
}
