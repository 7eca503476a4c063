/*
 * Ranged zombie whose goals coordinate through two values: the synced CHARGE countdown and the
 * server-side spitCooldown. SpitGoal approaches until the target has been sensed for 8 consecutive
 * updates, then calls the ranged-attack method, which stores the target and sets CHARGE to WINDUP.
 * Each server update counts CHARGE down; at zero it starts a 60–90 tick cooldown and fires an
 * AcidSpit aimed by a ballistic scan, if the target is alive, within 36 blocks and visible. While
 * the cooldown runs, ClawGoal fights in melee within 15 blocks. BackOffGoal retreats from close
 * players only while a spit is available.
 */
package com.lk.infected68.entity;

import java.util.EnumSet;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Ranged zombie. Within 32 blocks it locks up for ~1.3 s and spits an
 * {@link AcidSpit}. While the spit is on cooldown it claws targets within
 * 15 blocks. Without line of sight when the windup ends, the spit is lost.
 */
public class SpitterZombie extends InfectedZombie implements RangedAttackMob {

    /**
     * Synced so the client can read the windup through getCharge; 0 means idle, otherwise it holds
     * the updates left before release.
     */
    private static final EntityDataAccessor<Integer> CHARGE =
            SynchedEntityData.m_135353_(SpitterZombie.class, EntityDataSerializers.f_135028_);

    public static final int WINDUP = 26;       // ticks the mob freezes before spitting
    /**
     * Limits only when a windup may start; release checks against 36 blocks, so a target that
     * backs off a few blocks during the windup is still shot.
     */
    public static final double SPIT_RANGE = 32.0;
    public static final double MELEE_RANGE = 15.0;

    /**
     * Target stored when the windup is armed; used to keep facing it and as the shot's aim at
     * release.
     */
    private LivingEntity spitTarget;
    /**
     * Server-side updates left before a new windup may start.
     */
    private int spitCooldown;

