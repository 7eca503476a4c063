/*
 * Adjusts the time of the Level.f_46428_ dimension at the end of each server level tick. It either
 * pins the time to the time of day from Sky.permaTime or nudges it by the fractional rate from
 * Sky.clockRate. Per-level fractional remainders live in two weak maps, kept apart for the pinned
 * and free-running cases and dropped once a level is no longer referenced.
 */
package com.lk.nights68;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;

public final class NightClock {
    /**
     * Leftover fraction of (rate - 1) ticks, kept strictly between -1 and 1 after each tick.
     */
    private static final Map<ServerLevel, Double> ACC = new WeakHashMap<>();
    /**
     * Progress toward the next whole day while the time of day is pinned.
     */
    private static final Map<ServerLevel, Double> PERMA_ACC = new WeakHashMap<>();

    private NightClock() {
    }

    public static void onLevelTick(TickEvent.LevelTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        if (!(e.level instanceof ServerLevel level)) return;
        if (level.m_46472_() != Level.f_46428_) return;

        long now = level.m_46468_();
        long perma = Sky.permaTime(level);
        if (perma >= 0) {
            // Start of the current day plus the pinned time: now 50000 and perma 18000 give 48000
            // + 18000 = 66000, which can lie ahead of now.
            long held = Math.floorDiv(now, 24000L) * 24000L + perma;
            if (level.m_46469_().m_46207_(GameRules.f_46140_)) {
                // The time of day stays fixed, but whole days still pass at the clock rate
                double acc = PERMA_ACC.getOrDefault(level, 0.0) + Sky.clockRate(level, perma);
                // At most one day is added per tick, so at rate 0.75 a day passes every 24000 /
                // 0.75 = 32000 ticks.
                if (acc >= 24000.0) {
                    acc -= 24000.0;
                    held += 24000L;
                }
                PERMA_ACC.put(level, acc);
            }
            if (now != held) level.m_8615_(held);
            return;
        }

        // With game rule f_46140_ off, nothing moves and ACC keeps its last value.
        if (!level.m_46469_().m_46207_(GameRules.f_46140_)) return;

        double rate = Sky.clockRate(level, now);
        // Only the part beyond 1.0 is accumulated: rate 1.5 adds 0.5 and steps +1 every second
        // tick, while rate 0.75 adds -0.25 and steps -1 every fourth tick.
        double acc = ACC.getOrDefault(level, 0.0) + (rate - 1.0);
        long step = 0;
        while (acc >= 1.0) {
            step++;
            acc -= 1.0;
        }
        while (acc <= -1.0) {
            step--;
            acc += 1.0;
        }
        ACC.put(level, acc);
        if (step == 0) return;
        level.m_8615_(now + step);
    }
}
