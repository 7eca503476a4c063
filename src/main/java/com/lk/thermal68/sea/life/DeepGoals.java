/*
 * Static helpers and two goals for deep-sea mobs, all working on fields a SeaMob carries: held and
 * holdTicks for a grab, shotCooldown for harpoons, and stalked and fleeTicks for the stalker. hold
 * is a per-tick step that drags a grabbed player, refreshes that player's entry in
 * DeepEvents.GRABBED and ends the grab when its countdown or the player's state runs out. Harpoon
 * keeps its target inside a distance band and fires darts on a random cooldown. Stalk moves
 * through trailing, charging and retreating phases, and removes the mob when it is stared at while
 * trailing, driven off by a flare or flight, or loses its player.
 */
package com.lk.thermal68.sea.life;

import com.lk.thermal68.sea.deep.DeepEntities;
import com.lk.thermal68.sea.deep.DeepEvents;
import com.lk.thermal68.sea.weapons.Dart;

import java.util.EnumSet;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.phys.Vec3;

/** Goals and helpers for the deep-sea mobs. */
public final class DeepGoals {
    private DeepGoals() {}

    // Only living survival players in the water or in a boat are targets.
    static boolean fair(Player p) {
        // Riding anything other than a Boat does not count, and both flag checks between the alive
        // test and the water test must be false.
        return p.m_6084_() && !p.m_7500_() && !p.m_5833_()
                && (p.m_20069_() || p.m_20202_() instanceof Boat);
    }

    static boolean flareNear(SeaMob m, double r) {
        // True when at least one Flare touches the mob's bounding box grown by r on every side;
        // Stalk calls it with r = 14.
        return !m.m_9236_().m_45976_(DeepEntities.Flare.class, m.m_20191_().m_82400_(r)).isEmpty();
    }

    // Pulls the held player toward the mob and bites every second until the hold ends.
    static void hold(SeaMob m) {
        if (m.held == null) return;
        Player p = m.m_9236_().m_46003_(m.held);
        // holdTicks is decremented inside the condition, so it falls only once the player is found
        // and alive. Any failing test clears held, ending the grab before any pull or bite.
        if (p == null || !p.m_6084_() || --m.holdTicks <= 0
                || p.m_20270_(m) > 10 || p.m_7500_() || p.m_5833_()) {
            m.held = null;
            return;
        }
        // Stores game time plus 25 and refreshes it on every held tick, so the entry stays ahead
        // of the clock until about 25 ticks after the last pull.
        DeepEvents.GRABBED.put(p.m_20148_(), m.m_9236_().m_46467_() + 25);
        Vec3 to = m.m_20182_().m_82520_(0, -0.5, 0);
        // Velocity is a quarter of the gap to a point half a block under the mob, so the pull
        // eases as the player closes in: a 4-block vertical gap gives 1.0 on y, less the extra
        // 0.05, so 0.95.
        Vec3 pull = to.m_82546_(p.m_20182_()).m_82490_(0.25);
        p.m_20334_(pull.f_82479_, pull.f_82480_ - 0.05, pull.f_82481_);
        p.f_19864_ = true;
        m.m_20256_(m.m_20184_().m_82520_(0, -0.03, 0)); // sink slowly with the catch
        // Worked example: a hold starting at 100 bites at 80, 60, 40 and 20 but not at 0, because
        // the grab ends as the count reaches 0.
        if (m.holdTicks % 20 == 0 && p instanceof ServerPlayer sp) {
            p.m_6469_(m.m_269291_().m_269333_(m), 2);
            // Lowercasing with the root locale keeps the name passed to SeaHurt.bite independent
            // of the server's language settings.
            SeaHurt.bite(sp, m.m_5446_().getString().toLowerCase(java.util.Locale.ROOT),
                    SeaHurt.biteLimb(sp, false), 12, 0.0002f, 0f);
        }
    }

    // ===== Keeps its distance from the target and fires harpoons =====
    static final class Harpoon extends Goal {
        final SeaMob m;

        Harpoon(SeaMob m) {
            this.m = m;
            m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            return m.m_5448_() != null && m.m_5448_().m_6084_();
        }

        @Override
        public void m_8037_() {
            LivingEntity t = m.m_5448_();
            if (t == null) return;
            double d = m.m_20270_(t);
            m.m_21563_().m_24960_(t, 30, 30);
            if (d > 18) // close in, level with the target
                m.m_21566_().m_6849_(t.m_20185_(), t.m_20186_() + 1.0, t.m_20189_(), 1.1);
            else if (d < 8) { // too close: back off
                Vec3 away = m.m_20182_().m_82546_(t.m_20182_()).m_82541_().m_82490_(6.0);
                m.m_21566_().m_6849_(m.m_20185_() + away.f_82479_,
                        m.m_20186_() + away.f_82480_,
                        m.m_20189_() + away.f_82481_, 1.2);
            } else
                m.m_21573_().m_26573_();
            // The decrement comes first in the condition, so the cooldown falls every tick and can
            // go below zero while the target is out of reach; a shot then follows as soon as the
            // target is under 24 blocks and in sight and the mob is in water. The next wait is 50
            // to 79 ticks.
            if (--m.shotCooldown <= 0 && d < 24 && m.m_142582_(t) && m.m_20069_()) {
                m.shotCooldown = 50 + m.m_217043_().m_188503_(30);
                Dart.fire(m.m_9236_(), m, Dart.Kind.HARPOON,
                        t.m_146892_().m_82546_(m.m_146892_()), 4.0F);
                m.m_9236_().m_6263_(null, m.m_20185_(), m.m_20186_(), m.m_20189_(),
                        SoundEvents.f_11847_, SoundSource.HOSTILE, 1f, 0.6f);
            }
        }
    }

