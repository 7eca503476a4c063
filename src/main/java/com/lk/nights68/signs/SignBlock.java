/*
 * One block class serves every SignKind; each instance keeps its kind for sizing. Placement picks
 * a standing sign on a top face or a wall sign on a side face, the survival check ties it to its
 * support, and neighbour updates replace it when that support is gone. The outline height scales
 * with kind.height. Empty-hand use asks SignBlockEntity.mayEdit, then opens the editor on the
 * client or sends a lock message from the other side; the placing player is stored as owner.
 */
package com.lk.nights68.signs;

import com.lk.nights68.signs.client.SignsClient;

import net.minecraft.ChatFormatting;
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
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

import org.jetbrains.annotations.Nullable;

/** Shared block for every sign kit; standing or on a wall, editor on empty-hand use, owner lock. */
public class SignBlock extends BaseEntityBlock {

    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    /**
     * true for a sign attached to a block's side, false for a standing sign on a post.
     */
    public static final BooleanProperty WALL = BooleanProperty.m_61465_("wall");

    public final SignKind kind;

    public SignBlock(SignKind kind, BlockBehaviour.Properties props) {
        super(props);
        this.kind = kind;
        // Default state is a standing sign facing NORTH.
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH).m_61124_(WALL, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, WALL);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        Direction face = ctx.m_43719_();
        // Clicks on a DOWN face place nothing.
        if (face == Direction.DOWN) return null;
        BlockState state = face == Direction.UP
            ? m_49966_().m_61124_(FACING, ctx.m_8125_().m_122424_()).m_61124_(WALL, false)
            : m_49966_().m_61124_(FACING, face).m_61124_(WALL, true);
        // Returns null when the chosen state could not survive there, so placement is refused
        // instead of the sign breaking at once.
        return state.m_60710_(ctx.m_43725_(), ctx.m_8083_()) ? state : null;
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        // A wall sign checks only the neighbour behind its facing; a standing sign checks one
        // neighbour and also accepts another SignBlock there, so standing signs can stack.
        if (state.m_61143_(WALL)) {
            Direction back = state.m_61143_(FACING).m_122424_();
            return level.m_8055_(pos.m_121945_(back)).m_280296_();
        }
        return level.m_8055_(pos.m_7495_()).m_280296_()
            || level.m_8055_(pos.m_7495_()).m_60734_() instanceof SignBlock;
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction dir, BlockState other, LevelAccessor level, BlockPos pos, BlockPos otherPos) {
        // Any neighbour change re-runs the survival check and swaps the sign for Blocks.f_50016_'s
        // default state when it fails.
        return !state.m_60710_(level, pos) ? Blocks.f_50016_.m_49966_() : state;
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // Only a Player placer becomes owner; other placers leave owner null, which mayEdit treats
        // as unlocked.
        if (placer instanceof Player p && level.m_7702_(pos) instanceof SignBlockEntity be) {
            be.owner = p.m_20148_();
            be.m_6596_();
        }
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // Shapes are in pixels 0..16 with t = 2 as the wall panel depth; a wall panel is centred
        // on y 8 with half-height kind.height * 8, so height 0.5 gives 4..12 and height 1.5 clamps
        // to 0..16, while standing boards always span 8..16.
        double t = 2;
        Direction facing = state.m_61143_(FACING);
        double y0 = state.m_61143_(WALL) ? Math.max(0, 8 - kind.height * 8) : 8;
        double y1 = Math.min(16, state.m_61143_(WALL) ? 8 + kind.height * 8 : 8 + 8);
        VoxelShape shape = switch (facing) {
            // Wall panels sit against the edge behind the facing (NORTH uses z 14..16); standing
            // boards are a 2 px slab through the middle.
            case NORTH -> state.m_61143_(WALL) ? Block.m_49796_(0, y0, 16 - t, 16, y1, 16) : Block.m_49796_(0, y0, 7, 16, y1, 9);
            case SOUTH -> state.m_61143_(WALL) ? Block.m_49796_(0, y0, 0, 16, y1, t) : Block.m_49796_(0, y0, 7, 16, y1, 9);
            case WEST -> state.m_61143_(WALL) ? Block.m_49796_(16 - t, y0, 0, 16, y1, 16) : Block.m_49796_(7, y0, 0, 9, y1, 16);
            default -> state.m_61143_(WALL) ? Block.m_49796_(0, y0, 0, t, y1, 16) : Block.m_49796_(7, y0, 0, 9, y1, 16);
        };
        // Standing signs add the post box 7..9 by 7..9, reaching up to y 8 under the board.
        return state.m_61143_(WALL) ? shape : Shapes.m_83110_(shape, Block.m_49796_(7, 0, 7, 9, 8, 9));
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // Wall signs collide with a fixed shape from Shapes; standing ones reuse their outline.
        return state.m_61143_(WALL) ? Shapes.m_83040_() : m_5940_(state, level, pos, ctx);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // Drawing is left entirely to the block entity renderer.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new SignBlockEntity(pos, state);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player p, InteractionHand hand, BlockHitResult hit) {
        // Holding anything passes so the held item's own use can run; a missing block entity
        // passes too.
        if (!p.m_21120_(hand).m_41619_() || !(level.m_7702_(pos) instanceof SignBlockEntity be)) return InteractionResult.PASS;
        if (!be.mayEdit(p)) {
            // The message is sent only when level.f_46443_ is false and the editor opens only when
            // it is true, so each happens on one side.
            if (!level.f_46443_) p.m_5661_(Component.m_237113_("This sign is locked").m_130940_(ChatFormatting.RED), true);
            return InteractionResult.m_19078_(level.f_46443_);
        }
        if (level.f_46443_) {
            // DistExecutor runs the SignsClient call only on the client dist.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> SignsClient.open(pos));
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
