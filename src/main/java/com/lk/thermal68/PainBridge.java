package com.lk.thermal68;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;

import org.jetbrains.annotations.Nullable;

/**
 * Thin bridge to prototype_pain's PlayerHealthData capability. Everything
 * is soft: if the mod isn't loaded (or anything else goes wrong), every
 * accessor no-ops or returns its default.
 */
public final class PainBridge {

    private PainBridge() {}

    /**
     * Set once the capability lookup has been tried; a failed lookup sets broken, and the lookup
     * is never retried for the rest of the session.
     */
    private static boolean tried, broken;
    private static Capability<Object> cap;
    /**
     * Keys are bare method names shared by getF and setF, so each name keeps the Method from the
     * first class that resolved it.
     */
    private static final Map<String, Method> METHODS = new HashMap<>();

    /** The PlayerHealthData carried by this player, or null if the mod
     *  isn't installed, the capability is missing, or anything throws. */
    @Nullable
    private static Object data(Player player) {
        if (!tried) {
            tried = true;
            try {
                cap = (Capability<Object>) Class
                        .forName("net.adinvas.prototype_pain.PlayerHealthProvider")
                        .getField("PLAYER_HEALTH_DATA").get(null);
            } catch (Throwable t) {
                broken = true;
            }
        }
        if (broken || cap == null || player == null) return null;
        try {
            // Any throw while reading the capability reads as "no data", the same as a missing
            // mod.
            return player.getCapability(cap).resolve().orElse(null);
        } catch (Throwable t) {
            return null;
        }
    }

    private static float getF(Object data, String name, float def) {
        try {
            Method method = METHODS.get(name);
            if (method == null) {
                method = data.getClass().getMethod(name);
                METHODS.put(name, method);
            }
            Object v = method.invoke(data);
            // A result that isn't a Number yields the default, just like a missing method.
            return v instanceof Number n ? n.floatValue() : def;
        } catch (Throwable t) {
            return def;
        }
    }

    private static void setF(Object data, String name, float value) {
        try {
            Method method = METHODS.get(name);
            if (method == null) {
                method = data.getClass().getMethod(name, float.class);
                METHODS.put(name, method);
            }
            method.invoke(data, value);
        } catch (Throwable ignored) {
        }
    }

    public static boolean present(Player p) {
        return data(p) != null;
    }

    /** Lowers prototype_pain's oxygen by `amount`, never below zero. */
    public static void loseOxygen(Player p, float amount) {
        Object d = data(p);
        if (d == null || amount <= 0.0f) return;
        // If the getters can't be read, oxygen is taken as 100 and the replenish amount as 0.
        float ox = getF(d, "getOxygen", 100f), back = getF(d, "getOXYGEN_REPLENISH", 0f);
        // Also subtract the replenish amount so the mod's own refill doesn't
        // cancel out the loss.
        setF(d, "setOxygen", Math.max(0f, ox - amount - back));
    }

    /** Raw BPM from prototype_pain, or -1 if the mod's data is absent. */
    public static float bpm(Player p) {
        Object d = data(p);
        // Returns -1 only when the data is absent; an unreadable reading gives 70, so callers can
        // tell the two apart.
        return d == null ? -1f : getF(d, "getBPM", 70f);
    }

    /** Net opioid level, read-only. Returns 0 if unreadable. */
    public static float netOpioids(Player p) {
        Object d = data(p);
        return d == null ? 0f : getF(d, "getNetOpiodids", 0f);
    }

    public static float pendingOpioids(Player p) {
        Object d = data(p);
        return d == null ? 0f : getF(d, "getPendingOpioids", 0f);
    }
}
