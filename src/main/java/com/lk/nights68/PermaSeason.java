/*
 * Holds Serene Seasons at the middle of a chosen sub-season by writing its cycle tick counter
 * through reflection on each server tick. The reflected handles are looked up once and cached in
 * static fields; if the lookup fails, the feature stays off for the rest of the session.
 * WorldSettings.server.permaSeason picks the sub-season from 1 to 12, and any other value disables
 * the feature and resets the sync memory.
 */
package com.lk.nights68;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public final class PermaSeason {
    /**
     * Set after the first lookup attempt, whether it worked or not, so a missing Serene Seasons is
     * probed and logged once.
     */
    private static boolean tried;
    private static Method getData;
    private static Method send;
    private static Field cycleTicks;
    private static Object zero;
    private static Method subDuration;
    /**
     * Target last sent to clients; -1 means none, which forces a sync as soon as a season is
     * pinned again.
     */
    private static int lastSent = -1;

    private PermaSeason() {
    }

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(PermaSeason::tick);
    }

    private static boolean init() {
        if (tried) return getData != null;
        tried = true;
        try {
            Class<?> handler = Class.forName("sereneseasons.season.SeasonHandler");
            getData = handler.getMethod("getSeasonSavedData", Level.class);
            send = handler.getMethod("sendSeasonUpdate", Level.class);
            Class<?> time = Class.forName("sereneseasons.season.SeasonTime");
            zero = time.getField("ZERO").get(null);
            subDuration = time.getMethod("getSubSeasonDuration");
            cycleTicks = Class.forName("sereneseasons.season.SeasonSavedData").getField("seasonCycleTicks");
        } catch (Throwable t) {
            getData = null;
            Nights68.LOGGER.warn("68 Nights: couldn't reach Serene Seasons, perma season is off ({})", t.toString());
        }
        return getData != null;
    }

    private static void tick(TickEvent.ServerTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        WorldSettings w = WorldSettings.server;
        if (w == null || w.permaSeason <= 0 || w.permaSeason > 12) {
            lastSent = -1;
            return;
        }
        if (!init()) return;
        MinecraftServer server = e.getServer();
        try {
            int sub = (int) subDuration.invoke(zero);
            // Midpoint of sub-season permaSeason: with a 1000-tick sub-season and permaSeason 4,
            // the target is 1000 * 3 + 500 = 3500.
            int target = sub * (w.permaSeason - 1) + sub / 2;
            for (ServerLevel level : server.m_129785_()) {
                Object data = getData.invoke(null, level);
                if (data == null) continue;
                if (cycleTicks.getInt(data) == target) continue;
                // A gap of more than 40 ticks counts as a real jump worth an immediate sync;
                // smaller drift is corrected quietly and picked up by the periodic sync.
                boolean jump = Math.abs(cycleTicks.getInt(data) - target) > 40;
                cycleTicks.setInt(data, target);
                ((SavedData) data).m_77762_();
                // Sync clients on a real jump, a new target, or every 100 ticks
                if (jump || lastSent != target || server.m_129921_() % 100 == 0) {
                    send.invoke(null, level);
                }
            }
            // Recorded only after all levels are handled, so a new target syncs every level before
            // lastSent catches up; an exception inside the loop leaves lastSent unchanged.
            lastSent = target;
        } catch (Throwable ignored) {
        }
    }
}
