/*
 * Powered sifter block: it keeps a horizontal FACING and a LIT flag in its block state and creates
 * an ElectricSifterBlockEntity for each placed block. Ticking is handed to
 * ElectricSifterBlockEntity.serverTick, and that entity's serverTick, not this class, writes LIT.
 * Interaction passes the entity to player.m_5893_. When the block is replaced by a different
 * block, the entity's contents are spilled before the parent's removal logic runs.
 */
package com.lk.electrical68.sifter;

import com.lk.electrical68.registry.ModRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Powered sifter block. Opens the sifter's five-slot menu, drops its contents when broken
 * and shows through the lit property whether it is working.
 */
public class ElectricSifterBlock extends BaseEntityBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    public static final BooleanProperty LIT = BlockStateProperties.f_61443_;

    public ElectricSifterBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Default state is FACING NORTH with LIT false; both properties must also be declared to
        // the builder in m_7926_, or these m_61124_ calls would reject them.
        m_49959_(f_49792_.m_61090_()
            .m_61124_(FACING, Direction.NORTH)
            .m_61124_(LIT, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, LIT);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // FACING comes from the placement context's m_8125_() direction passed through
        // m_122424_(); LIT is left at its default of false.
        return m_49966_().m_61124_(FACING, ctx.m_8125_().m_122424_());
    }

    @Override
    public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ElectricSifterBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker is made when f_46443_ is set, so serverTick only runs where f_46443_ is false.
        // m_152132_ gives a ticker only when the type matches ELECTRIC_SIFTER_BE.
        return level.f_46443_ ? null
            : m_152132_(type, ModRegistry.ELECTRIC_SIFTER_BE.get(),
                (tickLevel, tickPos, tickState, tickBe) -> ElectricSifterBlockEntity.serverTick(tickLevel, tickPos, tickState, tickBe));
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Returns SUCCESS before looking up the entity, so the menu is only opened where f_46443_
        // is false.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        // If the entity at pos is missing or of another type, nothing opens but CONSUME is still
        // returned.
        if (level.m_7702_(pos) instanceof ElectricSifterBlockEntity sifter) {
            player.m_5893_(sifter);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Spills only when the block itself changes; the LIT updates that serverTick writes with
        // m_7731_ keep the same block, so they never dump the inventory.
        if (!state.m_60713_(newState.m_60734_()) && level.m_7702_(pos) instanceof ElectricSifterBlockEntity sifter) {
            Containers.m_19002_(level, pos, sifter);
            level.m_46717_(pos, this);
        }
        // Runs last and unconditionally, so the entity is still readable at the check above.
        super.m_6810_(state, level, pos, newState, moved);
    }
}
