/*
 * Tunes three other mods' dweller spawning at run time. apply reads the server's WorldSettings and
 * turns it into one multiplier m, which is 0 when dwellers are off. It then writes scaled copies
 * of each mod's config defaults through reflection. onJoin vetoes newly added dwellers when they
 * are off. Scaling always starts from getDefault, so repeated apply calls never compound.
 */
package com.lk.nights68;

import com.lk.electrical68.grid.SpawnGuard;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

/**
 * Controls how often the three dweller mobs turn up, by scaling the mods' own config
 * values.
 */
public final class Dwellers {

    private static final String[] CONFIGS = {
            "de.cadentem.the_origin.config.ServerConfig",
            "de.cadentem.goatman.config.ServerConfig",
            "de.cadentem.spineclaw.config.ServerConfig"
    };

    private Dwellers() {
    }

    /** Applies the current world's dweller settings. */
    public static void apply(MinecraftServer server) {
        WorldSettings w = WorldSettings.server;
        if (w == null) return;
        double m = w.dwellers ? w.dwellerRate : 0.0;
        for (String cls : CONFIGS) {
            // A class that is absent or whose fields differ throws, and the catch skips just that
            // class.
            try {
                Class<?> c = Class.forName(cls);
                // With m = 0, 1/m would be infinite, so the int windows are left alone and only
                // the chance below drops to 0.
                if (m > 0) {
                    scaleInt(c, "CAN_SPAWN_MIN", 1.0 / m);
                    scaleInt(c, "CAN_SPAWN_MAX", 1.0 / m);
                    scaleInt(c, "CAN_SPAWN_COOLDOWN", 1.0 / m);
                }
                scaleDouble(c, "SPAWN_CHANCE_PER_TICK", m);
                if (cls.contains("the_origin")) {
                    ((ForgeConfigSpec.BooleanValue) c.getField("ALLOW_SURFACE_SPAWN").get(null)).set(w.originSurface);
                }
            } catch (Throwable ignored) {
            }
        }
    }

    private static void scaleInt(Class<?> c, String field, double k) throws Exception {
        ForgeConfigSpec.IntValue v = (ForgeConfigSpec.IntValue) c.getField(field).get(null);
        // Floors at 1: m = 4 on a default of 1 gives round(0.25) = 0, which is stored as 1.
        v.set((int) Math.max(1, Math.round(v.getDefault() * k)));
    }

    private static void scaleDouble(Class<?> c, String field, double k) throws Exception {
        ForgeConfigSpec.DoubleValue v = (ForgeConfigSpec.DoubleValue) c.getField(field).get(null);
        v.set(Math.min(1.0, v.getDefault() * k));
    }

    public static void onJoin(EntityJoinLevelEvent e) {
        if (e.loadedFromDisk() || e.getLevel().m_5776_()) return;
        WorldSettings w = WorldSettings.server;
        if (w != null && !w.dwellers && SpawnGuard.isDweller(e.getEntity())) e.setCanceled(true);
    }
}
