/*
 * Reaches another mod's PlayerHealthData capability by reflection, so its values can be read and
 * changed without linking to it at compile time. init runs its lookup once: it loads the Limb
 * class, six fixed per-limb accessors and the capability field, and caches them in static fields.
 * Every public method calls init first and does nothing, or returns its default, when that lookup
 * failed. Other getters and setters are found by name when first asked for and cached in BY_NAME.
 * Reflection errors inside calls are swallowed, so callers see failure only as a default value or
 * a false result.
 */
package com.lk.thermal68.medical;

import com.lk.thermal68.Thermal68;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;

import org.jetbrains.annotations.Nullable;

/**
 * Reflective bridge to Prototype Pain's {@code PlayerHealthData} capability, so the mod is reached
 * without compile-time linking.
 */
public final class PainData {

    /**
     * Set before the lookup is tried, so a failed lookup is never retried; later calls answer from
     * whether cap was filled.
     */
    private static boolean tried;
    private static Capability<Object> cap;
    private static Method getSkin, setSkin, getBleed, setBleed, getPain, setPain;

    private PainData() {}

    @SuppressWarnings("unchecked")
    private static boolean init() {
        if (tried) return cap != null;
        tried = true;
        try {
            // Loaded first because every accessor looked up below takes a Limb argument.
            limbClass = Class.forName("net.adinvas.prototype_pain.limbs.Limb");
            Class<?> data = Class.forName("net.adinvas.prototype_pain.limbs.PlayerHealthData");
            getSkin = data.getMethod("getLimbSkinHealth", limbClass);
            setSkin = data.getMethod("setLimbSkinHealth", limbClass, float.class);
            getBleed = data.getMethod("getLimbBleedRate", limbClass);
            setBleed = data.getMethod("setLimbBleedRate", limbClass, float.class);
            getPain = data.getMethod("getLimbPain", limbClass);
            setPain = data.getMethod("setLimbPain", limbClass, float.class);
            // Read last, so cap is non-null only if all six methods above were found; init's
            // result depends on cap alone.
            cap = (Capability<Object>) Class.forName("net.adinvas.prototype_pain.PlayerHealthProvider")
                    .getField("PLAYER_HEALTH_DATA").get(null);
        } catch (Throwable t) {
            cap = null;
            Thermal68.LOGGER.warn("68 Thermal: couldn't reach Prototype Pain's limb health ({})", t.toString());
        }
        return cap != null;
    }

    /** Sutures one wound's worth onto a limb: close a slice of skin, stop a slice of bleed, add some pain. */
    public static void suture(Player p, Object limb, float share) {
        if (!init()) return;
        p.getCapability(cap).ifPresent(d -> {
            try {
                // Each value is read, shifted by share and written back without clamping; share 1
                // adds 25 skin and 10 pain and lowers bleed by 0.000675, share 0.5 gives 12.5, 5
                // and 0.0003375. A failure partway through leaves the earlier writes in place.
                setSkin.invoke(d, limb, (float) getSkin.invoke(d, limb) + 25f * share);
                setBleed.invoke(d, limb, (float) getBleed.invoke(d, limb) - 0.000675f * share);
                setPain.invoke(d, limb, (float) getPain.invoke(d, limb) + 10f * share);
            } catch (Throwable ignored) {}
        });
    }

    /** Runs {@code c} on an attached PlayerHealthData, if the mod is here. */
    public static void with(Player p, Consumer<Object> c) {
        if (init()) p.getCapability(cap).ifPresent(c::accept);
    }

    private static final Map<String, Method> BY_NAME = new ConcurrentHashMap<>();

    private static @Nullable Method method(String name, Class<?>... args) {
        // The key is the name plus the argument count, e.g. setBrainHealth with one float is
        // cached as "setBrainHealth1". Failed lookups are not stored, so they are tried again on
        // the next call.
        String key = name + args.length;
        Method m = BY_NAME.get(key);
        if (m != null) return m;
        try {
            m = Class.forName("net.adinvas.prototype_pain.limbs.PlayerHealthData").getMethod(name, args);
            BY_NAME.put(key, m);
            return m;
        } catch (Throwable t) {
            return null;
        }
    }

    /** Reads a no-limb PlayerHealthData field by getter name (e.g. {@code getBrainHealth}). */
    public static float get(Player p, String getter, float def) {
        if (!init()) return def;
        Method m = method(getter);
        if (m == null) return def;
        // The player may not carry the capability, in which case the default is returned.
        Object d = p.getCapability(cap).orElse(null);
        if (d == null) return def;
        try {
            // Cast through Number so a getter returning int or float both yield a float.
            return ((Number) m.invoke(d)).floatValue();
        } catch (Throwable t) {
            return def;
        }
    }

    /** Writes a no-limb PlayerHealthData field by setter name (e.g. {@code setBrainHealth}). */
    public static boolean set(Player p, String setter, float v) {
        if (!init()) return false;
        Method m = method(setter, float.class);
        if (m == null) return false;
        Object d = p.getCapability(cap).orElse(null);
        if (d == null) return false;
        try {
            m.invoke(d, v);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /** Prototype Pain's {@code Limb} constants, reached reflectively. */
    public static Object[] limbs() {
        // An empty array when unavailable makes callers' loops run zero times.
        return init() ? limbClass.getEnumConstants() : new Object[0];
    }

    /** Reads a per-limb PlayerHealthData value by method name. */
    public static float getLimb(Player p, String getter, Object limb, float def) {
        if (!init()) return def;
        Method m = method(getter, limbClass);
        Object d = p.getCapability(cap).orElse(null);
        if (m == null || d == null) return def;
        try {
            return ((Number) m.invoke(d, limb)).floatValue();
        } catch (Throwable t) {
            return def;
        }
    }

    /** Writes a per-limb PlayerHealthData value by method name. */
    public static boolean setLimb(Player p, String setter, Object limb, float v) {
        if (!init()) return false;
        Method m = method(setter, limbClass, float.class);
        Object d = p.getCapability(cap).orElse(null);
        if (m == null || d == null) return false;
        try {
            m.invoke(d, limb, v);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Stays null until init gets past its first lookup.
     */
    private static Class<?> limbClass;
}
