/*
 * Makes a two-block bed that a player lies on through a seat entity, not through vanilla sleeping.
 * The player places the foot half, and the server then adds the head half one block further along
 * the facing. When a half loses its matching partner, the neighbour-shape update turns that half
 * into air, so the two halves are kept as a pair. Using an unoccupied bed spawns a SeatEntity at
 * seatSpot, on the edge shared by the two halves, and mounts the player on it. Both halves share
 * one shape and block mob pathfinding.
 */
package com.lk.electrical68.device;

import com.lk.electrical68.entity.SeatEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class MedicalBedBlock extends HorizontalDirectionalBlock {
    /**
     * Reuses the vanilla bed's part property, so seatSpot's check for that property also matches
     * this block's states.
     */
    public static final EnumProperty<BedPart> PART = BedBlock.f_49440_;

    /**
     * In pixels: a mattress slab from y 6 to 10 over the whole block, plus four 2x2 legs inset one
     * pixel from the corners. The shape is symmetric, so it needs no rotation for facing or part.
     */
    private static final VoxelShape SHAPE = Shapes.m_83124_(
            Block.m_49796_(0, 6, 0, 16, 10, 16),
            Block.m_49796_(1, 0, 1, 3, 6, 3),
            Block.m_49796_(13, 0, 1, 15, 6, 3),
            Block.m_49796_(1, 0, 13, 3, 6, 15),
            Block.m_49796_(13, 0, 13, 15, 6, 15));

    /**
     * The default part is FOOT, and placement only overrides the facing, so a placed block is
     * always the foot.
     */
    public MedicalBedBlock(BlockBehaviour.Properties props) {
        super(props);
        m_49959_(this.f_49792_.m_61090_()
                .m_61124_(f_54117_, Direction.NORTH)
                .m_61124_(PART, BedPart.FOOT));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54117_, PART);
    }

    /** The other half: on the foot, it is the head, which sits towards facing. */
    private static Direction toOther(BlockState state) {
        // For example, with facing east the head lies at x+1 of the foot. From the foot this
        // returns east, and from the head it returns west.
        return state.m_61143_(PART) == BedPart.FOOT ? state.m_61143_(f_54117_)
                : state.m_61143_(f_54117_).m_122424_();
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // The head goes one step along the player's horizontal facing. Placement is refused (null)
        // unless that spot can be replaced and lies inside the world border.
        Direction facing = ctx.m_8125_();
        BlockPos head = ctx.m_8083_().m_121945_(facing);
        Level level = ctx.m_43725_();
        if (level.m_8055_(head).m_60629_(ctx) && level.m_6857_().m_61937_(head)) {
            return m_49966_().m_61124_(f_54117_, facing);
        }
        return null;
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer,
            ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // Only the server adds the head. The head copies the foot's facing and differs only in its
        // part.
        if (!level.f_46443_) {
            level.m_7731_(pos.m_121945_(state.m_61143_(f_54117_)), state.m_61124_(PART, BedPart.HEAD), 3);
            // notify neighbours of the newly placed foot
            level.m_6289_(pos, Blocks.f_50016_);
            state.m_60701_(level, pos, 3);
        }
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction dir, BlockState other, LevelAccessor level,
            BlockPos pos, BlockPos otherPos) {
        // Only changes on the side facing the partner are checked. The neighbour counts as a
        // partner only if it is this block, has the opposite part and has the same facing.
        // Anything else turns this half into air, which in turn updates the remaining half.
        if (dir == toOther(state)) {
            boolean paired = other.m_60713_(this) && other.m_61143_(PART) != state.m_61143_(PART)
                    && other.m_61143_(f_54117_) == state.m_61143_(f_54117_);
            return paired ? state : Blocks.f_50016_.m_49966_();
        }
        return super.m_7417_(state, dir, other, level, pos, otherPos);
    }

    /** Creative: breaking the foot also removes the head without a drop. */
    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // A creative player breaking the foot clears the head directly, and only when the head is
        // still this block's HEAD half.
        if (!level.f_46443_ && player.m_7500_() && state.m_61143_(PART) == BedPart.FOOT) {
            BlockPos head = pos.m_121945_(state.m_61143_(f_54117_));
            BlockState hs = level.m_8055_(head);
            if (hs.m_60713_(this) && hs.m_61143_(PART) == BedPart.HEAD) {
                level.m_7731_(head, Blocks.f_50016_.m_49966_(), 35);
                level.m_5898_(player, 2001, head, Block.m_49956_(hs));
            }
        }
        super.m_5707_(level, pos, state, player);
    }

    @Override
    @SuppressWarnings("deprecation")
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        // The client reports success without acting, and the server does the seating.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }
        // Sneaking players, and players already riding something, fall through to other handlers.
        if (player.m_6144_() || player.m_20159_()) {
            return InteractionResult.PASS;
        }

        // one seat per bed: both halves must be free
        if (SeatEntity.occupied(level, pos) || SeatEntity.occupied(level, pos.m_121945_(toOther(state)))) {
            // A seat on either half blocks a new one. The message goes to the action bar.
            player.m_5661_(Component.m_237115_("msg.electrical68.bed_taken"), true);
            return InteractionResult.SUCCESS;
        }
        // The seat is anchored to this half's position, spawned first, and then the player is
        // mounted on it.
        SeatEntity seat = SeatEntity.onBlock(level, seatSpot(pos, state), pos);
        level.m_7967_(seat);
        player.m_7998_(seat, true);
        return InteractionResult.CONSUME;
    }

    /** Where the player lies: halfway towards the other half of the bed. */
    public static Vec3 seatSpot(BlockPos pos, BlockState state) {
        // Both x and z sit at the block centre. They then move half a block towards the other
        // half, onto the shared edge. For example, a foot facing south gets z + 0.5 and a head
        // facing south gets z − 0.5, so both land on the same point. A state without both
        // properties keeps the centre.
        Vec3 center = Vec3.m_82539_(pos);
        if (state.m_61138_(BedBlock.f_49440_) && state.m_61138_(f_54117_)) {
            Direction dir = state.m_61143_(BedBlock.f_49440_) == BedPart.FOOT
                    ? state.m_61143_(f_54117_)
                    : state.m_61143_(f_54117_).m_122424_();
            center = center.m_82520_(dir.m_122429_() * 0.5, 0, dir.m_122431_() * 0.5);
        }
        // raise the seat to mattress height
        return center.m_82520_(0, 0.60, 0);
    }

    @Override
    @SuppressWarnings("deprecation")
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
        // Mobs never plan paths through this block.
        return false;
    }

}
