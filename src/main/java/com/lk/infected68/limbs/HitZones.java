package com.lk.infected68.limbs;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;

import org.jetbrains.annotations.Nullable;

/**
 * Fixed per-limb hit boxes in mob-local space (relative to the mob's position and body facing),
 * used to work out which limb a hit lands on.
 */
public final class HitZones {
    private HitZones() {}

    // Local x = sideways, y = up, z = forward. Standing boxes are scaled by mob height / 1.95.
    private static final double[][] STANDING = {
        { -0.25, 1.500, -0.25,  0.25, 2.000, 0.25 }, // 0 head
        { -0.25, 0.750, -0.15,  0.25, 1.500, 0.15 }, // 1 body
        { -0.50, 0.750, -0.15, -0.25, 1.500, 0.15 }, // 2 right arm
        {  0.25, 0.750, -0.15,  0.50, 1.500, 0.15 }, // 3 left arm
        { -0.25, 0.000, -0.15,  0.00, 0.750, 0.15 }, // 4 right leg
        {  0.00, 0.000, -0.15,  0.25, 0.750, 0.15 }, // 5 left leg
    };

    // Arm boxes of an aggressive zombie, arms held out forward.
    private static final double[][] ARMS_OUT = {
        { -0.50, 1.2, 0.0, -0.25, 1.5, 0.75 },
        {  0.25, 1.2, 0.0,  0.50, 1.5, 0.75 },
    };

    public static final float PRONE_SHIFT = 1.35f;
    // Lying down; legs have no zone.
    private static final double[][] PRONE = {
        { -0.25, 0.0,   0.08,  0.25, 0.52,  0.68  }, // 0 head
        { -0.27, 0.0,  -0.65,  0.27, 0.36,  0.15  }, // 1 torso
        { -0.64, 0.0,  -0.15, -0.16, 0.44,  0.90  }, // 2 right arm
        {  0.16, 0.0,  -0.15,  0.64, 0.44,  0.90  }, // 3 left arm
        null,                                        // 4 right leg
        null,                                        // 5 left leg
    };

    public record Hit(Limb limb, double up) {}

    public static Limb locate(LivingEntity mob, DamageSource src, boolean prone) {
        return locateDetail(mob, src, prone).limb();
    }

    /** Limb hit by the damage source, plus how far up that limb's box the hit landed
     *  ({@code 0}=bottom ... {@code 1}=top). Projectiles are traced back along their motion, living
     *  attackers along their view; sources with only a position use the nearest zone. No usable
     *  source -> {@code Limb.BODY}. */
    public static Hit locateDetail(LivingEntity mob, DamageSource src, boolean prone) {
        Entity direct = src.m_7640_();
        Entity attacker = src.m_7639_();
        Vec3 origin = null, dir = null;
        // A carrier distinct from the attacker is traced along its velocity. Squared speed at or
        // below 1e-4 (speed 0.01) or NaN uses the nearest zone instead. The origin is stepped back
        // max(1.5, 1.5 × speed), so speed 3 starts 4.5 back, ahead of the mob even if the
        // projectile is already inside.
        if (direct != null && direct != attacker) {
            Vec3 v = direct.m_20184_();
            if (!(v.m_82556_() > 1e-4)) return nearest(mob, direct.m_20182_(), prone, true);
            dir = v.m_82541_(); origin = direct.m_20182_().m_82546_(dir.m_82490_(Math.max(1.5, v.m_82553_() * 1.5)));
        } else if (attacker instanceof LivingEntity le) {
            origin = le.m_146892_(); dir = le.m_20252_(1.0F);
        } else if (src.m_7270_() != null) return nearest(mob, src.m_7270_(), prone, true);
        // This is reached with no moving carrier, no living attacker and no position: body at
        // mid-height.
        if (origin == null) return new Hit(Limb.BODY, 0.5);
        Hit h = trace(mob, origin, dir, prone);
        if (h != null) return h;
        // Missed: use the point on the ray closest to the body centre and take the nearest zone.
        Vec3 c = mob.m_20182_().m_82520_(0, mob.m_20206_() * 0.5, 0);
        // Projection of the body centre onto the ray. Clamping to 0 keeps the point from falling
        // behind the origin.
        double t = c.m_82546_(origin).m_82526_(dir);
        return nearest(mob, origin.m_82549_(dir.m_82490_(Math.max(0, t))), prone, true);
    }