    // ===== Stalker: keeps behind the player, vanishes when stared at, then strikes =====
    static final class Stalk extends Goal {
        final SeaMob m;
        /**
         * t counts ticks in the current phase, seen counts consecutive stared-at ticks, phase is 0
         * trailing, 1 charging, and anything else retreating, and end is the trailing time in
         * ticks.
         */
        int t, seen, phase, end;

        Stalk(SeaMob m) {
            this.m = m;
            m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
            end = 900 + m.m_217043_().m_188503_(900); // strikes after 45 to 90 seconds
        }

        Player player() {
            return m.stalked == null ? null : m.m_9236_().m_46003_(m.stalked);
        }

        @Override
        public boolean m_8036_() {
            return player() != null;
        }

        @Override
        public boolean m_8045_() {
            // Depends only on the mob still existing, so the tick alone decides when the goal
            // ends, by removing the mob.
            return !m.m_213877_();
        }

        // Disappears in a burst of particles, optionally with a message to the player.
        void vanish(Player p, String why) {
            if (m.m_9236_() instanceof ServerLevel l)
                l.m_8767_(ParticleTypes.f_123765_, m.m_20185_(), m.m_20186_() + 0.6, m.m_20189_(),
                        40, 0.8, 0.6, 0.8, 0.05);
            if (p != null && why != null)
                p.m_5661_(Component.m_237113_(why).m_130940_(net.minecraft.ChatFormatting.DARK_GRAY), true);
            m.m_146870_();
        }

        @Override
        public void m_8037_() {
            Player p = player();
            // Any of these removes the mob silently, whatever the phase.
            if (p == null || !p.m_6084_() || p.m_20270_(m) > 96 || !p.m_20069_()) {
                vanish(null, null);
                return;
            }
            DeepEvents.WATCHED.put(p.m_20148_(), m.m_9236_().m_46467_() + 40);
            // t advances before the switch, so it counts in every phase; the phase changes that
            // set t = 0 restart it.
            t++;
            if (m.fleeTicks > 0 || flareNear(m, 14)) { // fleeing or a flare nearby drives it off
                vanish(p, "Something big darts away from the light.");
                return;
            }
            Vec3 look = p.m_20252_(1);
            Vec3 to = m.m_20182_().m_82520_(0, m.m_20206_() / 2.0F, 0).m_82546_(p.m_146892_());
            double d = to.m_82553_();
            // Stared at means the player's view lies within about 21.6 degrees (cosine 0.93) of
            // the line from the player's eyes to the mob's middle, the mob is under 40 blocks away
            // and the sight check on the mob passes.
            boolean looking = look.m_82526_(to.m_82541_()) > 0.93 && d < 40 && p.m_142582_(m);
            switch (phase) {
                case 0: { // stalking: keep 22 blocks behind the player's view, vanish if stared at
                    Vec3 flat = new Vec3(look.f_82479_, 0, look.f_82481_);
                    // Looking straight up or down leaves almost no horizontal part, so +z stands
                    // in to avoid normalizing a near-zero vector.
                    if (flat.m_82556_() < 1e-4) flat = new Vec3(0, 0, 1);
                    // Example: a player at x = 0 facing +x puts the wanted point at x = -22, 1.5
                    // blocks above the player's position.
                    Vec3 want = p.m_20182_().m_82546_(flat.m_82541_().m_82490_(22))
                            .m_82520_(0, 1.5, 0);
                    m.m_21566_().m_6849_(want.f_82479_, want.f_82480_, want.f_82481_, d > 30 ? 1.4 : 0.9);
                    m.m_21563_().m_24960_(p, 10, 10);
                    if (looking) {
                        // seen must exceed 12, so 13 consecutive ticks are needed, and one tick of
                        // looking away resets the count.
                        if (++seen > 12) vanish(p, "It's gone. Was it ever there?");
                    } else
                        seen = 0;
                    // strike once the stalk time is up, or sooner when the player is hurt
                    boolean hurt = p.m_21223_() < p.m_21233_() * 0.6f;
                    // With 20 max health, dropping below 12 allows the strike after 300 ticks
                    // instead of after end (900 to 1799).
                    if (t > end || (hurt && t > 300)) {
                        phase = 1;
                        t = 0;
                        m.m_9236_().m_6263_(null, m.m_20185_(), m.m_20186_(), m.m_20189_(),
                                SoundEvents.f_215772_, SoundSource.HOSTILE, 1.5f, 0.6f);
                    }
                    break;
                }
                case 1: { // charge and attack
                    m.m_21566_().m_6849_(p.m_20185_(), p.m_20186_() + 0.5, p.m_20189_(), 2.4);
                    m.m_21563_().m_24960_(p, 30, 30);
                    if (m.m_20270_(p) < m.m_20205_() + 1.5) {
                        m.m_7327_(p);
                        phase = 2;
                        t = 0;
                    } else if (t > 200)
                        phase = 2; // missed: give up
                    break;
                }
                default: { // retreat downward, then vanish
                    // After a hit the retreat aims 10 blocks away horizontally and 2 down, and
                    // ends in removal once t passes 60.
                    Vec3 away = m.m_20182_().m_82546_(p.m_20182_()).m_82541_();
                    m.m_21566_().m_6849_(m.m_20185_() + away.f_82479_ * 10,
                            m.m_20186_() - 2, m.m_20189_() + away.f_82481_ * 10, 1.6);
                    if (t > 60) vanish(null, null);
                    break;
                }
            }
        }
    }
}
