/*
 * Lets players hang rotten flesh on a rack block that dries it into leather, with the work done by
 * the rack's block entity. A right-click with rotten flesh or an empty main hand is passed to that
 * entity on the server, and any other item passes through untouched. The block holds a horizontal
 * facing, which placement, rotation and mirroring keep up to date, and the facing's axis picks one
 * of two prebuilt outlines. The server alone gets a ticker, which drives the entity's drying
 * timer. When the rack is replaced by a different block, whatever the entity reports as its drops
 * is spilled at the block centre.
 */
package dev.velvito;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Drying rack: right-click with rotten flesh to hang it up; once 20 are on
 * it, they dry into one leather over 5 minutes. Drying pauses while it rains
 * on the rack, and a full rack takes no more flesh. Facing only picks between
 * the north/south and east/west outline (the drying timer ticks regardless of
 * facing).
 */
public class DryingRackBlock extends BaseEntityBlock {

    /**
     * Stored on every rack state; the outline and nothing else reads it.
     */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

    // Outline for NORTH/SOUTH facing in block pixels; EW is the same turned a quarter.
    private static final VoxelShape NS = Shapes.m_83124_(
            m_49796_(0, 0, 6, 2, 15, 10),    // left post
            m_49796_(14, 0, 6, 16, 15, 10),  // right post
            m_49796_(0, 13, 7, 16, 15, 9),   // top bar
            m_49796_(2, 6, 7.5, 14, 13, 8.5)); // middle panel
    /**
     * Each NS box with its x and z ranges swapped: the left post at x 0..2, z 6..10 becomes the
     * near post at x 6..10, z 0..2.
     */
    private static final VoxelShape EW = Shapes.m_83124_(
            m_49796_(6, 0, 0, 10, 15, 2),    // near post (north)
            m_49796_(6, 0, 14, 10, 15, 16),  // far post (south)
            m_49796_(7, 13, 0, 9, 15, 16),   // top bar
            m_49796_(7.5, 6, 2, 8.5, 13, 14)); // middle panel

    public DryingRackBlock(BlockBehaviour.Properties props) {
        super(props);
        // NORTH is the default, so any state that placement has not set uses the north/south
        // outline.
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // The rack is turned to face back toward the player who places it.
        return m_49966_().m_61124_(FACING, ctx.m_8125_().m_122424_());
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // FACING only takes horizontal values, so axis Z means NORTH or SOUTH (NS outline) and
        // anything else means EAST or WEST (EW outline).
        return state.m_61143_(FACING).m_122434_() == Direction.Axis.Z ? NS : EW;
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new DryingRackBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // Clients get no ticker, so progress only advances on the server. The helper hands back
        // the lambda only when the requested type is the rack's own entity type.
        return level.f_46443_ ? null : m_152132_(type, ModRegistry.DRYING_RACK_BE.get(),
                (l, pos, st, be) -> DryingRackBlockEntity.serverTick(l, pos, st, be));
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                 InteractionHand hand, BlockHitResult hit) {
        // Without a rack entity at this position there is nothing to act on, so the click falls
        // through.
        if (!(level.m_7702_(pos) instanceof DryingRackBlockEntity be)) {
            return InteractionResult.PASS;
        }
        ItemStack held = player.m_21120_(hand);
        // Only rotten flesh or an empty hand continues past this point, whichever hand it is in.
        if (!held.m_41619_() && !held.m_150930_(Items.f_42583_)) {
            return InteractionResult.PASS; // don't intercept the rack with other items
        }
        // An empty off hand passes, so an empty-handed click reaches use() once, through the main
        // hand. Flesh held in the off hand is still accepted.
        if (held.m_41619_() && hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS; // one status check per click
        }
        // Only the server changes the rack. The client just returns the side-dependent success
        // result.
        if (!level.f_46443_) {
            be.use(player, held);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Spills only when the block becomes a different block, so a state change on the same
        // block keeps its contents. An empty drops() result spawns nothing.
        if (!state.m_60713_(newState.m_60734_()) && level.m_7702_(pos) instanceof DryingRackBlockEntity be
                && !be.drops().m_41619_()) {
            Containers.m_18992_(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, be.drops());
        }
        // The drop above reads the entity before the superclass removal runs.
        super.m_6810_(state, level, pos, newState, moved);
    }

    @Override
    public void m_5871_(ItemStack stack, @Nullable BlockGetter level, List<Component> lines,
                                TooltipFlag flag) {
        // The numbers here are literal text that matches NEEDED and DRY_TICKS (6000 ticks at 20
        // per second is 5 minutes). Changing those constants does not change this line.
        lines.add(Component.m_237113_("Hang 20 rotten flesh on it: they dry into 1 leather in 5 minutes"
                + " (keep it out of the rain)").m_130940_(ChatFormatting.GRAY));
    }
}
