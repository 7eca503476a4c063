/*
 * A full cube with a 6×6 tunnel bored straight through it along the AXIS state, paired with a
 * CarvedReinforcedBlockEntity that records the block it stands in for and an owner. AXIS picks one
 * of three precomputed shapes. The other overrides read the block entity at the position to do
 * three things: refuse progress to non-owners, drop or clone the recorded original block, and
 * return false from canEntityDestroy, canDropFromExplosion and m_7420_.
 */
package com.lk.electrical68.device;

import com.lk.electrical68.grid.Ownership;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * 雕花强化钢块：沿轴向开有 6×6 通孔的整块，方块实体里记着原方块与主人。
 */
public class CarvedReinforcedBlock extends BaseEntityBlock {

    /**
     * Axis the tunnel runs along; the constructor defaults it to Z.
     */
    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.f_61365_;

    // 整块减去沿对应轴向贯穿的 6×6 通孔
    private static final VoxelShape SHAPE_X = Shapes.m_83113_(Shapes.m_83144_(),
            Block.m_49796_(0, 5, 5, 16, 11, 11), BooleanOp.f_82685_);
    private static final VoxelShape SHAPE_Y = Shapes.m_83113_(Shapes.m_83144_(),
            Block.m_49796_(5, 0, 5, 11, 16, 11), BooleanOp.f_82685_);
    private static final VoxelShape SHAPE_Z = Shapes.m_83113_(Shapes.m_83144_(),
            Block.m_49796_(5, 5, 0, 11, 11, 16), BooleanOp.f_82685_);

    public CarvedReinforcedBlock(BlockBehaviour.Properties props) {
        super(props);
        // The Z default matches the default branch of the shape switch below.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(AXIS, Direction.Axis.Z));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
        b.m_61104_(AXIS);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // Anything other than X or Y takes the default branch, so Z gets SHAPE_Z.
        return switch (state.m_61143_(AXIS)) {
            case X -> SHAPE_X;
            case Y -> SHAPE_Y;
            default -> SHAPE_Z;
        };
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // Drawn by a block entity renderer instead of a baked model.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new CarvedReinforcedBlockEntity(pos, state);
    }

    /** 有主人时，非主人挖不动 */
    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // The zero applies only when an owner is recorded; with no owner, or no carved block
        // entity at the position, everyone gets the parent's value.
        if (level.m_7702_(pos) instanceof CarvedReinforcedBlockEntity c
                && c.getOwner() != null && !Ownership.isOwner(player, c.getOwner())) {
            return 0.0f;
        }
        return super.m_5880_(state, player, level, pos);
    }

    /** 主人非创造模式破坏时掉落原方块 */
    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // Runs on the server only, for players who are not in creative and pass isOwner; the
        // original block's item is dropped before the parent call runs.
        if (!level.f_46443_ && !player.m_7500_() && level.m_7702_(pos) instanceof CarvedReinforcedBlockEntity c
                && Ownership.isOwner(player, c.getOwner())) {
            ItemStack cloned = new ItemStack(c.getOriginal().m_60734_());
            // No drop happens when m_41619_ is true for the stack built from the original block.
            if (!cloned.m_41619_()) m_49840_(level, pos, cloned);
        }
        super.m_5707_(level, pos, state, player);
    }

    /** 中键：克隆原方块物品 */
    @Override
    public ItemStack getCloneItemStack(BlockState state, HitResult target, BlockGetter level, BlockPos pos, Player player) {
        // Falls back to ItemStack.f_41583_ when the position holds no carved block entity.
        if (level.m_7702_(pos) instanceof CarvedReinforcedBlockEntity c) {
            return new ItemStack(c.getOriginal().m_60734_());
        }
        return ItemStack.f_41583_;
    }

    // ---- 总能采集；生物不能生成其上、不被实体破坏、爆炸不掉落 ----
    @Override
    public boolean canHarvestBlock(BlockState state, BlockGetter level, BlockPos pos, Player player) {
        // Returns true for every player and state, so the harvest check never blocks the owner
        // drop path.
        return true;
    }

    @Override
    public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) {
        return false;
    }

    @Override
    public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
        return false;
    }

    @Override
    public boolean canDropFromExplosion(BlockState state, BlockGetter level, BlockPos pos, Explosion explosion) {
        // Explosions never yield a drop here, so the original item comes back only through the
        // owner path in m_5707_.
        return false;
    }
}