    public SpitterZombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
        this.f_21364_ = 8;
    }

    public static AttributeSupplier.Builder m_34328_() {
        return Zombie.m_34328_()
                .m_22268_(Attributes.f_22276_, 16.0)
                .m_22268_(Attributes.f_22279_, 0.25)
                .m_22268_(Attributes.f_22277_, 40.0)
                .m_22268_(Attributes.f_22281_, 2.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // CHARGE is registered at 0, so a new spitter starts idle.
        this.f_19804_.m_135372_(CHARGE, 0);
    }

    public int getCharge() {
        return this.f_19804_.m_135370_(CHARGE);
    }

    @Override
    protected void m_6878_() {
        // Lower numbers take precedence: retreat, then spit, then claw, with a stroll as filler;
        // targets are whoever hurt it, then players, villagers and iron golems.
        this.f_21345_.m_25352_(1, new BackOffGoal(this));
        this.f_21345_.m_25352_(2, new SpitGoal(this));
        this.f_21345_.m_25352_(3, new ClawGoal(this));
        this.f_21345_.m_25352_(7, new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, AbstractVillager.class, false));
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, IronGolem.class, true));
    }

    // --- spit attack -----------------------------------------------------

    @Override
    public void m_6504_(LivingEntity target, float power) {
        // Ignored during a windup or cooldown, so repeated calls from SpitGoal cannot restart the
        // countdown.
        if (getCharge() > 0 || spitCooldown > 0) return;
        this.spitTarget = target;
        this.f_19804_.m_135381_(CHARGE, WINDUP);
        this.m_5496_(SoundEvents.f_12388_, 1.0F, 0.45F);
        this.m_5496_(SoundEvents.f_12598_, 1.0F, 0.6F);
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (this.m_9236_().f_46443_) return;

        // Decremented before the charge check so the cooldown also runs down while idle.
        if (spitCooldown > 0) spitCooldown--;

        int charge = getCharge();
        if (charge <= 0) return;

        if (spitTarget != null) {
            this.m_21563_().m_24960_(spitTarget, 60.0F, 60.0F); // keep facing the target
        }
        // With WINDUP at 26, the spit is released on the 26th update after arming, when charge
        // goes from 1 to 0.
        charge--;
        this.f_19804_.m_135381_(CHARGE, charge);
        if (charge == 0) {
            // 60 plus 0–30 gives 60 to 90 ticks, and it starts even when the shot is not taken.
            this.spitCooldown = 60 + this.m_217043_().m_188503_(31); // ~3–4.5 s
            // 1296 is 36 squared; if the target is dead, farther away or out of sight at release,
            // the spit is lost but the cooldown still applies.
            if (spitTarget != null && spitTarget.m_6084_()
                    && this.m_20280_(spitTarget) < 1296.0
                    && this.m_142582_(spitTarget)) {
                spit(spitTarget);
            }
        }
    }

    /**
     * True only when idle, with no cooldown and no windup; the three goals use it to hand control
     * to one another.
     */
    public boolean canSpit() {
        return spitCooldown <= 0 && getCharge() <= 0;
    }

    private void spit(LivingEntity t) {
        AcidSpit proj = new AcidSpit(this.m_9236_(), this);
        double dx = t.m_20185_() - this.m_20185_();
        // Aims at 40% of the target's height, measured from the projectile's spawn height.
        double dy = t.m_20227_(0.4) - proj.m_20186_();
        double dz = t.m_20189_() - this.m_20189_();
        // Horizontal distance only; aim supplies the vertical part.
        double d = Math.sqrt(dx * dx + dz * dz);

        // Faster and more accurate shots at long range.
        float vel = d > 16 ? 1.6F : 1.2F;
        // For example, a target 20 blocks away gets speed 1.6 and spread 2.5, while one 10 blocks
        // away gets 1.2 and 4.0.
        double angle = aim(d, dy, vel);
        double h = Math.cos(angle);
        // Unit direction: the horizontal components are scaled by cos(angle) and the vertical one
        // is sin(angle); the 0.0001 floor avoids division by zero when the target is straight
        // above or below.
        proj.m_6686_(dx / Math.max(0.0001, d) * h, Math.sin(angle), dz / Math.max(0.0001, d) * h,
                vel, d > 16 ? 2.5F : 4.0F);
        this.m_5496_(SoundEvents.f_12098_, 1.0F, 0.55F + this.m_217043_().m_188501_() * 0.2F);
        this.m_9236_().m_7967_(proj);
    }

    /** Scan elevation angles to find the flattest arc that actually lands on the target. */
    private static double aim(double d, double dy, float vel) {
        // The 10-degree fallback is returned when no sampled angle reaches distance d.
        double best = Math.toRadians(10);
        double bestErr = Double.MAX_VALUE;
        // Tries -20 to 60 degrees in 2-degree steps, flattest first, so the first arc landing
        // within 0.3 blocks of dy wins.
        for (int deg = -20; deg <= 60; deg += 2) {
            double a = Math.toRadians(deg);
            double vx = Math.cos(a) * vel;
            double vy = Math.sin(a) * vel;
            double x = 0, y = 0;
            int t = 0;
            // Simulates at most 80 ticks: each step moves the position, then applies 0.99 drag to
            // both axes and 0.03 gravity.
            while (t++ < 80 && x < d) {
                double nx = x + vx, ny = y + vy;
                if (nx >= d) { // interpolate the impact height at the horizontal target
                    // For example, with x=19, nx=20.5 and d=20, two thirds of the step's height
                    // change is added, giving the height where the arc crosses d.
                    y += (ny - y) * (d - x) / (nx - x);
                    x = d;
                    break;
                }
                x = nx;
                y = ny;
                vx *= 0.99;
                vy = vy * 0.99 - 0.03;
            }
            if (x < d) continue; // didn't reach the target distance
            double err = Math.abs(y - dy);
            // A later angle must beat the best by more than 0.05, so near ties keep the flatter
            // arc.
            if (err < bestErr - 0.05) {
                bestErr = err;
                best = a;
            }
            // Returns the current best, which may be an earlier, flatter angle whose error is
            // within 0.05 of this one.
            if (err < 0.3) return best;
        }
        return best;
    }

    // --- goals -----------------------------------------------------------

    /** Back off if a player is right on top of it so it keeps its spitting range. */
    static final class BackOffGoal extends AvoidEntityGoal<Player> {
        private final SpitterZombie spitter;

        BackOffGoal(SpitterZombie mob) {
            // Flees players within 4 blocks, at speed 1.0 farther out and 1.25 when close.
            super(mob, Player.class, 4.0F, 1.0, 1.25);
            this.spitter = mob;
        }

        @Override
        public boolean m_8036_() {
            // Backs off only while a spit is ready; during a windup or cooldown it holds position
            // so the other goals can act.
            return spitter.canSpit() && super.m_8036_();
        }

        @Override
        public boolean m_8045_() {
            return spitter.canSpit() && super.m_8045_();
        }
    }

    /** Stands off, tracks the target and arms a windup once there is a clear shot. */
    static final class SpitGoal extends Goal {
        private final SpitterZombie mob;
        /**
         * Consecutive updates with the target sensed; any miss resets it to 0.
         */
        private int seen;
        /**
         * Updates left before the path to the target is reissued.
         */
        private int repath;

        SpitGoal(SpitterZombie mob) {
            this.mob = mob;
            // Claims movement and looking, so lower-priority goals needing them wait while it
            // runs.
            this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        private boolean inRange() {
            LivingEntity t = mob.m_5448_();
            return t != null && t.m_6084_() && mob.m_20280_(t) <= SPIT_RANGE * SPIT_RANGE;
        }

        @Override
        public boolean m_8036_() {
            return mob.canSpit() && inRange();
        }

        @Override
        public boolean m_8045_() {
            // Keeps running through an armed windup even though canSpit is false then, so the
            // freeze lasts until release.
            return mob.getCharge() > 0 || m_8036_();
        }

        @Override
        public void m_8041_() {
            this.seen = 0;
            this.repath = 0;
        }

        @Override
        public boolean m_183429_() {
            // Runs every game tick so the sight counter and the windup stay in step.
            return true;
        }

        @Override
        public void m_8037_() {
            LivingEntity t = mob.m_5448_();
            if (t == null) return;
            mob.m_21563_().m_24960_(t, 30.0F, 30.0F);
            if (mob.getCharge() > 0) {
                // Stopping navigation during the windup is what freezes the mob.
                mob.m_21573_().m_26573_();
                return;
            }
            boolean see = mob.m_21574_().m_148306_(t);
            this.seen = see ? seen + 1 : 0;
            // Eight consecutive sensed updates arm the spit; the ranged method itself rejects the
            // call unless the mob is idle.
            if (seen >= 8) {
                mob.m_21573_().m_26573_();
                mob.m_6504_(t, 1.0F); // starts the windup
            } else if (--repath <= 0 || mob.m_21573_().m_26571_()) {
                this.repath = 10;
                mob.m_21573_().m_5624_(t, 1.0); // move towards the target until it is in sight
            }
        }
    }

    /** Close quarters: claw like a normal zombie. */
    static final class ClawGoal extends MeleeAttackGoal {
        private final SpitterZombie spitter;

        ClawGoal(SpitterZombie mob) {
            // Speed 1.1; false means it stops chasing a target it can no longer see.
            super(mob, 1.1, false);
            this.spitter = mob;
        }

        private boolean close() {
            LivingEntity t = spitter.m_5448_();
            // Claws only between spits (cooldown running, no windup) and within 15 blocks,
            // compared as squared distance 225.
            return t != null && spitter.getCharge() <= 0 && !spitter.canSpit()
                    && spitter.m_20280_(t) <= MELEE_RANGE * MELEE_RANGE;
        }

        @Override
        public boolean m_8036_() {
            return close() && super.m_8036_();
        }

        @Override
        public boolean m_8045_() {
            return close() && super.m_8045_();
        }
    }
}