    /** Which limb a ray enters, which face of its box, and u,v on that face (each clamped to 0.05..0.95). */
    public record Surface(Limb limb, int face, float u, float v) {}

    /** Surface of mob struck by SOURCE: a living non-projectile source along its view from its eyes,
     *  anything else traced back along its motion. {@code skip} bits mark limbs to ignore.
     *  Null = source not moving or no box hit. */
    @Nullable
    public static Surface surfaceFrom(LivingEntity mob, Entity source, boolean prone, int skip) {
        Vec3 origin, dir;
        if (source instanceof LivingEntity le && !(source instanceof Projectile)) {
            origin = le.m_146892_();
            dir = le.m_20252_(1.0F);
        } else {
            Vec3 v = source.m_20184_();
            if (v.m_82556_() < 1.0E-4) return null;
            dir = v.m_82541_();
            origin = source.m_20182_().m_82546_(dir.m_82490_(Math.max(1.5, v.m_82553_() * 1.5)));
        }
        return surface(mob, origin, dir, prone, skip);
    }

    /** Surface hit by a world-space ray, skipping the limbs whose bits are set in {@code skip}. */
    @Nullable
    public static Surface surface(LivingEntity mob, Vec3 origin, Vec3 dir, boolean prone, int skip) {
        double[] o = local(mob, origin, true), d = local(mob, dir, false);
        double s = scale(mob, prone);
        var b = boxes(mob, prone);
        double best = Double.MAX_VALUE; int hit = -1;
        for (int i = 0; i < b.length; i++) {
            // Bits match Limb.bit(): skip = 3 ignores HEAD and BODY.
            if (b[i] == null || (skip & 1 << i) != 0) continue;
            double t = slab(o, d, b[i], s);
            // slab returns -1 on a miss, so t >= 0 keeps hits only. On equal distance the lower
            // index wins.
            if (t >= 0 && t < best) { best = t; hit = i; }
        }
        if (hit < 0) return null;
        Limb limb = Limb.ALL[hit];
        double[] lo = { b[hit][0] * s, b[hit][1] * s, b[hit][2] * s };
        double[] hi = { b[hit][3] * s, b[hit][4] * s, b[hit][5] * s };
        double[] p = { o[0] + d[0] * best, o[1] + d[1] * best, o[2] + d[2] * best };
        // Box side closest to the entry point.
        int axis = 0; boolean high = false; double near = Double.MAX_VALUE;
        for (int a = 0; a < 3; a++) {
            double dl = Math.abs(p[a] - lo[a]), dh = Math.abs(p[a] - hi[a]);
            if (dl < near) { near = dl; axis = a; high = false; }
            if (dh < near) { near = dh; axis = a; high = true; }
        }
        // Limbs lying along local z: prone limbs other than the head, and an aggressive zombie's arms.
        boolean lying = prone ? limb != Limb.HEAD : mob instanceof Zombie z && (z.m_5912_() && limb.isArm());
        double w = hi[0] - lo[0], h = hi[1] - lo[1], len = hi[2] - lo[2];
        double u, v; int face;
        if (!lying) {
            // For upright limbs v is 0 at the top and 1 at the bottom.
            v = (hi[1] - p[1]) / h;
            if (axis == 1) {
                // Faces are 0 = +z, 1 = -z, 2 = -x, 3 = +x. Entry through the top or bottom takes
                // the dominant horizontal direction of travel.
                if (Math.abs(d[2]) >= Math.abs(d[0])) face = d[2] < 0 ? 0 : 1;
                else face = d[0] < 0 ? 3 : 2;
            } else if (axis == 2) face = high ? 0 : 1;
            else face = high ? 3 : 2;
            u = switch (face) {
                case 0 -> (p[0] - lo[0]) / w;
                case 1 -> (hi[0] - p[0]) / w;
                case 2 -> (p[2] - lo[2]) / len;
                default -> (hi[2] - p[2]) / len;
            };
        } else {
            // Lying limbs run along z: arms measure v from their low-z end, the others from the
            // high-z end.
            v = limb.isArm() ? (p[2] - lo[2]) / len : (hi[2] - p[2]) / len;
            // Entry through an end cap: an upward-moving ray gets face 0.
            if (axis == 2) face = d[1] > 0 ? 0 : 1;
            else if (axis == 1) face = high ? 1 : 0;
            else face = high ? 3 : 2;
            u = switch (face) {
                case 0 -> (p[0] - lo[0]) / w;
                case 1 -> (hi[0] - p[0]) / w;
                case 2 -> (hi[1] - p[1]) / h;
                default -> (p[1] - lo[1]) / h;
            };
        }
        // Clamping keeps u and v off the very edges and absorbs small overshoot from the entry
        // point.
        return new Surface(limb, face, (float) Math.max(0.05, Math.min(0.95, u)),
            (float) Math.max(0.05, Math.min(0.95, v)));
    }

