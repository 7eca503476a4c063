package com.lk.infected68.client;

import com.lk.infected68.limbs.Limb;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side shot jolts: each limb keeps a start time, power and direction, and renders a short
 * snap-in followed by a decaying swing-back.
 */
public final class Jolts {
    /** Jolt lifetime in ticks. */
    public static final float LIFE = 14.0F;

    private Jolts() {}

    /**
     * With no world loaded the clock reads 0.
     */
    private static float now(final float partial) {
        final Minecraft mc = Minecraft.m_91087_();
        return mc.f_91073_ == null ? 0.0F : (float) mc.f_91073_.m_46467_() + partial;
    }

    /**
     * This overwrites any running jolt on the same limb. Amp is clamped, so 0.05 becomes 0.2 and 3
     * becomes 1. dir is stored as given.
     */
    public static void start(final ClientLimbs.State state, final Limb limb, final float amp, final int dir) {
        final int i = limb.ordinal();
        state.joltStart[i] = now(Minecraft.m_91087_().m_91296_());
        state.joltPower[i] = Mth.m_14036_(amp, 0.2F, 1.0F);
        state.joltDir[i] = dir;
    }

    /** True while the jolt is alive. Clears stamps that have expired or lie more than two ticks
     *  ahead of the local clock. */
    public static boolean active(@Nullable final ClientLimbs.State state, final Limb limb, final float partial) {
        if (state == null) return false;
        final float s = state.joltStart[limb.ordinal()];
        // A negative stamp means no jolt; -1 is the cleared value.
        if (s < 0.0F) return false;
        final float t = now(partial) - s;
        // The future bound clears stamps the clock has moved back past. Expired and future stamps
        // both reset to -1.
        if (t > LIFE || t < -2.0F) {
            state.joltStart[limb.ordinal()] = -1.0F;
            return false;
        }
        return true;
    }

    /** Envelope × power: a 1.5-tick linear rise, then a damped cosine. */
    public static float env(final ClientLimbs.State state, final Limb limb, final float partial) {
        if (!active(state, limb, partial)) return 0.0F;
        // Stamps up to two ticks ahead clamp to t = 0, so the envelope starts at 0.
        final float t = Math.max(0.0F, now(partial) - state.joltStart[limb.ordinal()]);
        // Both branches equal 1 at t = 1.5. At t = 5.5 the value is about -0.26, a swing back past
        // rest.
        final float e = t < 1.5F ? t / 1.5F : (float) Math.exp(-(t - 1.5F) / 3.0F) * Mth.m_14089_((t - 1.5F) * 0.8F);
        return e * state.joltPower[limb.ordinal()];
    }

    public static int dir(final ClientLimbs.State state, final Limb limb) {
        return state.joltDir[limb.ordinal()];
    }

    /**
     * The jolt's current rotation offset {dx, dy, dz} for a limb, by limb and shot direction, or
     * null when there is none. The body never jolts.
     */
    @Nullable
    public static float[] part(@Nullable final ClientLimbs.State state, final Limb limb, final float partial) {
        if (state == null || limb == Limb.BODY) return null;
        final float a = env(state, limb, partial);
        // Zero means inactive or exactly at the stamp, and callers get null either way.
        if (a == 0.0F) return null;
        final int d = dir(state, limb);
        // Directions 0, 1 and 2 have their own rows, and any other value takes the default row.
        // Arm rows mirror the z sign by side. The outer default covers the legs.
        return switch (limb) {
            case HEAD -> switch (d) {
                case 0 -> new float[]{-0.85F * a, 0.0F, 0.0F};
                case 1 -> new float[]{0.65F * a, 0.0F, 0.0F};
                case 2 -> new float[]{-0.20F * a, -0.45F * a, -0.30F * a};
                default -> new float[]{-0.20F * a, 0.45F * a, 0.30F * a};
            };
            case RIGHT_ARM, LEFT_ARM -> switch (d) {
                case 0 -> new float[]{1.0F * a, 0.0F, (limb == Limb.RIGHT_ARM ? 0.3F : -0.3F) * a};
                case 1 -> new float[]{-0.85F * a, 0.0F, 0.0F};
                case 2 -> new float[]{0.3F * a, 0.0F, -0.5F * a};
                default -> new float[]{0.3F * a, 0.0F, 0.5F * a};
            };
            default -> switch (d) {
                case 0 -> new float[]{0.65F * a, 0.0F, 0.0F};
                case 1 -> new float[]{-0.55F * a, 0.0F, 0.0F};
                case 2 -> new float[]{0.1F * a, 0.0F, -0.28F * a};
                default -> new float[]{0.1F * a, 0.0F, 0.28F * a};
            };
        };
    }
}
