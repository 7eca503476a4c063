/*
 * One block class serves every device kind and branches on its fixed DeviceType for placement,
 * shape, block entity, use, light, break speed and removal. Placement is checked first: safe zone
 * generators must keep 350 blocks from any other known to GridData, and multiblocks need every
 * part position loaded and replaceable. After placement the server fills the part positions with
 * machine-part blocks that point back at this master position, registers safe zones, joins or
 * starts a ground-solar chain and stores the placing player as owner. Removal undoes this in
 * reverse: the block entity is notified, the solar chain is re-checked later, the safe zone is
 * unregistered and parts mastered here are cleared.
 */
package com.lk.electrical68.device;

import com.lk.electrical68.E68Config;
import com.lk.electrical68.grid.GridData;
import com.lk.electrical68.grid.Ownership;
import com.lk.electrical68.registry.ModRegistry;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Generic device block; its behaviour depends on its {@link DeviceType}, the per-instance
 * data lives in the {@link DeviceBlockEntity}.
 */
public class DeviceBlock extends BaseEntityBlock implements HasDeviceType {

    /**
     * FACE picks floor, wall or ceiling mounting, and FACING then gives either a horizontal look
     * direction or the wall's outward normal.
     */
    public static final EnumProperty<AttachFace> FACE = BlockStateProperties.f_61376_;
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
    /** drives the redstone relay's output signal. */
    public static final BooleanProperty POWERED = BlockStateProperties.f_61448_;
    /**
     * Custom flag that starts false in the default state. This class only declares and registers
     * it and never writes it here.
     */
    public static final BooleanProperty ACTIVE = BooleanProperty.m_61465_("active");

    /**
     * Fixed for the life of the block; nearly every override below branches on it.
     */
    private final DeviceType type;
    /**
     * Collision and outline shapes keyed by the full block state. Each state's shape is built once
     * by Orient.shape and then reused, which is possible because the type never changes.
     */
    private final Map<BlockState, VoxelShape> shapes = new ConcurrentHashMap<>();

    public DeviceBlock(DeviceType type, BlockBehaviour.Properties props) {
        super(props);
        this.type = type;
        // The default state must only set properties that are registered in m_7926_, or setting
        // them would fail.
        m_49959_(f_49792_.m_61090_()
                .m_61124_(FACE, AttachFace.FLOOR)
                .m_61124_(FACING, Direction.NORTH)
                .m_61124_(POWERED, false)
                .m_61124_(ACTIVE, false));
    }

