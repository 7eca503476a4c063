/*
 * Defines a horizontally facing regulator block with an on/off flag that owns a
 * ThermalRegulatorBlockEntity. Right-clicks on the server are routed to that entity: sneaking
 * cycles its power, otherwise its setting. Only the server side gets a ticker, which drives the
 * entity's serverTick each tick.
 */
package com.lk.thermal68;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/** Regulator device block: right-click cycles its setting, shift-right-click cycles its power;
 *  a configurator item in hand is passed through. */
public class ThermalRegulatorBlock extends BaseEntityBlock {

    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    public static final BooleanProperty ACTIVE = BooleanProperty.m_61465_("active");

    public ThermalRegulatorBlock(BlockBehaviour.Properties props) {
        super(props);
        // The default state faces north and is inactive. Placement overrides only the facing, so a
        // newly placed block starts with ACTIVE false.
        m_49959_(
                this.f_49792_.m_61090_()
                        .m_61124_(FACING, Direction.NORTH)
                        .m_61124_(ACTIVE, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties must be registered here, or setting either one on a state throws.
        builder.m_61104_(FACING, ACTIVE);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // Faces opposite the placer's horizontal look direction, so the front turns toward the
        // player.
        return m_49966_().m_61124_(FACING, ctx.m_8125_().m_122424_());
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        // Mirroring reuses the rotation path: the mirror yields a rotation for the current facing.
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // BaseEntityBlock renders nothing by default, so MODEL is needed for the block model to
        // show.
        return RenderShape.MODEL;
    }

    @Override
    @Nullable public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ThermalRegulatorBlockEntity(pos, state);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // This check runs before the client check, so a held configurator gets its own use on both
        // sides.
        if (player.m_21120_(hand).m_41720_() instanceof ConfiguratorItem) return InteractionResult.PASS;
        // The client only reports success; all changes to the entity happen on the server.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        if (level.m_7702_(pos) instanceof ThermalRegulatorBlockEntity be) {
            // The pattern match skips the action when the position holds no regulator entity.
            if (player.m_6144_()) be.cyclePower(player); else be.cycle(player);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    @Nullable public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // The helper returns a ticker only when the requested type is the registered regulator
        // type; otherwise it returns null.
        return level.f_46443_ ? null
                : m_152132_(type, Thermal68.REGULATOR_BE.get(),
                        (l, p, s, be) -> ThermalRegulatorBlockEntity.serverTick(l, p, s, be));
    }
}
