/*
 * A two-block device. The DESK half holds a TerminalBlockEntity, is ticked on the server and is
 * the half isNode accepts. The CHAIR half sits one block away along FACING and has no block
 * entity. Placement needs the chair cell to be free, after which m_6402_ adds the chair and makes
 * the placer the owner. m_7417_ turns a half into air once its partner stops matching, so losing
 * one half removes the other. Using either half goes to the terminal, sit spawns a SeatEntity on
 * the chair, and the static block builds the collision shapes for the four horizontal facings
 * once.
 */
package com.lk.electrical68.device;

import com.lk.electrical68.E68Config;
import com.lk.electrical68.entity.SeatEntity;
import com.lk.electrical68.grid.GridData;
import com.lk.electrical68.grid.Ownership;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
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
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class ComputerDeskBlock extends BaseEntityBlock implements HasDeviceType {
    /**
     * Indexed by FACING's m_122416_; the static block at the end fills one slot per horizontal
     * facing.
     */
    private static final VoxelShape[] DESK = new VoxelShape[4];
    private static final VoxelShape[] CHAIR = new VoxelShape[4];

    public enum Part implements StringRepresentable {
        DESK, CHAIR;
        /**
         * The serialised state value is the lower-case name, e.g. DESK becomes desk.
         */
        @Override public String m_7912_() { return name().toLowerCase(Locale.ROOT); }
    }

    public static final EnumProperty<Part> PART = EnumProperty.m_61587_("part", Part.class);
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
    /** 通电状态 */
    public static final BooleanProperty POWERED = BlockStateProperties.f_61448_;

    public ComputerDeskBlock(BlockBehaviour.Properties props) {
        super(props);
        m_49959_(this.f_49792_.m_61090_().m_61124_(PART, Part.DESK)
                .m_61124_(FACING, Direction.NORTH).m_61124_(POWERED, false));
    }

    @Override public DeviceType deviceType() { return DeviceType.SECURITY_COMPUTER; }

    @Override public boolean isNode(BlockState state) { return state.m_61143_(PART) == Part.DESK; }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
        b.m_61104_(PART, FACING, POWERED);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // Both halves carry the same FACING, so one index selects the desk or chair shape for that
        // orientation.
        int i = state.m_61143_(FACING).m_122416_();
        return state.m_61143_(PART) == Part.DESK ? DESK[i] : CHAIR[i];
    }

    @Override public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Only the desk gets a block entity; code reached through the chair resolves it with
        // deskPos.
        return state.m_61143_(PART) == Part.DESK ? new TerminalBlockEntity(pos, state) : null;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(
            Level level, BlockState state, BlockEntityType<T> type) {
        // Client levels and chair halves get no ticker, so serverTick runs once per desk on the
        // server.
        if (level.f_46443_ || state.m_61143_(PART) != Part.DESK) return null;
        return (lvl, pos, st, be) -> {
            if (be instanceof DeviceBlockEntity d) d.serverTick();
        };
    }

    /** 由坐席解析回电脑桌所在座标 */
    public static BlockPos deskPos(BlockPos pos, BlockState state) {
        // States without PART and desk halves come back unchanged; a chair steps one block against
        // FACING. Example: a chair facing south at (0,64,1) resolves to a desk at (0,64,0).
        if (!state.m_61138_(PART) || state.m_61143_(PART) == Part.DESK) return pos;
        return pos.m_121945_(state.m_61143_(FACING).m_122424_());
    }

    /** 本半对应的另一半在哪个方向 */
    private static Direction partnerDir(BlockState s) {
        // The desk's partner lies along FACING and the chair's lies against it, which matches
        // where m_6402_ puts the chair.
        return s.m_61143_(PART) == Part.DESK
                ? s.m_61143_(FACING) : s.m_61143_(FACING).m_122424_();
    }

    // ---- 放置 ----

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // If m_8125_ gives NORTH, facing becomes SOUTH and the chair cell is one block south,
        // toward +z.
        Direction facing = ctx.m_8125_().m_122424_(); // 面朝玩家
        BlockPos chair = ctx.m_8083_().m_121945_(facing);
        Level level = ctx.m_43725_();
        // Both checks on the chair cell must pass; returning null tells the caller not to place
        // anything.
        if (level.m_8055_(chair).m_60629_(ctx) && level.m_6857_().m_61937_(chair)) {
            return m_49966_().m_61124_(FACING, facing).m_61124_(PART, Part.DESK);
        }
        return null; // 坐席位置被占→放不下
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state,
                        @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // Only the server adds the chair and assigns the owner.
        if (level.f_46443_) return;
        BlockPos chair = pos.m_121945_(state.m_61143_(FACING));
        // The chair copies the desk's FACING so partnerDir on each half points at the other;
        // POWERED is forced false on it.
        level.m_7731_(chair, state.m_61124_(PART, Part.CHAIR).m_61124_(POWERED, false), 3);
        // 放置者成为主人
        if (placer instanceof Player p && level.m_7702_(pos) instanceof DeviceBlockEntity be) {
            be.setOwner(p.m_20148_(), p.m_36316_().getName());
            // When m_41788_ is true, the text of m_41786_ becomes the device's custom name.
            if (stack.m_41788_()) be.setCustomName(stack.m_41786_().getString());
        }
    }

    // ---- 两半联动 ----

    @Override
    public BlockState m_7417_(BlockState state, Direction dir, BlockState neighbor,
                              LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Only updates from the partner side are checked: the neighbour must be this block, with
        // the other PART and the same FACING. Otherwise this half becomes air, e.g. a desk whose
        // chair was broken or replaced.
        if (dir == partnerDir(state)) {
            boolean ok = neighbor.m_60713_(this)
                    && neighbor.m_61143_(PART) != state.m_61143_(PART)
                    && neighbor.m_61143_(FACING) == state.m_61143_(FACING);
            if (!ok) return Blocks.f_50016_.m_49966_();
        }
        return super.m_7417_(state, dir, neighbor, level, pos, neighborPos);
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // 创造破坏坐席 → 连带移除桌体
        if (!level.f_46443_ && player.m_7500_() && state.m_61143_(PART) == Part.CHAIR) {
            // From a chair, partnerDir points back to the desk.
            BlockPos desk = pos.m_121945_(partnerDir(state));
            BlockState ds = level.m_8055_(desk);
            if (ds.m_60713_(this) && ds.m_61143_(PART) == Part.DESK) {
                level.m_7731_(desk, Blocks.f_50016_.m_49966_(), 35);
            }
        }
        super.m_5707_(level, pos, state, player);
    }

    // ---- 交互 ----

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                     Player player, InteractionHand hand, BlockHitResult hit) {
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        // The client reports SUCCESS without touching the terminal; the real handling happens on
        // the server.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        TerminalBlockEntity t = TerminalBlockEntity.at(level, pos);
        // pos is passed exactly as clicked, desk or chair; the result is PASS when
        // TerminalBlockEntity.at returns null.
        return t != null ? t.onUse(player, hand, hit) : InteractionResult.PASS;
    }

    /** 非主人挖掘减速 */
    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        float base = super.m_5880_(state, player, level, pos);
        // The lookup goes through deskPos, so hitting the chair uses the desk's owner. A player
        // failing canManage has the base scaled by the configured factor, read through
        // E68Config.safe with 0.1 as the fallback argument; e.g. a base of 0.5 at a factor of 0.1
        // becomes 0.05.
        if (level.m_7702_(deskPos(pos, state)) instanceof DeviceBlockEntity be
                && !Ownership.canManage(player, be.getOwner())) {
            return base * (float) E68Config.safe(
                    E68Config.NON_OWNER_BREAK_SPEED, 0.1);
        }
        return base;
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Runs only when the block itself changes, not when only a property such as POWERED
        // changes. It then calls onRemoved on any device entity here and marks the grid data
        // dirty.
        if (!state.m_60713_(newState.m_60734_())) {
            if (level.m_7702_(pos) instanceof DeviceBlockEntity be) be.onRemoved();
            if (level instanceof ServerLevel sl) GridData.get(sl).markDirty();
        }
        super.m_6810_(state, level, pos, newState, moved);
    }

    // ---- 坐席 ----

    /** 让玩家坐进这张桌的椅子；已坐此桌则无操作 */
    public static void sit(ServerLevel level, BlockPos deskPos, BlockState deskState, ServerPlayer player) {
        // A player already on a seat bound to this desk is left alone; any other vehicle is left
        // before the new seat is made.
        if (player.m_20202_() instanceof SeatEntity s && s.getDesk().equals(deskPos)) {
            return;
        }
        if (player.m_20159_()) player.m_8127_(); // 先离开当前坐骑
        Direction f = deskState.m_61143_(FACING);
        BlockPos chair = deskPos.m_121945_(f);
        if (!(level.m_8055_(chair).m_60734_() instanceof ComputerDeskBlock)) return;
        SeatEntity seat = new SeatEntity(level,
                chair.m_123341_() + 0.5, chair.m_123342_() + 0.45, chair.m_123343_() + 0.5, deskPos);
        seat.m_146922_(f.m_122424_().m_122435_()); // 面朝桌子
        level.m_7967_(seat);
        player.m_7998_(seat, true);
    }

    static {
        // 按各水平朝向预计算碰撞箱
        for (Direction d : Direction.Plane.HORIZONTAL) {
            // Blocks.f_50094_'s state only carries direction d into Orient.shape. The desk's third
            // box reaches 21, so its shape extends 5 units above its own cell.
            BlockState fake = Blocks.f_50094_.m_49966_().m_61124_(BlockStateProperties.f_61374_, d);
            // 桌：台面 + 台面下结构 + 显示器机身
            DESK[d.m_122416_()] = Shapes.m_83124_(
                    Orient.shape(fake, new double[]{0, 10, 0, 16, 12, 16}),
                    Orient.shape(fake, new double[]{1, 0, 1, 15, 10, 15}),
                    Orient.shape(fake, new double[]{3, 12, 9, 13, 21, 12}));
            // The chair is a 10×8×10 box from 0 to 8 high, with a 10-wide, 2-thick box from 8 to
            // 18 above it, both passed to m_83110_.
            CHAIR[d.m_122416_()] = Shapes.m_83110_(
                    Orient.shape(fake, new double[]{3, 0, 3, 13, 8, 13}),
                    Orient.shape(fake, new double[]{3, 8, 2, 13, 18, 4}));
        }
    }
}
