/*
 * Slows any living entity inside the block. On the server, it deals 1 damage with the spike damage
 * source only while the entity moves horizontally, and each hit that lands wears the block through
 * DefenseWear. The block needs a sturdy upward face below it, turns to air when that support goes,
 * and reports itself to pathfinding as damaging.
 */
package com.lk.infected68.defense;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** No collision; living entities inside are slowed and cut in {@link #m_7892_} once they actually move. */
public class BarbedWireBlock extends Block {

    private static final VoxelShape OUTLINE = m_49796_(0, 0, 0, 16, 14, 16);

    public BarbedWireBlock(BlockBehaviour.Properties p) {
        super(p);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return OUTLINE;
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return Shapes.m_83040_();
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        // The block below must have a sturdy upward face; m_7417_ reuses this check.
        return level.m_8055_(pos.m_7495_()).m_60783_(level, pos.m_7495_(), Direction.UP);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction dir, BlockState other, LevelAccessor level,
                              BlockPos pos, BlockPos otherPos) {
        // Only a change from below can remove support, so updates from other directions fall
        // through to the default behavior.
        return dir == Direction.DOWN && !m_7898_(state, level, pos)
                ? Blocks.f_50016_.m_49966_()
                : super.m_7417_(state, dir, other, level, pos, otherPos);
    }

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        if (!(entity instanceof LivingEntity living)) return;
        entity.m_7601_(state, new Vec3(0.45, 0.6, 0.45)); // slows anything inside
        if (level.f_46443_) return;
        // Movement is measured from f_19790_/f_19792_ to the current x and z. Under 0.003 on both
        // axes counts as standing still, so dx 0.002 and dz 0.001 deal no damage.
        double dx = Math.abs(entity.m_20185_() - entity.f_19790_);
        double dz = Math.abs(entity.m_20189_() - entity.f_19792_);
        if (dx < 0.003 && dz < 0.003) return;
        // Wear is counted only when the damage actually lands, so a failed hurt call leaves the
        // wire untouched.
        if (living.m_6469_(SpikeBlock.source(level), 1.0f)) {
            DefenseWear.cut((ServerLevel) level, pos, living);
        }
    }

    @Override
    @Nullable
    public BlockPathTypes getBlockPathType(BlockState state, BlockGetter level, BlockPos pos, @Nullable Mob mob) {
        return BlockPathTypes.DAMAGE_OTHER;
    }
}
