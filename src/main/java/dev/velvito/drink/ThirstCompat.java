/*
 * Resolves the Thirst classes, methods and player capability on first use and caches them in
 * static fields. Every public call first goes through init. When the lookup fails or an invoke
 * throws, each falls back: purity getters report MAX_PURITY, drink does nothing, and names and
 * colors come from the local tables indexed by purity clamped to 0–3.
 */
package dev.velvito.drink;

import java.lang.reflect.Method;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.fluids.FluidStack;

/**
 * Optional compat with the Thirst mod.
 *
 * Reached through reflection at runtime so it stays a soft dependency: if Thirst isn't installed,
 * or its API can't be resolved, every purity counts as fully purified and drinking does nothing here.
 */
public final class ThirstCompat {
    public static final int MAX_PURITY = 3;

    /**
     * Indexed by clamped purity, so this array and COLORS must each keep MAX_PURITY + 1 entries.
     */
    private static final String[] NAMES = {
            "Dirty", "Slightly Dirty", "Acceptable", "Purified"
    };
    private static final int[] COLORS = {
            0x6B5A2E, 0x8C9A4E, 0x5FA8E0, 0x7FD8FF
    };

    /**
     * Set before the lookup runs, so a failed lookup is never retried; a non-null cap is the
     * success marker.
     */
    private static boolean tried;
    private static Capability<Object> cap;
    private static Method drink, update, purityAt, purityOfState, purityOfFluid,
            effects, text, color;

    private ThirstCompat() {
    }

    /** Resolve the Thirst API once; says true when present and intact. */
    private static boolean init() {
        if (tried) return cap != null;
        tried = true;
        try {
            Class<?> iThirst = Class.forName("dev.ghen.thirst.foundation.common.capability.IThirst");
            Class<?> purity = Class.forName("dev.ghen.thirst.content.purity.WaterPurity");
            drink = iThirst.getMethod("drink", Player.class, int.class, int.class);
            update = iThirst.getMethod("updateThirstData", Player.class);
            purityAt = purity.getMethod("getBlockPurity", net.minecraft.world.level.Level.class,
                    net.minecraft.core.BlockPos.class);
            purityOfState = purity.getMethod("getBlockPurity", net.minecraft.world.level.block.state.BlockState.class);
            purityOfFluid = purity.getMethod("getPurity", net.minecraftforge.fluids.FluidStack.class);
            effects = purity.getMethod("givePurityEffects", Player.class, int.class);
            text = purity.getMethod("getPurityText", int.class);
            color = purity.getMethod("getPurityColor", int.class);
            Class<?> caps = Class.forName("dev.ghen.thirst.foundation.common.capability.ModCapabilities");
            // The capability is read last, so cap becomes non-null only after every method has
            // resolved.
            cap = (Capability<Object>) caps.getField("PLAYER_THIRST").get(null);
        } catch (Throwable t) {
            // Method fields resolved before the failure may stay set, but they go unused because
            // init reports false.
            cap = null; // not installed / drifted : fall back below
        }
        return cap != null;
    }

    // ---- purity sources ----

    private static int clamp(int p) {
        // Example: 5 becomes 3, and -2 becomes 0.
        return Math.max(0, Math.min(MAX_PURITY, p));
    }

    public static int purity(Level level, BlockPos pos) {
        if (!init()) return MAX_PURITY;
        try {
            return clamp((int) purityAt.invoke(null, level, pos));
        } catch (Throwable t) {
            return MAX_PURITY;
        }
    }

    public static int purity(BlockState state) {
        if (!init()) return MAX_PURITY;
        try {
            int p = (int) purityOfState.invoke(null, state);
            // A negative result from the block-state lookup counts as fully purified rather than
            // being clamped to 0.
            return p < 0 ? MAX_PURITY : clamp(p);
        } catch (Throwable t) {
            return MAX_PURITY;
        }
    }

    public static int purity(FluidStack fluid) {
        if (!init()) return MAX_PURITY;
        try {
            return clamp((int) purityOfFluid.invoke(null, fluid));
        } catch (Throwable t) {
            return MAX_PURITY;
        }
    }

    // ---- thirst API ----

    /**
     * Applies Thirst's purity effects and, if it accepts the drink, adds hydration/quench
     * to the player's thirst data. Does nothing when Thirst isn't loaded.
     */
    public static void drink(Player p, int h, int q, int purity) {
        if (!init()) return;
        try {
            // If the purity-effects call returns false, the drink stops before any hydration is
            // added.
            if (!(boolean) effects.invoke(null, p, purity)) return;
            Object handler = p.getCapability(cap).orElse(null);
            if (handler == null) return;
            drink.invoke(handler, p, h, q);
            // Called after drink on the same handler, with the same player.
            update.invoke(handler, p);
        } catch (Throwable ignored) {
        }
    }

    public static MutableComponent purityName(int purity) {
        int p = clamp(purity);
        if (init())
            try {
                Object key = text.invoke(null, p);
                // Thirst's string is used as a translation key only when it is non-empty; its
                // color comes from purityColor, which has its own fallback.
                if (key instanceof String s && !s.isEmpty())
                    return Component.m_237115_(s).m_130938_(st -> st.m_178520_(purityColor(p)));
            } catch (Throwable ignored) {
            }
        return Component.m_237113_(NAMES[p]).m_130938_(st -> st.m_178520_(COLORS[p]));
    }

    public static int purityColor(int purity) {
        int p = clamp(purity);
        if (init())
            try {
                // Masked to the low 24 bits, so any alpha bits in the returned color are dropped.
                return (int) color.invoke(null, p) & 0xFFFFFF;
            } catch (Throwable ignored) {
            }
        return COLORS[p];
    }

    /** Grey line for item hovers. */
    public static Component hint(String s) {
        return Component.m_237113_(s).m_130940_(ChatFormatting.GRAY);
    }
}
