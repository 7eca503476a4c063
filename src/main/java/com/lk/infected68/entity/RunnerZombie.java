/*
 * Fast zombie built on InfectedZombie with a large dark speed boost. After the shared update, each
 * server update checks whether it has entered a new block while on the ground, out of water and
 * holding a target. If it is also moving fast horizontally, a configurable roll can knock it down
 * through LimbEvents. The last block position is kept in a field, so each block is rolled once,
 * not every tick.
 */
package com.lk.infected68.entity;

import com.lk.infected68.InfectedConfig;
import com.lk.infected68.limbs.LimbEvents;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Fast zombie that gains a lot of speed in the dark and can trip while
 * chasing its target.
 */
public class RunnerZombie extends InfectedZombie {

    /**
     * Last block position already rolled; because it starts at the origin, the first update almost
     * always counts as a new step.
     */
    private BlockPos lastStep = BlockPos.f_121853_;

    public RunnerZombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
        this.f_21364_ = 7;
    }

    public static AttributeSupplier.Builder m_34328_() {
        return Zombie.m_34328_()
                .m_22268_(Attributes.f_22276_, 14.0)
                .m_22268_(Attributes.f_22279_, 0.33)
                .m_22268_(Attributes.f_22277_, 40.0)
                .m_22268_(Attributes.f_22281_, 3.0);
    }

    @Override
    protected double darkSpeedBonus() {
        // Applied multiplicatively to base speed: in darkness 0.33 becomes 0.4125.
        return 0.25;
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (this.m_9236_().f_46443_ || !this.m_6084_()) return;

        // Each new block stepped on while running after a target has a small chance to trip.
        BlockPos here = this.m_20183_();
        if (here.equals(lastStep)) return;
        // An immutable copy is stored so later changes to the position object cannot alter the
        // comparison.
        lastStep = here.m_7949_();
        Vec3 v = this.m_20184_();
        boolean moving = this.m_20096_() && !this.m_20069_()
                && this.m_5448_() != null;
        // Horizontal speed squared must exceed 0.012, that is roughly 0.11 blocks per tick.
        boolean fastHorizontal = moving && (v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_) > 0.012;
        if (fastHorizontal && this.f_19796_.m_188500_() < InfectedConfig.d(InfectedConfig.TRIP_CHANCE, 0.01)) {
            // The chance per new block defaults to 1%; the second argument is a random 30 to 49
            // inclusive.
            LimbEvents.knockDown(this, 3, 30 + this.f_19796_.m_188503_(20));
        }
    }
}
