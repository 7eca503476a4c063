package com.lk.electrical68.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Which radios are on the air, keyed by dimension and position. Block entities report themselves
 * here; an entry that isn't re-reported within {@link #STALE_MS} is ignored, so anything that missed
 * a removal heals on its own within a few seconds.
 */
public final class Radios {

    /** Ignore an entry this long without a fresh report. */
    private static final long STALE_MS = 3000;

    /**
     * seen is the wall-clock millis of the last report; every report replaces the record.
     */
    public record Radio(String dim, BlockPos pos, int canal, long seen) {
        public Vec3 centre() { return Vec3.m_82512_(pos); }
    }

    /**
     * A ConcurrentHashMap can be iterated while entries are put or removed.
     */
    private static final Map<String, Radio> ON = new ConcurrentHashMap<>();

    private Radios() {}

    /**
     * The dimension id plus the packed position gives one entry per block per dimension.
     */
    private static String key(String dim, BlockPos pos) { return dim + "|" + pos.m_121878_(); }

    public static String dim(Level level) { return level.m_46472_().m_135782_().toString(); }

    /**
     * A block entity's report: {@code powered == false} takes it off the map.
     */
    public static void report(Level level, BlockPos pos, int canal, boolean powered) {
        String k = key(dim(level), pos);
        // immutable() stops a caller's mutable BlockPos from moving the stored entry later.
        if (powered) ON.put(k, new Radio(dim(level), pos.m_7949_(), canal, System.currentTimeMillis()));
        else ON.remove(k);
    }

    public static void remove(Level level, BlockPos pos) { ON.remove(key(dim(level), pos)); }

    public static void clear() { ON.clear(); }

    /** Every live radio carrying on {@code canal} (or anything tuned, with {@code canal < 0}) in a dimension. */
    public static List<Radio> on(String dim, int canal) {
        long now = System.currentTimeMillis();
        List<Radio> out = new ArrayList<>();
        for (Radio r : ON.values()) {
            // Stale entries are skipped, not removed; a later report or remove clears them.
            if (now - r.seen() > STALE_MS) continue;
            if (!r.dim().equals(dim)) continue;
            // A negative canal matches every canal.
            if (canal >= 0 && r.canal() != canal) continue;
            out.add(r);
        }
        return out;
    }

    /** The nearest live radio within {@code reach} blocks of a point - what lets a player speak on the air. */
    @Nullable
    public static Radio near(String dim, Vec3 at, double reach) {
        Radio best = null;
        // Comparing squared distances, each closer hit narrows the bound, so the nearest wins and
        // ties keep the first seen.
        double bd = reach * reach;
        for (Radio r : on(dim, -1)) {
            double d = r.centre().m_82557_(at);
            if (d <= bd) { bd = d; best = r; }
        }
        return best;
    }
}
