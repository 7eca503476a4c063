package com.lk.thermal68;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Live registry of placed regulators per level — lets the temperature
 * system ask "is this position inside a running regulator's area?" without
 * scanning blocks. Weak levels so worlds unload cleanly.
 */
public final class Regulators {
    private Regulators() {}

    /**
     * The inner sets are weak too, so a block entity that is dropped elsewhere leaves its set even
     * if remove() is never called.
     */
    private static final Map<Level, Set<ThermalRegulatorBlockEntity>> BY_LEVEL = new WeakHashMap<>();

    public static synchronized void add(ThermalRegulatorBlockEntity be) {
        // A block entity with no level yet is ignored, and remove() ignores it the same way, so
        // add must run after the level is set.
        if (be.m_58904_() == null) return;
        BY_LEVEL.computeIfAbsent(be.m_58904_(),
                l -> Collections.newSetFromMap(new WeakHashMap<>())).add(be);
    }

    public static synchronized void remove(ThermalRegulatorBlockEntity be) {
        if (be.m_58904_() == null) return;
        Set<ThermalRegulatorBlockEntity> set = BY_LEVEL.get(be.m_58904_());
        if (set != null) set.remove(be);
    }

    /** Snapshot of all registered regulators in a level, running or not. */
    public static synchronized Set<ThermalRegulatorBlockEntity> in(Level level) {
        Set<ThermalRegulatorBlockEntity> set = BY_LEVEL.get(level);
        // Returns a copy so callers iterate outside the lock, and add or remove during their loop
        // can't break it.
        return set == null ? Set.of() : Set.copyOf(set);
    }

    /** A climate hold's effect at a point: blend the air toward `comfort` by
     * `shift` (Float.MAX_VALUE = full hold). */
    public record Hold(float comfort, float shift) {
        public boolean full() { return shift == Float.MAX_VALUE; }
    }

    /**
     * The active hold at this position, or null. The strongest shift among
     * running regulators covering the point wins; comfort comes from config.
     * The fully-regulated case is {@link #regulatedAt}.
     */
    @Nullable
    public static Hold holdAt(Level level, Vec3 at) {
        // Sentinel -1: any covering running regulator, even one with shift 0, yields a hold; only
        // none yields null.
        float best = -1f;
        for (ThermalRegulatorBlockEntity be : in(level)) {
            if (be.m_58901_() || !be.isRunning()) continue;
            if (be.area().m_82390_(at)) best = Math.max(best, be.shift());
        }
        // Comfort is read from config on every call and defaults to 36.0.
        return best < 0 ? null : new Hold(
                (float) ThermalConfig.get(ThermalConfig.REG_COMFORT, 36.0), best);
    }

    /**
     * The regulator's comfort temperature if `at` is under a full hold,
     * else null.
     */
    @Nullable
    public static Float regulatedAt(Level level, Vec3 at) {
        Hold h = holdAt(level, at);
        // Only a shift of exactly Float.MAX_VALUE counts; a large finite shift does not.
        return h != null && h.full() ? h.comfort() : null;
    }
}
