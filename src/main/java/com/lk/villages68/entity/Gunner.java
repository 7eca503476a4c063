package com.lk.villages68.entity;

import com.lk.villages68.VRegistry;

import java.util.function.Predicate;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Ranged fire for mobs: aim with spread, bursts, reloads, and a plain-shot fallback. */
final class Gunner {

    private final Mob mob;
    /** Ticks left on the current reload; 0 when not reloading. */
    private int reload;
    /** Shots left in the current burst / beat between bursts. */
    private int burst = 2;
    private int pause;
    /** Consecutive NO_AMMO results; from three on, the gun is skipped for plain shots. */
    private int dry;
    /** Cooldown for the plain-shot fallback. */
    private int fallback;
    /** Whether the weapon is out this engagement. */
    boolean drawn;

    Gunner(Mob mob) {
        this.mob = mob;
    }

    /**
     * Shots per burst by gun type; "rifle" and any type not listed get 2.
     */
    private static int burstSize(String type) {
        return switch (type) {
            case "shotgun", "sniper" -> 1;
            case "pistol" -> 2;
            case "smg" -> 3;
            default -> 2; // rifle
        };
    }

    /** Is somebody friendly standing on the line we'd shoot through? */
    private boolean friendInLine(LivingEntity target, Predicate<Entity> isFriend) {
        Vec3 eye = mob.m_146892_();
        Vec3 to = target.m_20191_().m_82399_();
        // The widened box only gathers candidates near the line; the 0.3-inflated box test below
        // decides who is actually on it.
        AABB corridor = new AABB(eye, to).m_82400_(1.0);
        double to2 = eye.m_82557_(to);
        return !mob.m_9236_().m_6249_(mob, corridor, e -> e != target && e instanceof LivingEntity && e.m_6084_())
                .stream().filter(isFriend)
                // only people actually standing in the corridor, not somebody behind the target
                .anyMatch(f -> f.m_20238_(eye) <= to2 && f.m_20191_().m_82400_(0.3).m_82371_(eye, to).isPresent());
    }

    /**
     * One shot if the clip allows, reload while empty, hold fire while reloading or if we would hit
     * one of our own. Needs at least 12 ticks of sight on the target.
     */
    void fire(LivingEntity target, int seeTime, float spread, Predicate<Entity> isFriend) {
        // The reload only counts down on calls to fire. On the tick it reaches 0, the held item is
        // reloaded and the mob still holds fire.
        if (reload > 0) {
            if (--reload == 0) TaczBridge.reload(mob.m_21205_());
            return;
        }
        if (pause > 0) {
            pause--;
            return;
        }
        // Sight and friend checks come after the counters, so reloads and pauses keep running
        // while the target is out of sight.
        if (seeTime < 12 || friendInLine(target, isFriend)) return;

        Vec3 eye = mob.m_146892_();
        // Aims at 60% of the target's height, measured up from its feet.
        Vec3 hit = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.6, 0.0);
        double dx = hit.f_82479_ - eye.f_82479_;
        double dy = hit.f_82480_ - eye.f_82480_;
        double dz = hit.f_82481_ - eye.f_82481_;
        double horiz = Math.sqrt(dx * dx + dz * dz);
        // spread is a parameter, so this bonus lasts for this shot only.
        if (mob.m_20184_().m_165925_() > 0.002) spread += 1; // you don't aim well on the move, either
        // 57.2957763671875 turns radians into degrees. Random noise scaled by spread is added, and
        // pitch gets 70% of it.
        float yaw = (float) (Mth.m_14136_(dz, dx) * 57.2957763671875) - 90.0F
                + (float) mob.m_217043_().m_188583_() * spread;
        float pitch = (float) -(Mth.m_14136_(dy, horiz) * 57.2957763671875)
                + (float) mob.m_217043_().m_188583_() * spread * 0.7F;
        mob.m_146922_(yaw);
        mob.m_5616_(yaw);
        mob.f_20883_ = yaw;
        mob.m_146926_(pitch);

        ItemStack tool = mob.m_21205_();
        // dry is reset only by a SUCCESS, which only this branch produces. From three NO_AMMO
        // results in a row, this mob stays on plain shots.
        if (TaczBridge.isGun(tool) && dry < 3) {
            if (!drawn) { // engagement start: the hand comes up
                TaczBridge.draw(mob);
                drawn = true;
            }
            switch (TaczBridge.shoot(mob, pitch, yaw)) {
                case "SUCCESS" -> {
                    dry = 0;
                    // burst starts at 2 whatever the gun. Each later burst takes its size from the
                    // gun type, followed by a pause of 16 to 41 ticks.
                    if (--burst <= 0) {
                        burst = burstSize(TaczBridge.type(tool));
                        pause = 16 + mob.m_217043_().m_188503_(26); // 0.8-2s between controlled bursts
                    }
                }
                case "NO_AMMO" -> {
                    reload = 50 + mob.m_217043_().m_188503_(30); // 2.5-4s to find a fresh mag and rack it
                    dry++;
                }
                case "NEED_BOLT" -> TaczBridge.bolt(mob);
                case "NOT_DRAW" -> TaczBridge.draw(mob);
                case "IS_SPRINTING" -> mob.m_6858_(false);
                case "COOL_DOWN", "IS_DRAWING", "IS_BOLTING",
                     "IS_RELOADING", "OVERHEATED", "IS_MELEE" -> { /* transient states: just wait */ }
                default -> plainShot(pitch, yaw); // unknown result: plain shot
            }
            // Every listed result ends the call here. Only an unlisted result or a skipped gun
            // reaches plainShot.
            return;
        }
        plainShot(pitch, yaw);
    }

    private void plainShot(float pitch, float yaw) {
        // The fallback has its own cooldown of 18 to 29 ticks, and it counts down only on calls
        // here.
        if (fallback > 0) {
            fallback--;
            return;
        }
        fallback = 18 + mob.m_217043_().m_188503_(12); // a beat between fallback shots
        Vec3 eye = mob.m_146892_();
        Vec3 dir = Vec3.m_82498_(pitch, yaw);
        // Reach is 32 blocks along the aimed direction, with spread included.
        Vec3 end = eye.m_82549_(dir.m_82490_(32.0));
        HitResult wall = mob.m_9236_()
                .m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mob));
        // The line is cut at the first block hit, so nobody behind a wall is struck.
        if (wall.m_6662_() != HitResult.Type.MISS) end = wall.m_82450_();
        EntityHitResult who = ProjectileUtil.m_37304_(mob.m_9236_(), mob, eye, end,
                new AABB(eye, end).m_82400_(1.0),
                e -> e != mob && e.m_6087_() && !e.m_5833_());
        if (who != null) {
            // The damage is a fixed 4 at any distance.
            who.m_82443_().m_6469_(mob.m_269291_().m_269333_(mob), 4);
        }
        // Sound and smoke play on every fallback shot, hit or miss; particles only on a server
        // level.
        mob.m_9236_().m_6263_(null, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(),
                VRegistry.TURRET_FIRE.get(), SoundSource.NEUTRAL, 2.0F, 0.95F + mob.m_217043_().m_188501_() * 0.1F);
        if (mob.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123762_,
                    eye.f_82479_ + dir.f_82479_, eye.f_82480_ + dir.f_82480_ - 0.1,
                    eye.f_82481_ + dir.f_82481_, 3, 0.05, 0.05, 0.05, 0.01);
        }
    }

    static boolean isPlayer(Entity e) {
        return e instanceof Player;
    }
}
