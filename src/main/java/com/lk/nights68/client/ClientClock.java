package com.lk.nights68.client;

import com.lk.nights68.Sky;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;

/**
 * Client side of the overworld clock: holds the day-time at a fixed time of day when
 * {@link Sky#permaTime} is set, and otherwise advances it by {@code clockRate - 1} extra ticks per tick
 * while the daylight cycle runs.
 */
public final class ClientClock {
    private ClientClock() {}

    /**
     * Fractional day-time ticks owed by the extra advance, carried across ticks so a rate like {@code 1.3}
     * adds on average {@code 0.3} per tick instead of rounding to 0.
     */
    private static double acc;

    public static void tick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel l = mc.f_91073_;
        // Only the overworld clock is driven, and nothing changes while the game is paused.
        if (l == null || mc.m_91104_() || l.m_46472_() != Level.f_46428_) return;

        long now = l.m_46468_();
        long perma = Sky.permaTime(l);
        if (perma >= 0) {
            // Keep the current day, pinned to the fixed time of day.
            long held = Math.floorDiv(now, 24000) * 24000 + perma;
            if (now != held) l.m_104746_(held);
            return;
        }
        
        if (!l.m_46469_().m_46207_(GameRules.f_46140_)) return;

        // Vanilla's own tick supplies the 1. A rate below 1 builds negative steps that hold it
        // back.
        acc += Sky.clockRate(l, now) - 1.0;
        // The cast truncates toward zero, so the remainder stays in acc with the same sign.
        long step = (long) acc;
        acc -= step;
        if (step != 0) {
            l.m_104746_(now + step);
        }
    }
}
