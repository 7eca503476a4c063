/*
 * Invisible block that stands in for one piece of a larger device and hands its behaviour to a
 * master block whose position its block entity stores. The static master lookup is the shared
 * gate: each forwarded call resolves it first and falls back to plain behaviour when there is no
 * link or the linked position no longer holds a device-typed block. Clicks are replayed on the
 * master with the hit retargeted, mining speed and pick-block come from the master, and breaking a
 * part also removes the master. The shape property only picks the outline.
 */
package com.lk.electrical68.device;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * A part of an assembled machine. Each part links to a master device block: clicks, mining speed,
 * breaking and pick-block are forwarded to that master. The part itself renders nothing; its
 * <em>shape</em> state only selects the outline.
 */
public class MachinePartBlock extends BaseEntityBlock {

    /**
     * The value indexes SHAPES, so its range of 0 to 3 must match that array's length.
     */
    public static final IntegerProperty SHAPE = IntegerProperty.m_61631_("shape", 0, 3);

    private static final VoxelShape[] SHAPES = {
            Shapes.m_83144_(),                              // 0: full cube
            Block.m_49796_(0, 0, 0, 16, 8, 16),             // 1: lower half slab
            Block.m_49796_(5, 0, 5, 11, 16, 11),            // 2: centred post
            Block.m_49796_(0, 0, 0, 16, 16, 16),            // 3: full cube
    };

    public MachinePartBlock(BlockBehaviour.Properties props) {
        super(props);
        // New parts default to shape 0, the full cube.
        m_49959_(f_49792_.m_61090_().m_61124_(SHAPE, 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
        b.m_61104_(SHAPE);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPES[state.m_61143_(SHAPE)];
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new MachinePartBlockEntity(pos, state);
    }

    /** The linked master, or null when unlinked / the master is gone. */
    @Nullable
    public static BlockPos master(BlockGetter level, BlockPos pos) {
        // Linked only when a MachinePartBlockEntity stores a position and the block there still
        // implements HasDeviceType; otherwise every forwarding method falls back.
        if (level.m_7702_(pos) instanceof MachinePartBlockEntity p && p.getMaster() != null) {
            BlockPos m = p.getMaster();
            if (level.m_8055_(m).m_60734_() instanceof HasDeviceType) {
                return m;
            }
        }
        return null;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        BlockPos m = master(level, pos);
        if (m == null) {
            return InteractionResult.PASS;
        }
        BlockState ms = level.m_8055_(m);
        // The hit keeps its location, face and inside flag, but its position is swapped for the
        // master's, so the master's use handler acts as if it were clicked directly.
        return ms.m_60664_(level, player, hand, new BlockHitResult(
                hit.m_82450_(), hit.m_82434_(), m, hit.m_82436_()));
    }

    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        BlockPos m = master(level, pos);
        if (m == null) {
            // An unlinked part returns 1.0, which breaks it at once.
            return 1.0f;
        }
        return level.m_8055_(m).m_60625_(player, level, m);
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // Server side and creative only: the master is replaced with air rather than destroyed, so
        // it drops nothing. By the time the removal hook runs, the lookup fails, so the master is
        // not destroyed a second time.
        if (!level.f_46443_ && player.m_7500_()) {
            BlockPos m = master(level, pos);
            if (m != null) {
                level.m_7731_(m, Blocks.f_50016_.m_49966_(), 35);
            }
        }
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Runs only when the block is really replaced by a different block and on the server. The
        // master is destroyed with drops, so breaking any part breaks the whole machine.
        if (!state.m_60713_(newState.m_60734_()) && !level.f_46443_) {
            BlockPos m = master(level, pos);
            if (m != null) {
                level.m_46961_(m, true);
            }
        }
        super.m_6810_(state, level, pos, newState, moved);
    }

    @Override
    public ItemStack getCloneItemStack(BlockState state,
            HitResult target, BlockGetter level, BlockPos pos, Player player) {
        BlockPos m = master(level, pos);
        // Pick-block gives the master's item; an unlinked part gives an empty stack.
        return m == null ? ItemStack.f_41583_
                : new ItemStack(level.m_8055_(m).m_60734_());
    }

    @Override
    public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) {
        // Returns true for every state, so the invisible part lets skylight down.
        return true;
    }
}