    /** A player's entity reach attribute + 1; 4 for everything else or if the attribute can't be read. */
    public static double reach(LivingEntity le) {
        if (le instanceof Player p) {
            // An attribute value of 3.0 gives 4.0, the same as the fallback.
            try { return p.m_21133_(ForgeMod.ENTITY_REACH.get()) + 1.0; }
            catch (Throwable t) { return 4.0; }
        }
        return 4.0;
    }

    private static double[][] boxes(LivingEntity mob, boolean prone) {
        if (prone) return PRONE;
        if (mob instanceof Zombie z && z.m_5912_()) {
            // Aggressive zombie: arms held out forward.
            var b = STANDING.clone();
            b[2] = ARMS_OUT[0]; b[3] = ARMS_OUT[1];
            return b;
        }
        return STANDING;
    }

    private static double scale(LivingEntity mob, boolean prone) {
        // Height 1.95 gives scale 1.0. Prone boxes always use 1.0.
        return prone ? 1.0 : mob.m_20206_() / 1.95;
    }

    /** World point (or direction) into mob-local (x sideways, y up, z forward) by its body facing. */
    private static double[] local(LivingEntity mob, Vec3 p, boolean point) {
        double yaw = Math.toRadians(mob.f_20883_);
        // Forward (-sin, cos) and sideways (cos, sin) are unit and orthogonal. At yaw 0 forward is
        // +z and sideways is +x. centre() applies the inverse.
        double fx = -Math.sin(yaw), fz = Math.cos(yaw), lx = Math.cos(yaw), lz = Math.sin(yaw);
        // Directions are rotated only, not offset by the mob position.
        double dx = p.f_82479_ - (point ? mob.m_20185_() : 0), dy = p.f_82480_ - (point ? mob.m_20186_() : 0),
            dz = p.f_82481_ - (point ? mob.m_20189_() : 0);
        return new double[] { dx * lx + dz * lz, dy, dx * fx + dz * fz };
    }

    /** First box the ray enters, with how far up that box (0 bottom .. 1 top) it entered. */
    private static Hit trace(LivingEntity mob, Vec3 origin, Vec3 dir, boolean prone) {
        double[] o = local(mob, origin, true), d = local(mob, dir, false);
        double s = scale(mob, prone);
        var b = boxes(mob, prone);
        double best = Double.MAX_VALUE; int hit = -1;
        for (int i = 0; i < b.length; i++) {
            if (b[i] == null) continue;
            double t = slab(o, d, b[i], s);
            if (t >= 0 && t < best) { best = t; hit = i; }
        }
        if (hit < 0) return null;
        return new Hit(Limb.ALL[hit], up(b[hit], s, o[1] + d[1] * best));
    }

