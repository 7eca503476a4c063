/*
 * A horizontal-facing storage block whose behaviour comes from its FridgeTier. Placement turns
 * FACING toward the placer, and rotate and mirror keep FACING consistent. Each placed block gets
 * its own FridgeBlockEntity, which the server ticks through the tier's registered block entity
 * type. Using the block on the server opens the fridge's menu with a buffer that carries the
 * position, then the slot count. When the block is replaced by a different block, its contents
 * drop before the superclass removes the entity.
 */
package dev.velvito;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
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
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

/** A fridge of one tier: faces its placer, keeps its food in a FridgeBlockEntity, opens with FridgeMenu. */
public class FridgeBlock extends BaseEntityBlock {

    /**
     * Reuses the shared horizontal facing property, so only the four horizontal directions are
     * valid values.
     */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

    /** Slot count, slowdown and block entity type all come from the tier. */
    public final FridgeTier tier;

    public FridgeBlock(FridgeTier tier, BlockBehaviour.Properties properties) {
        super(properties);
        this.tier = tier;
        // Every fresh state starts facing north, and placement replaces this with the
        // placer-facing direction.
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Registering FACING here makes it a valid property of this block's states; setting it
        // without this would fail.
        builder.m_61104_(FACING);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Takes the horizontal direction from the placement context and turns it round, so the
        // front points back at whoever placed it.
        return m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        // A mirror is applied as the rotation it yields for the current facing, so FACING is
        // updated by the same rotate path.
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new FridgeBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // There is no ticker on the client side. On the server, the helper returns serverTick only
        // when the requested type is this tier's fridge type, so each tier ticks just its own
        // entities.
        return level.f_46443_ ? null : m_152132_(type, ModRegistry.FRIDGE_BES.get(tier).get(), FridgeBlockEntity::serverTick);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }
        // If the entity at pos is missing or is not a fridge, nothing opens, but the use is still
        // consumed.
        if (level.m_7702_(pos) instanceof FridgeBlockEntity fridge && player instanceof ServerPlayer sp) {
            // Position first, then slot count: the order ModRegistry's menu factory reads them.
            NetworkHooks.openScreen(sp, fridge, buf -> {
                buf.m_130064_(pos);
                buf.m_130130_(fridge.m_6643_());
            });
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Contents spill only when the block becomes a different block, not when its state changes.
        if (!state.m_60713_(newState.m_60734_())) {
            if (level.m_7702_(pos) instanceof FridgeBlockEntity fridge) {
                Containers.m_19002_(level, pos, fridge);
                level.m_46717_(pos, this);
            }
        }
        // The superclass call comes after the drop, so the block entity can still be read for its
        // items.
        super.m_6810_(state, level, pos, newState, isMoving);
    }
}