    @Override public DeviceType deviceType() { return type; }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
        // Every property later set with m_61124_ has to be listed here.
        b.m_61104_(FACE, FACING, POWERED, ACTIVE);
    }

    @Override
    @Nullable
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // The face of the block the player clicked, which decides the mounting below.
        Direction clicked = ctx.m_43719_();
        BlockState s = m_49966_();

        // safe zone generators have to keep at least 350 blocks between each other
        if (type == DeviceType.SAFE_ZONE_GENERATOR && ctx.m_43725_() instanceof ServerLevel sl) {
            // A null result means no registered generator lies within 350 blocks.
            var nearest = GridData.get(sl).safeZoneWithin(ctx.m_8083_(), 350);
            if (nearest != null) {
                if (ctx.m_43723_() != null) {
                    // Only the horizontal distance is shown, ignoring height. For example, a
                    // generator at x 0, z 0 and a placement at x 200, z 150 gives sqrt(40000 +
                    // 22500) = 250.
                    int d = (int) Math.round(Math.sqrt(
                            Math.pow(nearest.m_123341_() - ctx.m_8083_().m_123341_(), 2)
                                    + Math.pow(nearest.m_123343_() - ctx.m_8083_().m_123343_(), 2)));
                    ctx.m_43723_().m_5661_(Component.m_237113_("Another safe zone generator is " + d
                            + " blocks away (at " + nearest.m_123341_() + ", " + nearest.m_123343_()
                            + "). They have to be at least 350"
                            + " blocks apart.").m_130940_(ChatFormatting.RED), false);
                }
                // Placement is cancelled even when there is no player to tell.
                return null;
            }
        }

        if (type.isMultiblock()) {
            // Place only if every part position is loaded and replaceable
            BlockState st = s.m_61124_(FACE, AttachFace.FLOOR).m_61124_(FACING, ctx.m_8125_());
            for (BlockPos p : Orient.partPositions(ctx.m_8083_(), st, type.parts())) {
                // The first position that is unloaded or holds a block that cannot be replaced
                // aborts the whole placement.
                if (!ctx.m_43725_().m_46739_(p) || !ctx.m_43725_().m_8055_(p).m_60629_(ctx)) {
                    // Only large multiblocks, with more than 20 parts, explain the failure, and
                    // only on the server. For a towerHeight of 4 the message asks for 5 clear
                    // blocks up.
                    if (!ctx.m_43725_().f_46443_ && ctx.m_43723_() != null && type.parts().length > 20) {
                        ctx.m_43723_().m_5661_(Component.m_237113_("Not enough room: something is in the way at "
                                + p.m_123341_() + ", " + p.m_123342_() + ", " + p.m_123343_()
                                + (type.towerHeight() > 0 ? " (it needs " + (type.towerHeight() + 1) + " blocks of clear space up)" : ""))
                                .m_130940_(ChatFormatting.RED), true);
                    }
                    return null;
                }
            }
            return st;
        }

        // Floor-only types ignore the clicked face entirely.
        if (type.floorOnly || clicked == Direction.UP) {
            // floors: the facing is the player's horizontal look direction
            return s.m_61124_(FACE, AttachFace.FLOOR).m_61124_(FACING, ctx.m_8125_());
        }
        if (clicked == Direction.DOWN) {
            // Ceiling mounts still take their horizontal facing from where the player looks.
            return s.m_61124_(FACE, AttachFace.CEILING).m_61124_(FACING, ctx.m_8125_());
        }

        // otherwise the facing is the face you clicked = the wall's outward normal
        return s.m_61124_(FACE, AttachFace.WALL).m_61124_(FACING, clicked);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // Looked up in the per-state cache and computed from type.shape on the first miss.
        return shapes.computeIfAbsent(state, s -> Orient.shape(s, type.shape));
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // Pressure pads have no collision, so entities can move into the pad's own space, where
        // the entity-inside callback presses it.
        if (type == DeviceType.PRESSURE_PAD) return Shapes.m_83040_();
        return m_5940_(state, level, pos, ctx);
    }

    @Override
    public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }

    @Override
    @Nullable
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // SLOT and TERMINAL kinds get their own subclasses; every other kind uses the plain
        // DeviceBlockEntity.
        return switch (type.kind) {
            case SLOT -> new SlotDeviceBlockEntity(pos, state);
            case TERMINAL -> new TerminalBlockEntity(pos, state);
            default -> new DeviceBlockEntity(pos, state);
        };
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> beType) {
        // No ticker runs on the client. On the server the same ticker is returned for any block
        // entity type and ignores entities that are not DeviceBlockEntity.
        return level.f_46443_ ? null : (lvl, pos, st, be) -> {
            if (be instanceof DeviceBlockEntity d) d.serverTick();
        };
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // The loop pairs at.get(i) with offsets[i], so partPositions must return positions in the
        // order of the offsets.
        if (!level.f_46443_ && type.isMultiblock()) {
            BlockState part = ModRegistry.MACHINE_PART.get().m_49966_();
            int[][] offsets = type.parts();
            List<BlockPos> at = Orient.partPositions(pos, state, offsets);
            for (int i = 0; i < at.size(); i++) {
                BlockPos p = at.get(i);
                // Each part's SHAPE comes from its own offset. Flag 3 both updates neighbours and
                // sends the change to clients.
                level.m_7731_(p, part.m_61124_(MachinePartBlock.SHAPE, type.partShape(offsets[i])), 3);
                if (level.m_7702_(p) instanceof MachinePartBlockEntity pe) {
                    // This back-link is what the removal code compares against to find this
                    // block's parts.
                    pe.setMaster(pos);
                }
            }
        }
        // Everything below is server-only bookkeeping.
        if (level.f_46443_) return;

        if (type == DeviceType.SAFE_ZONE_GENERATOR && level instanceof ServerLevel sl) {
            // Registering the generator makes future placements find it through safeZoneWithin.
            GridData.get(sl).addSafeZoneGenerator(pos);
        }
        if (type == DeviceType.GROUND_SOLAR_PANEL) {
            // The early return skips the ownership setup, since this position now holds an
            // extension block instead of a panel.
            if (GroundSolar.chainHasRoot(level, pos)) {
                // a panel placed onto an existing chain becomes an extension of it
                level.m_7731_(pos, ModRegistry.GROUND_SOLAR_EXTENSION.get().m_49966_(), 3);
                GroundSolar.normalize(level, pos, null, "");
                return;
            }
            if (level.m_7702_(pos) instanceof DeviceBlockEntity gs) {
                // otherwise this panel starts a chain of its own
                GroundSolar.stamp(gs, level.m_46467_());
            }
        }
        // The owner is stored by UUID together with the profile name. A renamed item passes its
        // display name on to the device.
        if (placer instanceof Player p && level.m_7702_(pos) instanceof DeviceBlockEntity be) {
            be.setOwner(p.m_20148_(), p.m_36316_().getName());
            if (stack.m_41788_()) be.setCustomName(stack.m_41786_().getString());
            // memory and active are both set true, and the block entity is marked changed so these
            // values are saved.
            if (type == DeviceType.GENERATOR_SWITCH) {
                // new switches start on
                be.memory = true;
                be.setActive(true);
                be.m_6596_();
            }
        }
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // Only the main hand is handled; off-hand calls pass straight through.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        // sentry mounts only react to an empty hand
        if (type == DeviceType.SENTRY_MOUNT && !player.m_21120_(hand).m_41619_()) {
            return InteractionResult.PASS;
        }
        if (level.f_46443_) {
            // the client only predicts success for interactive device types
            return DeviceBlockEntity.isInteractive(type) ? InteractionResult.SUCCESS : InteractionResult.PASS;
        }
        if (level.m_7702_(pos) instanceof DeviceBlockEntity be) {
            // On the server the block entity decides the outcome of the use.
            return be.onUse(player, hand, hit);
        }
        return InteractionResult.PASS;
    }

    @Override
    public int getLightEmission(BlockState state, BlockGetter level, BlockPos pos) {
        // A state's base light is scaled by the entity's brightness percentage only for light
        // types below 100%. For example, base 15 at 40% gives round(6.0) = 6. At 1% it gives
        // round(0.15) = 0, raised to 1, so a dimmed light never goes fully dark.
        int base = state.m_60791_();
        if (base <= 0 || !type.isLight() || level == null || pos == null) return base;
        if (level.getExistingBlockEntity(pos) instanceof DeviceBlockEntity d && d.lightBrightness() < 100) {
            return Math.max(1, Math.round(base * d.lightBrightness() / 100f));
        }
        return base;
    }

    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // For players who cannot manage the owner's device, break progress is multiplied by a
        // config factor. The fallback is 0.1, which makes breaking ten times slower.
        float base = super.m_5880_(state, player, level, pos);
        if (level.m_7702_(pos) instanceof DeviceBlockEntity be && !Ownership.canManage(player, be.getOwner())) {
            return base * (float) E68Config.safe(E68Config.NON_OWNER_BREAK_SPEED, 0.1);
        }
        return base;
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Skipped when only the state changes, such as POWERED flipping, so the cleanup runs only
        // when the block itself is replaced.
        if (!state.m_60713_(newState.m_60734_())) {
            // record ownership before the BE (and its fields) die
            UUID gsOwner = null;
            String gsName = "";
            if (level.m_7702_(pos) instanceof DeviceBlockEntity be) {
                // onRemoved runs before the owner fields are read and before super removes the
                // block entity.
                be.onRemoved();
                gsOwner = be.getOwner();
                gsName = be.getOwnerName();
            }
            if (type == DeviceType.GROUND_SOLAR_PANEL && !level.f_46443_
                    && !GroundSolar.isPanel(newState)) {
                // re-check the panel chain once the removal has gone through
                UUID o = gsOwner;
                String n = gsName;
                GroundSolar.later(level, () -> GroundSolar.afterRemoved(
                        level, pos.m_7949_(), o, n));
            }
            // Any device removal on the server marks the grid data dirty.
            if (level instanceof ServerLevel sl) GridData.get(sl).markDirty();
            if (type == DeviceType.SAFE_ZONE_GENERATOR && level instanceof ServerLevel sl) {
                GridData.get(sl).removeSafeZoneGenerator(pos);
            }
            // remove the machine parts that belong to this block
            if (!level.f_46443_) {
                // The set gathers the multiblock part positions plus the six neighbours, without
                // duplicates. Only parts whose master equals this position are cleared, so parts
                // belonging to adjacent machines stay.
                Set<BlockPos> around = new HashSet<>();
                if (type.isMultiblock()) around.addAll(Orient.partPositions(pos, state, type.parts()));
                for (Direction d : Direction.values()) around.add(pos.m_121945_(d));
                for (BlockPos p : around) {
                    if (level.m_7702_(p) instanceof MachinePartBlockEntity pe && pos.equals(pe.getMaster())) {
                        // Flag 35 is 3 plus 32, which in the vanilla flags suppresses item drops
                        // from the removed parts.
                        level.m_7731_(p, Blocks.f_50016_.m_49966_(), 35);
                    }
                }
            }
        }
        // super runs last so the block entity is still readable during the cleanup above.
        super.m_6810_(state, level, pos, newState, moved);
    }

    @Override
    public void m_141947_(Level level, BlockPos pos, BlockState state, Entity entity) {
        super.m_141947_(level, pos, state, entity);
        // Walking on the block and standing inside it both press the pad.
        pressPad(level, pos);
    }

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        super.m_7892_(state, level, pos, entity);
        pressPad(level, pos);
    }

    private void pressPad(Level level, BlockPos pos) {
        // This only acts for pressure pads, and only on the server.
        if (type == DeviceType.PRESSURE_PAD && !level.f_46443_
                && level.m_7702_(pos) instanceof DeviceBlockEntity be) {
            be.pressPad();
        }
    }

    @Override
    public boolean m_7899_(BlockState state) {
        // The redstone relay is the only type that counts as a signal source.
        return type == DeviceType.REDSTONE_RELAY;
    }

    @Override
    public int m_6378_(BlockState state, BlockGetter level, BlockPos pos, Direction dir) {
        // The relay gives full strength 15 toward every side while POWERED is set, and 0
        // otherwise; dir is ignored.
        return type == DeviceType.REDSTONE_RELAY && state.m_61143_(POWERED) ? 15 : 0;
    }
}
