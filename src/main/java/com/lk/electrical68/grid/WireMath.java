package com.lk.electrical68.grid;

import java.util.List;

import net.minecraft.world.phys.Vec3;

/**
 * Wire sag curve and distance helpers.
 */
public final class WireMath {
    public static final int SUBDIVISIONS = 8;

    private WireMath() {}

    /**
     * Sag depends only on horizontal span, at 0.035 per block capped at 0.3. For example, 4 blocks
     * give 0.14, and from about 8.57 blocks on it stays at 0.3. Vertical drop does not change it.
     */
    public static double sag(Vec3 a, Vec3 b) {
        double horizontal = Math.sqrt((a.f_82479_ - b.f_82479_) * (a.f_82479_ - b.f_82479_) + (a.f_82481_ - b.f_82481_) * (a.f_82481_ - b.f_82481_));
        return Math.min(0.3, horizontal * 0.035);
    }

    /** One sample on the sagging curve between a and b, with the lowest dip at {@code t} == 0.5. */
    public static Vec3 point(Vec3 a, Vec3 b, double t, double sag) {
        // The dip term 4·sag·t(1−t) is 0 at both ends and equals sag at t = 0.5.
        return new Vec3(
            a.f_82479_ + (b.f_82479_ - a.f_82479_) * t,
            a.f_82480_ + (b.f_82480_ - a.f_82480_) * t - 4 * sag * t * (1 - t),
            a.f_82481_ + (b.f_82481_ - a.f_82481_) * t);
    }

    /** Closest distance between two finite segments, and the parameter on the first. */
    public static double[] segmentDistance(Vec3 r0, Vec3 r1, Vec3 s0, Vec3 s1) {
        Vec3 u = r1.m_82546_(r0), v = s1.m_82546_(s0), w = r0.m_82546_(s0);
        double a = u.m_82526_(u), b = u.m_82526_(v), c = v.m_82526_(v), d = u.m_82526_(w), e = v.m_82526_(w);
        double den = a * c - b * b, sc, tc;
        // A near-zero den means the segments are parallel or the first has no length. In that case
        // the first parameter is fixed at 0 and the second is projected.
        if (den < 1.0e-9) {
            sc = 0;
            tc = c > 1.0e-9 ? e / c : 0;
        } else {
            sc = (b * e - c * d) / den;
            tc = (a * e - b * d) / den;
        }
        sc = clamp01(sc);
        tc = clamp01(tc);
        // After clamping, each parameter is recomputed as a projection onto the other segment.
        // This way a clamped end still gives the nearest point on the other segment.
        if (c > 1.0e-9) tc = clamp01(r0.m_82549_(u.m_82490_(sc)).m_82546_(s0).m_82526_(v) / c);
        if (a > 1.0e-9) sc = clamp01(s0.m_82549_(v.m_82490_(tc)).m_82546_(r0).m_82526_(u) / a);
        Vec3 p = r0.m_82549_(u.m_82490_(sc)), q = s0.m_82549_(v.m_82490_(tc));
        return new double[] { p.m_82554_(q), sc };
    }

    private static double clamp01(double x) {
        return x < 0 ? 0 : x > 1 ? 1 : x;
    }

    /**
     * Minimum distance from the segment r0-r1 to the sagging path through
     * {@code pts}. Returns {distance, fraction along r0-r1}.
     */
    public static double[] pathDistance(Vec3 r0, Vec3 r1, List<Vec3> pts) {
        // With fewer than two points no segment is tested, and the result is {Double.MAX_VALUE,
        // 1}.
        double best = Double.MAX_VALUE, frac = 1;
        for (int i = 0; i + 1 < pts.size(); i++) {
            Vec3 a = pts.get(i), b = pts.get(i + 1);
            double sag = sag(a, b);
            Vec3 prev = a;
            // Each span is approximated by 8 straight chords. k starts at 1 because prev already
            // holds the start point.
            for (int k = 1; k <= SUBDIVISIONS; k++) {
                Vec3 next = point(a, b, k / (double) SUBDIVISIONS, sag);
                double[] r = segmentDistance(r0, r1, prev, next);
                if (r[0] < best) {
                    best = r[0];
                    frac = r[1];
                }
                prev = next;
            }
        }
        return new double[] { best, frac };
    }
}