    /** Local height -> 0..1 up the box. */
    private static double up(double[] box, double s, double y) {
        double lo = box[1] * s, hi = box[4] * s;
        // Guards against division by zero on a flat box.
        return hi > lo ? Math.max(0, Math.min(1, (y - lo) / (hi - lo))) : 0.5;
    }

    /** Ray/box slab test in mob-local space. -1 = miss; else entry distance along the ray. */
    private static double slab(double[] o, double[] d, double[] box, double s) {
        // ±1e9 stands in for unbounded entry and exit.
        double tmin = -1e9, tmax = 1e9;
        for (int a = 0; a < 3; a++) {
            double lo = box[a] * s, hi = box[a + 3] * s;
            // A ray parallel to this slab misses unless its origin lies between the faces.
            if (Math.abs(d[a]) < 1e-9) { if (o[a] < lo || o[a] > hi) return -1; }
            else {
                double t1 = (lo - o[a]) / d[a], t2 = (hi - o[a]) / d[a];
                if (t1 > t2) { double x = t1; t1 = t2; t2 = x; }
                tmin = Math.max(tmin, t1); tmax = Math.min(tmax, t2);
                if (tmin > tmax) return -1;
            }
        }
        // tmax < 0 means the box is wholly behind the origin. An origin inside the box gives 0.
        return tmax < 0 ? -1 : Math.max(0, tmin);
    }

    /** Closest limb by box centre (for non-directional damage sources). */
    public static Limb nearest(LivingEntity mob, Vec3 p, boolean prone) {
        return nearest(mob, p, prone, false).limb();
    }

    private static Hit nearest(LivingEntity mob, Vec3 p, boolean prone, boolean detail) {
        double[] q = local(mob, p, true);
        double s = scale(mob, prone);
        var b = boxes(mob, prone);
        // BODY is kept only if every row were null, which no table has.
        double best = Double.MAX_VALUE; int hit = Limb.BODY.ordinal();
        for (int i = 0; i < b.length; i++) {
            if (b[i] == null) continue;
            double cx = (b[i][0] + b[i][3]) * 0.5 * s, cy = (b[i][1] + b[i][4]) * 0.5 * s, cz = (b[i][2] + b[i][5]) * 0.5 * s;
            double dd = (q[0] - cx) * (q[0] - cx) + (q[1] - cy) * (q[1] - cy) + (q[2] - cz) * (q[2] - cz);
            if (dd < best) { best = dd; hit = i; }
        }
        return new Hit(Limb.ALL[hit], b[hit] == null ? 0.5 : up(b[hit], s, q[1]));
    }

    /** World position of a limb zone's centre (standing box if the zone is missing in this pose). */
    public static Vec3 centre(LivingEntity mob, Limb limb, boolean prone) {
        var b = boxes(mob, prone);
        double[] box = b[limb.ordinal()];
        // The fallback still uses the prone scale 1.0. The right leg centre is then local (-0.125,
        // 0.375, 0).
        if (box == null) box = STANDING[limb.ordinal()];
        double s = scale(mob, prone);
        double x = (box[0] + box[3]) * 0.5 * s, y = (box[1] + box[4]) * 0.5 * s, z = (box[2] + box[5]) * 0.5 * s;
        double yaw = Math.toRadians(mob.f_20883_);
        double fx = -Math.sin(yaw), fz = Math.cos(yaw), lx = Math.cos(yaw), lz = Math.sin(yaw);
        return new Vec3(mob.m_20185_() + x * lx + z * fx, mob.m_20186_() + y, mob.m_20189_() + x * lz + z * fz);
    }

}
