/*
 * A two-block-tall fridge built on FridgeBlock, with FACING, HALF and OPEN in its state. Placement
 * needs room above, and the placement callback then writes the UPPER half there. Neighbour updates
 * along Y replace a half whose partner is gone, and the survival check requires an UPPER half to
 * sit on a LOWER one. Only the LOWER half gets a block entity and ticker, while using the UPPER
 * half is handed to the block below. setOpen changes OPEN on both halves and plays a sound.
 */
package dev.velvito;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Two blocks tall.
 *
 * <p>The block entity lives on the lower half. The upper half is a marker and nothing else; using
 * it is passed on to the lower half.
 */
public class CommercialFridgeBlock extends FridgeBlock {

    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.f_61401_;
    /** Whether the doors are open. */
    public static final BooleanProperty OPEN
            = BlockStateProperties.f_61446_;

    // Inset half a pixel on each side, full block height.
    private static final VoxelShape SHAPE = Block.m_49796_(0.5, 0, 0.5, 15.5, 16, 15.5);

    public CommercialFridgeBlock(FridgeTier tier, BlockBehaviour.Properties properties) {
        super(tier, properties);
        // The default state faces north, is the lower half and is closed.
        m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH)
                .m_61124_(HALF, DoubleBlockHalf.LOWER).m_61124_(OPEN, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
        // FACING comes from the parent. Every state must carry all three properties, because the
        // other methods read them.
        b.m_61104_(new Property[]{(Property) FACING, HALF, OPEN});
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // Both halves use the same inset shape, whatever their facing or OPEN value.
        return SHAPE;
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        BlockPos pos = context.m_8083_();
        Level level = context.m_43725_();
        // Placement is refused (null) when the position is at or above one below m_151558_(), or
        // when the block above cannot be replaced in this context.
        if (pos.m_123342_() >= level.m_151558_() - 1
                || !level.m_8055_(pos.m_7494_()).m_60629_(context)) return null;
        // FACING is the context's m_8125_() direction passed through m_122424_.
        return m_49966_().m_61124_(FACING, context.m_8125_().m_122424_())
                .m_61124_(HALF, DoubleBlockHalf.LOWER).m_61124_(OPEN, false);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // Writes the UPPER half, with the same FACING and OPEN, above the placed block; this
        // relies on m_5573_ having checked that space.
        level.m_7731_(pos.m_7494_(), state.m_61124_(HALF, DoubleBlockHalf.UPPER), 3);
    }

    // Both halves must survive; losing either takes the other with it.
    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        // The lower half always passes; the upper half needs a LOWER half of this same block
        // directly below it.
        if (state.m_61143_(HALF) == DoubleBlockHalf.LOWER) return true;
        BlockState below = level.m_8055_(pos.m_7495_());
        return below.m_60713_(this) && below.m_61143_(HALF) == DoubleBlockHalf.LOWER;
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level,
                              BlockPos pos, BlockPos neighborPos) {
        DoubleBlockHalf half = state.m_61143_(HALF);
        // Reacts only to the vertical neighbour that should be the partner: the lower half looks
        // up and the upper half looks down. If that neighbour is not this block with the other
        // half, this half becomes a fixed block state, so breaking either half removes the other.
        if (dir.m_122434_() == Direction.Axis.Y
                && (half == DoubleBlockHalf.LOWER) == (dir == Direction.UP)) {
            return neighbor.m_60713_(this) && neighbor.m_61143_(HALF) != half
                    ? state : Blocks.f_50016_.m_49966_();
        }
        return super.m_7417_(state, dir, neighbor, level, pos, neighborPos);
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // Runs on the server, for a player for whom m_7500_ is true, when the upper half is
        // broken. The lower half's entity gets m_6211_ before the block is replaced, and m_5898_
        // then reports the removal at that position.
        if (!level.f_46443_ && player.m_7500_() && state.m_61143_(HALF) == DoubleBlockHalf.UPPER) {
            BlockPos other = pos.m_7495_();
            BlockState below = level.m_8055_(other);
            if (below.m_60713_(this) && below.m_61143_(HALF) == DoubleBlockHalf.LOWER) {
                if (level.m_7702_(other) instanceof FridgeBlockEntity be) be.m_6211_();
                level.m_7731_(other, Blocks.f_50016_.m_49966_(), 35);
                level.m_5898_(player, 2001, other, Block.m_49956_(below));
            }
        }
        super.m_5707_(level, pos, state, player);
    }

    @Override
    @Nullable
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Only the storage end keeps state.
        return state.m_61143_(HALF) == DoubleBlockHalf.LOWER ? new FridgeBlockEntity(pos, state) : null;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the lower half ticks, matching the one entity.
        return state.m_61143_(HALF) == DoubleBlockHalf.LOWER ? super.m_142354_(level, state, type) : null;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // Use of the upper half is passed to the lower half with its state, position and a hit
        // retargeted by m_82430_. If the block below is not this block, the result is PASS.
        if (state.m_61143_(HALF) == DoubleBlockHalf.UPPER) {
            BlockPos lower = pos.m_7495_();
            BlockState below = level.m_8055_(lower);
            if (!below.m_60713_(this)) return InteractionResult.PASS;
            return super.m_6227_(below, level, lower, player, hand, hit.m_82430_(lower));
        }
        return super.m_6227_(state, level, pos, player, hand, hit);
    }

    /**
     * Both overrides return constants, whatever the state and position.
     */
    @Override public float m_7749_(BlockState state, BlockGetter level, BlockPos pos) { return 1.0f; }
    @Override public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) { return true; }

    /** Flip the doors of one fridge. Both halves change together, with a sound. */
    public static void setOpen(Level level, BlockPos lower, boolean open) {
        BlockState s = level.m_8055_(lower);
        // `lower` must be the lower half. Nothing happens if the block is not this class or OPEN
        // already has the requested value, so no sound repeats.
        if (!(s.m_60734_() instanceof CommercialFridgeBlock) || s.m_61143_(OPEN) == open) return;
        level.m_7731_(lower, s.m_61124_(OPEN, open), 3);
        BlockState up = level.m_8055_(lower.m_7494_());
        // The upper half is updated only if it is still a CommercialFridgeBlock. The sound plays
        // at the upper position, with pitch 1.3 when opening and 1.1 when closing.
        if (up.m_60734_() instanceof CommercialFridgeBlock)
            level.m_7731_(lower.m_7494_(), up.m_61124_(OPEN, open), 3);
        level.m_5594_(null, lower.m_7494_(), open ? SoundEvents.f_11725_
                : SoundEvents.f_11724_, SoundSource.BLOCKS, 0.6f, open ? 1.3f : 1.1f);
    }
}
