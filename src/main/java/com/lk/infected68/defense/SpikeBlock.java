/*
 * On the server, damages a living entity in the block by this instance's damage. When the hit
 * lands, the block wears through DefenseWear and the entity is pushed horizontally away from the
 * block's centre by push, scaled by resist. source builds the shared damage source from the SPIKES
 * damage type, which BarbedWireBlock also uses. The block needs support below, turns to air when
 * it loses it, and is reported to pathfinding as damaging.
 */
package com.lk.infected68.defense;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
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
import net.minecraft.world.phys.shapes.VoxelShape;

public class SpikeBlock extends Block {

    /**
     * The damage type infected68:spikes, looked up in the level's registry each time source is
     * called.
     */
    public static final ResourceKey<DamageType> SPIKES =
            ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("infected68", "spikes"));

    public static DamageSource source(Level level) {
        return new DamageSource(level.m_9598_().m_175515_(Registries.f_268580_).m_246971_(SPIKES));
    }

    private static final VoxelShape OUTLINE = m_49796_(0, 0, 0, 16, 15, 16);
    /**
     * Collision is 1 pixel narrower than the outline on each side and the same 15 pixels tall.
     */
    private static final VoxelShape COLLISION = m_49796_(1, 0, 1, 15, 15, 15);

    private final float damage;
    private final float push;

    public SpikeBlock(float damage, float push, BlockBehaviour.Properties p) {
        super(p);
        this.damage = damage;
        this.push = push;
    }

    public float damage() {
        return damage;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return OUTLINE;
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return COLLISION;
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        // Either the static m_49863_ check on the block below or a sturdy upward face there is
        // enough support.
        return m_49863_(level, pos.m_7495_(), Direction.UP)
                || level.m_8055_(pos.m_7495_()).m_60783_(level, pos.m_7495_(), Direction.UP);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction dir, BlockState other, LevelAccessor level,
                              BlockPos pos, BlockPos otherPos) {
        return dir == Direction.DOWN && !m_7898_(state, level, pos)
                ? Blocks.f_50016_.m_49966_()
                : super.m_7417_(state, dir, other, level, pos, otherPos);
    }

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Dead entities are skipped, so they are neither damaged, pushed nor counted as wear.
        if (level.f_46443_ || !(entity instanceof LivingEntity living) || !living.m_6084_()) return;
        if (living.m_6469_(source(level), damage)) {
            DefenseWear.cut((ServerLevel) level, pos, living);
            // Push horizontally away from the block's centre; pick a random direction when standing on it.
            Vec3 away = living.m_20182_().m_82546_(Vec3.m_82512_(pos)).m_82542_(1.0, 0.0, 1.0);
            if (away.m_82556_() < 1.0E-4) {
                // Each random component lies in -0.5 to 0.5, so the fallback direction is random
                // but always horizontal.
                away = new Vec3(level.f_46441_.m_188500_() - 0.5, 0.0, level.f_46441_.m_188500_() - 0.5);
            }

            // With an f_22278_ value of 0.4, resist is 0.6, so 60% of the push and hop apply; at 1
            // or more the entity is damaged but not moved.
            double resist = 1.0 - living.m_21133_(Attributes.f_22278_);
            if (resist <= 0.0) return;
            // Example: push 0.5 with resist 0.6 gives a horizontal push of length 0.3.
            Vec3 v = away.m_82541_().m_82490_(push * resist);
            // Halve horizontal speed, then add the push and a small hop, both scaled by resist.
            living.m_20256_(living.m_20184_().m_82542_(0.5, 1.0, 0.5).m_82520_(v.f_82479_, 0.12 * resist, v.f_82481_));
            living.f_19864_ = true;
        }
    }

    @Override
    @Nullable
    public BlockPathTypes getBlockPathType(BlockState state, BlockGetter level, BlockPos pos, @Nullable Mob mob) {
        // Same pathfinding type as the barbed wire.
        return BlockPathTypes.DAMAGE_OTHER;
    }
}
