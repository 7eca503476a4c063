package com.lk.thermal68.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/**
 * Makes the world go quiet when you die: from the moment of death the game audio muffles, dips in
 * pitch and fades to silence over {@link #SECONDS}. The values here are multipliers read by the
 * sound engine.
 */
public final class DeathAudio {
    /** Length (seconds) of the fade to a silent world. */
    public static final float SECONDS = 5.0f;

    /**
     * Holds wall-clock milliseconds, so the fade runs on real time rather than game ticks.
     */
    private static long diedAt = 0; // 0 = alive

    private DeathAudio() {
    }

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(DeathAudio::tick);
        // A respawn must snap the world clean — not inherit a half-finished fade.
        MinecraftForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.Clone e) -> diedAt = 0);
    }

    /** Starts the fade clock when the local player is dead, clears it while alive. */
    private static void tick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        boolean dead = p != null && (p.m_21224_() || p.m_21223_() <= 0f);
        if (dead) {
            // Only the first dead tick stamps the time; later ticks keep it so that progress keeps
            // growing.
            if (diedAt == 0) diedAt = System.currentTimeMillis();
        } else {
            diedAt = 0; // respawned/alive — the world is clean again
        }
    }

    /** 0 → 1 across the fade. */
    private static float progress() {
        if (diedAt == 0) return 0f; // still alive → no fade
        // Clamped at 1. For example, 2.5 s after death gives 0.5.
        return Math.min(1f, (System.currentTimeMillis() - diedAt) / (SECONDS * 1000f));
    }

    /** Master volume multiplier, quadratic: 1 = clear, 0 = silent. */
    public static float volume() {
        float t = progress();
        if (t <= 0f) return 1f;
        // At t = 0.5 the volume is 0.25.
        return (1f - t) * (1f - t);
    }

    /** Cutoff multiplier for the low-pass — darkens the sound smoothly from full highs to a deep muffle. */
    public static float highs() {
        float t = progress();
        if (t <= 0f) return 1f;
        // At t = 0.5 the cutoff is 0.55.
        return 1f - 0.9f * t; // 1 → 0.1, linear
    }

    /** Pitch dip during the fade (1 = normal). */
    public static float pitch() {
        float t = progress();
        if (t <= 0f) return 1f;
        // At t = 0.5 this gives 1 − 0.5 × 0.75 = 0.625, and it reaches 0.5 at t = 1.
        return 1f - 0.5f * (t * (2f - t)); // quadratic ease: drops into it then settles
    }
}
