package com.lk.thermal68.client;

import com.lk.thermal68.Thermal68;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.lwjgl.openal.AL10;
import org.lwjgl.openal.AL11;
import org.lwjgl.openal.EXTEfx;

/**
 * Puts one shared OpenAL EFX low-pass filter on sound sources for hearing loss and
 * drug effects (overall gain plus high-frequency cut). Sources given their own
 * values through sprSet keep them, scaled by the same factors, on refresh.
 * Without EFX nothing is filtered.
 */
public final class HearingAudio {

    /**
     * -1 means not tried yet. 0 means EFX is unavailable and stays so until reset(). Above 0 it is
     * the filter id.
     */
    private static int filter = -1;

    /** Per source: its own {directCutoff, directGain} pair from sprSet. */
    private static final Map<Integer, float[]> SPR = new ConcurrentHashMap<>();
    /** When each source's pair was set, in System.nanoTime(). */
    private static final Map<Integer, Long> SPR_AT = new ConcurrentHashMap<>();
    /** Sources WE attached the muffle filter to, so we only detach our own. */
    private static final Map<Integer, Boolean> OURS = new ConcurrentHashMap<>();

    private HearingAudio() {}

    /**
     * High-frequency gain: hearing loss times the drug factor.
     */
    public static float highs() {
        float h = HearingClient.highs();
        try { h *= DrugAudio.hfFactor(); } catch (Throwable ignored) {}
        return h;
    }

    /** The loudness factor, from drug effects only. Hearing loss adds none. */
    public static float gain() {
        try { return DrugAudio.gainFactor(); } catch (Throwable t) { return 1f; }
    }

    // Per-thread flag, set and read by callers.
    private static final ThreadLocal<Boolean> INSIDE = ThreadLocal.withInitial(() -> false);

    public static boolean inside() { return INSIDE.get(); }
    public static void inside(boolean b) { INSIDE.set(b); }

    /**
     * Stores a source's own filter values. For 200 ms afterwards onPlay leaves
     * that source alone.
     */
    public static void sprSet(int source, float directCutoff, float directGain) {
        SPR.put(source, new float[]{directCutoff, directGain});
        SPR_AT.put(source, System.nanoTime());
        OURS.remove(source);
    }

    /** A source started playing: drop its own values and apply the shared filter. */
    public static void onPlay(int source) {
        // values were just set through sprSet: leave the source alone
        Long at = SPR_AT.get(source);
        // 200 ms is 200,000,000 ns. Inside that window the stored pair is kept as well.
        if (at != null && System.nanoTime() - at < 200_000_000L) return;
        // Once the window has passed, a new play drops the old pair, so a reused source id doesn't
        // inherit it.
        SPR.remove(source);
        SPR_AT.remove(source);
        final float h = highs(), g = gain();
        if (h >= 0.999f && g >= 0.999f) {
            // 0.999 counts as no effect. Only a filter attached here is removed, so a filter set
            // elsewhere is left on the source.
            if (OURS.remove(source) != null) detach(source); // clean a source of ours only
            return;
        }
        apply(source, g, h);
    }

    /**
     * Re-applies the current filter to a live source.
     */
    public static void refresh(int source) {
        final float h = highs(), g = gain();
        // a source with its own values keeps them, scaled by the current factors
        final float[] spr = SPR.get(source);
        // The stored cutoff is used as the high-frequency gain. Pair {0.5, 0.8} with h = 0.6 and g
        // = 1 gives gain 0.8 and high-frequency gain 0.3.
        if (spr != null) { apply(source, spr[1] * g, spr[0] * h); return; }

        if (h >= 0.999f && g >= 0.999f) { if (OURS.remove(source) != null) detach(source); return; }
        apply(source, g, h);
    }

    private static boolean ready() {
        try {
            if (filter > 0 && EXTEfx.alIsFilter(filter)) return true;
            if (filter == 0) return false;
            // Clears any earlier error, so the check below reflects only the filter creation.
            AL10.alGetError();
            final int f = EXTEfx.alGenFilters();
            EXTEfx.alFilteri(f, EXTEfx.AL_FILTER_TYPE, EXTEfx.AL_FILTER_LOWPASS);
            if (AL10.alGetError() != AL10.AL_NO_ERROR || f == 0) {
                filter = 0;
                Thermal68.LOGGER.warn("68 Thermal: no OpenAL EFX here, "
                        + "hearing loss will only turn sounds down (not muffle them)");
                return false;
            }
            filter = f;
            // A new filter id makes the old attachment record stale.
            OURS.clear();
            return true;
        } catch (Throwable t) {
            // Any throw marks EFX unavailable until reset().
            filter = 0;
            return false;
        }
    }

    private static void apply(int source, float gain, float gainHf) {
        if (!ready()) return;
        try {
            // Clamped to 0..1, the range of the EFX low-pass gain parameters.
            EXTEfx.alFilterf(filter, EXTEfx.AL_LOWPASS_GAIN, Math.max(0f, Math.min(1f, gain)));
            EXTEfx.alFilterf(filter, EXTEfx.AL_LOWPASS_GAINHF, Math.max(0f, Math.min(1f, gainHf)));
            AL11.alSourcei(source, EXTEfx.AL_DIRECT_FILTER, filter);
            OURS.put(source, true);
            AL10.alGetError(); // clear any error so it doesn't linger
        } catch (Throwable ignored) {}
    }

    private static void detach(int source) {
        try {
            AL11.alSourcei(source, EXTEfx.AL_DIRECT_FILTER, EXTEfx.AL_FILTER_NULL);
            AL10.alGetError();
        } catch (Throwable ignored) {}
    }

    // Forget the filter id and all per-source state; the filter is made again on
    // next use.
    public static void reset() {
        // Back to -1, so ready() tries to create the filter again, even after an earlier failure.
        filter = -1;
        SPR.clear();
        SPR_AT.clear();
        OURS.clear();
    }
}
