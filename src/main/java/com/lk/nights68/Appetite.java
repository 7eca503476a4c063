/*
 * Scales the food exhaustion and an optional thirst mod's exhaustion of server players by the
 * world's hunger and thirst rates. On each player tick it compares the current value with the one
 * stored in LAST and adds (rate − 1) times the growth, so a rate of 1.5 makes each rise half again
 * as large. Thirst is reached by reflection, resolved once; when it cannot be found, thirst reads
 * return NaN and thirst is left alone. LAST entries are dropped on logout and on player clone, so
 * a new baseline is taken.
 */
package com.lk.nights68;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.ToDoubleFunction;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.food.FoodData;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

public final class Appetite {
    /**
     * Per player: [0] is the last food exhaustion seen, [1] the last thirst exhaustion, or NaN
     * when unknown.
     */
    private static final Map<UUID, float[]> LAST = new HashMap<>();
    /**
     * Set on the first lookup so a failed reflection is not retried.
     */
    private static boolean thirstTried;
    private static Capability<Object> thirstCap;
    private static Method getEx, setEx;

    /** Extra thirst rate multiplier on top of the world setting. */
    public static ToDoubleFunction<ServerPlayer> thirstBoost = p -> 1.0;

    private Appetite() {}

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(Appetite::tick);
        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent e) -> LAST.remove(e.getEntity().m_20148_()));
        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.Clone e) -> LAST.remove(e.getEntity().m_20148_()));
    }

    private static void tick(TickEvent.PlayerTickEvent e) {
        if (!(e.player instanceof ServerPlayer p) || p.m_7500_() || p.m_5833_()) return;
        WorldSettings w = WorldSettings.server;
        if (w == null) return;
        float hunger = w.hungerRate;
        float thirst = w.thirstRate * (float) thirstBoost.applyAsDouble(p);
        float[] last = LAST.get(p.m_20148_());
        // At rate 1 nothing is scaled, and the entry is dropped so a fresh baseline is taken if
        // the rates later change.
        if (hunger == 1.0f && thirst == 1.0f) {
            if (last != null) LAST.remove(p.m_20148_());
            return;
        }
        FoodData food = p.m_36324_();
        float now = food.m_150380_();
        // The first tick only records a baseline; scaling starts on the next tick.
        if (last == null) { LAST.put(p.m_20148_(), new float[]{ now, thirstEx(p) }); return; }
        float d = now - last[0];
        if (d < -1e-4f) d += 4.0f; // exhaustion passed 4 and was spent, so it wrapped around
        // Tiny deltas and jumps of 40 or more are ignored. Example: d = 0.2 with hunger 1.5 gives
        // want = now + 0.1, and that difference is passed to m_38703_.
        if (d > 1e-4f && d < 40 && hunger != 1.0f) {
            float want = Math.max(0, Math.min(40, now + d * (hunger - 1.0f)));
            food.m_38703_(want - now);
            // Re-read so the stored baseline includes the amount just added, which would otherwise
            // count as growth on the next tick.
            now = food.m_150380_();
        }
        last[0] = now;
        // Food scaling runs in both tick phases, but thirst is adjusted only at END.
        if (e.phase == TickEvent.Phase.END) {
            float t = thirstEx(p);
            if (Float.isNaN(t)) return;
            float dt = Float.isNaN(last[1]) ? 0 : t - last[1];
            if (dt < -1e-4f) dt += 4.0f;
            // k is thirst relative to hunger: both at 1.25 give k = 1 and thirst is untouched,
            // while thirst 2.0 with hunger 1.0 doubles each rise. Hunger is floored at 0.05 so the
            // division never hits zero.
            float k = thirst / Math.max(0.05f, hunger);
            if (dt > 1e-4f && dt < 40 && Math.abs(k - 1) > 0.001f) {
                t = Math.max(0, t + dt * (k - 1));
                setThirstEx(p, t);
            }
            last[1] = t;
        }
    }

    /**
     * Looks up the capability and its two accessors once, then reports whether the capability was
     * found.
     */
    private static boolean thirstInit() {
        if (thirstTried) return thirstCap != null;
        thirstTried = true;
        try {
            thirstCap = (Capability<Object>) Class.forName("dev.ghen.thirst.foundation.common.capability.ModCapabilities").getField("PLAYER_THIRST").get(null);
            Class<?> it = Class.forName("dev.ghen.thirst.foundation.common.capability.IThirst");
            getEx = it.getMethod("getExhaustion");
            setEx = it.getMethod("setExhaustion", float.class);
        } catch (Throwable t) { thirstCap = null; }
        return thirstCap != null;
    }

    /** Adds thirst exhaustion on the 0..40 scale, capped at 40. */
    public static void addThirst(ServerPlayer p, float exhaustion) {
        float t = thirstEx(p);
        // Does nothing when thirst is unavailable (NaN) or the amount is not positive.
        if (!Float.isNaN(t) && exhaustion > 0) {
            setThirstEx(p, Math.min(40f, t + exhaustion));
        }
    }

    private static float thirstEx(ServerPlayer p) {
        if (!thirstInit()) return Float.NaN;
        Object data = p.getCapability(thirstCap).orElse(null);
        if (data == null) return Float.NaN;
        try { return (float) getEx.invoke(data); } catch (Throwable t) { return Float.NaN; }
    }

    private static void setThirstEx(ServerPlayer p, float v) {
        Object data = p.getCapability(thirstCap).orElse(null);
        if (data == null) return;
        try { setEx.invoke(data, v); } catch (Throwable ignored) {}
    }
}
