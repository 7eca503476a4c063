/*
 * A flying mob that takes no fall damage and slows its own descent each tick. Its goals run by
 * priority: panic first, then Snatch, which swoops on a nearby player holding food and takes one
 * item, then Circle, which orbits a bait-ball SeaMob, and random flight last. snatchCooldown is
 * shared: the mob's tick counts it down, and Snatch sets it after a grab and will not start while
 * it is above zero.
 */
package com.lk.thermal68.sea.life;

import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomFlyingGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** A flying gull: circles bait balls and snatches food from players' hands. */
public class GullMob extends PathfinderMob {
    int snatchCooldown;

    public GullMob(EntityType<? extends GullMob> type, Level level) {
        super(type, level);
        this.f_21342_ = new FlyingMoveControl(this, 10, false);
    }

    @Override
    protected PathNavigation m_6037_(Level level) {
        FlyingPathNavigation n = new FlyingPathNavigation(this, level);
        n.m_26440_(false);
        n.m_7008_(true);
        n.m_26443_(true);
        return n;
    }

    @Override
    protected void m_8099_() {
        // Lower numbers win, so panic overrides snatching and snatching overrides circling.
        this.f_21345_.m_25352_(1, new PanicGoal(this, 1.5D));
        this.f_21345_.m_25352_(2, new Snatch(this));
        this.f_21345_.m_25352_(3, new Circle(this));
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomFlyingGoal(this, 1.0D));
    }

    @Override
    public boolean m_142535_(float d, float m, DamageSource s) {
        return false;
    } // gulls glide

    @Override
    protected void m_7840_(double y, boolean ground, BlockState s, BlockPos p) {
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (snatchCooldown > 0) snatchCooldown--;
        Vec3 v = m_20184_();
        // Only while airborne and falling, vertical speed is scaled by 0.6 each tick, so a fall
        // speed of -0.5 becomes -0.3.
        if (!this.m_20096_() && v.f_82480_ < 0.0) this.m_20256_(v.m_82542_(1.0D, 0.6D, 1.0D));
    }

    @Nullable
    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_12188_;
    }

    @Override
    public float m_6100_() {
        // Pitch ranges from 1.5 up to 1.7.
        return 1.5F + this.f_19796_.m_188501_() * 0.2F;
    }

    @Nullable
    @Override
    protected SoundEvent m_7975_(DamageSource s) {
        return SoundEvents.f_12192_;
    }

    @Nullable
    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12189_;
    }

    @Override
    public boolean m_6785_(double d) {
        return true;
    }

    /** Swoops a player holding food and snatches one. */
    static final class Snatch extends Goal {
        final GullMob g;
        Player p;

        Snatch(GullMob g) {
            this.g = g;
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean m_8036_() {
            // Even with no cooldown, the goal starts on about one check in 20, and only against
            // the nearest player within 12 blocks for whom m_7500_ is false and whose main-hand
            // item passes the food test.
            if (g.snatchCooldown > 0 || g.f_19796_.m_188503_(20) != 0) return false;
            p = g.m_9236_().m_45930_(g, 12);
            return p != null && !p.m_7500_() && (p.m_21205_().m_41614_());
        }

        @Override
        public boolean m_8045_() {
            // Distance is squared, so 400 ends the chase past 20 blocks; it also ends once the
            // main-hand item is no longer food.
            return p != null && p.m_6084_() && p.m_21205_().m_41614_() && g.m_20280_(p) < 400;
        }

        @Override
        public void m_8037_() {
            g.m_21566_().m_6849_(p.m_20185_(), p.m_20188_(), p.m_20189_(), 1.6D);
            // Squared distance again: under 2.5 means within about 1.58 blocks.
            if (g.m_20280_(p) < 2.5) {
                ItemStack food = p.m_21205_();
                // Only the server splits one item off the stack and sends the message, while the
                // cooldown and reset below run on both sides.
                if (!g.m_9236_().f_46443_ && food.m_41614_()) {
                    var took = food.m_41620_(1);
                    p.m_5661_(Component.m_237113_("A gull snatches your " + took.m_41786_().getString() + "!")
                            .m_130940_(net.minecraft.ChatFormatting.GOLD), true);
                    g.m_5496_(SoundEvents.f_12190_, 1.0F, 1.4F);
                }
                // 1200 ticks is one minute; clearing p makes the continue check fail, so the goal
                // ends after this grab.
                g.snatchCooldown = 20 * 60; // leave players alone for a while
                p = null;
            }
        }
    }

    /** Circles above a nearby bait ball. */
    static final class Circle extends Goal {
        final GullMob g;
        SeaMob ball;
        double angle;

        Circle(GullMob g) {
            this.g = g;
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean m_8036_() {
            // About one check in 40 searches for bait balls within 48 blocks of the gull's box,
            // taking the first one found.
            if (g.f_19796_.m_188503_(40) != 0) return false;
            List<SeaMob> l = g.m_9236_().m_6443_(SeaMob.class, g.m_20191_().m_82400_(48),
                    m -> m.species() == SeaLife.Species.BAIT_BALL);
            ball = l.isEmpty() ? null : l.get(0);
            return ball != null;
        }

        @Override
        public boolean m_8045_() {
            // Each check has a 1 in 600 chance of ending the circling, so it stops now and then
            // even above a live ball.
            return ball != null && ball.m_6084_() && g.f_19796_.m_188503_(600) != 0;
        }

        @Override
        public void m_8037_() {
            // At 0.05 radians a tick, a full circle of radius 6 takes about 126 ticks.
            angle += 0.05D;
            double y = ball.m_20186_() + (g.f_19796_.m_188503_(200) == 0 ? 1 : 10); // now and then dips low
            g.m_21566_().m_6849_(ball.m_20185_() + Math.cos(angle) * 6.0, y,
                    ball.m_20189_() + Math.sin(angle) * 6.0, 1.0D);
        }
    }
}
