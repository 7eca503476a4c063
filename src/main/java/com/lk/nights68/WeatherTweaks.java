package com.lk.nights68;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.fml.ModList;

/**
 * 68 Nights — applies the world settings to Weather2's live config fields.
 * Weather2 keeps its rates in public static fields of classes like
 * {@code weather2.config.ConfigWind}, so writing a field changes behaviour on
 * the fly; the original values are snapshotted on first touch and restored
 * when the server stops.
 * <p>
 * Everything is applied reflectively and guarded by {@code ModList}: if
 * Weather2 isn't installed these are no-ops, and a missing field just logs a
 * warning instead of crashing.
 */
public final class WeatherTweaks {
    private WeatherTweaks() {}

    private static final String WIND = "weather2.config.ConfigWind";
    private static final String STORM = "weather2.config.ConfigStorm";
    /** Weather2's tornado config class — holds the Storm_NoTornadosOrCyclones switch. */
    private static final String TORNADO_CFG = "weather2.config.ConfigTornado";

    /** original values, snapshotted on first touch, restored on stop. */
    private static final Map<String, Object> ORIGINAL = new HashMap<>();

    // ---- registration -----------------------------------------------------

    public static void register() {
        // apply once the server has started
        MinecraftForge.EVENT_BUS.addListener((ServerStartedEvent e) -> apply(e.getServer()));
        // restore the real values when the server stops, so nothing leaks
        MinecraftForge.EVENT_BUS.addListener((ServerStoppedEvent e) -> restore());
        MinecraftForge.EVENT_BUS.addListener((TickEvent.ServerTickEvent e) -> {
            // Only the END phase is handled, so this runs once per tick rather than once per
            // phase.
            if (e.phase != TickEvent.Phase.END) return;
            // re-apply every 6000 ticks in case the live config was changed in the meantime
            if (e.getServer().m_129921_() % 6000 == 0) apply(e.getServer());
            // remove any tornado/cyclone already on the board (every 5s)
            if (e.getServer().m_129921_() % 100 == 0) clearTornadoes(e.getServer());
        });
    }

    private static boolean present() {
        return ModList.get() != null
                && ModList.get().isLoaded("weather2");
    }

    // ---- apply ------------------------------------------------------------

    /** Re-apply the current settings to Weather2's live config — call after a settings change. */
    public static void apply(MinecraftServer server) {
        WorldSettings ws = WorldSettings.server;
        if (ws == null || !present()) return;
        try {
            // WIND — scale the speed by windRate. 0% wind = windless.
            double wr = Math.max(0f, ws.windRate);
            for (String f : new String[]{"windSpeedMin", "windSpeedMax", "windSpeedMinGlobalOvercastRaining"})
                set(WIND, f, ((Number) original(WIND, f)).doubleValue() * wr);
            // 0% wind also switches Weather2's wind off.
            set(WIND, "Misc_windOn", wr > 0 && (boolean) original(WIND, "Misc_windOn"));

            // STORM — scale the rain odds-to-1 (higher = rarer) by rainRarity
            for (String f : new String[]{"Storm_Rain_OddsTo1", "Storm_Rain_Overcast_OddsTo1"})
                setInt(STORM, f, ((Number) original(STORM, f)).intValue() * ws.rainRarity);
            // Tornadoes — each type's own "percent chance per storm" (Storm_PercentChanceOf_*):
            //   • tornadoes off → -1 for every type, so none can roll.
            //   • otherwise the stronger types keep their natural values, and the weakest
            //     (F0/C0) get a chance of (natural + 1) / R, capped at 101.
            double R = Math.max(0.03125, Math.min(64, ws.tornadoRarity));
            double nsCentre = 1;   // how far the wanted F0 chance exceeded the cap
            Random rng = new Random();
            String[] tornKinds = {"F0_Tornado", "F1_Tornado", "F2_Tornado", "F3_Tornado",
                    "F4_Tornado", "F5_Tornado", "C0_Cyclone", "C1_Cyclone", "C2_Cyclone",
                    "C3_Cyclone", "C4_Cyclone", "C5_Cyclone"};
            for (String k : tornKinds) {
                String key = "Storm_PercentChanceOf_" + k;
                if (!ws.tornadoes) { set(STORM, key, -1); continue; }   // -1 → the rng can never form this
                int nat = ((Number) original(STORM, key)).intValue();
                // Disabled types (negative) stay disabled. R == 1 keeps the exact natural value
                // rather than a random rounding of it.
                if (!(k.startsWith("F0") || k.startsWith("C0")) || R == 1 || nat < 0) { set(STORM, key, nat); continue; }  // stronger types, neutral R or disabled types keep the natural value
                // stochastically rounded so the average rate matches the wanted chance
                double desired = (nat + 1) / R;
                double reach = Math.min(101, desired);
                // With nat = 99 and R = 0.03125, desired is 3200 but reach is capped at 101, so
                // nsCentre is about 31.7. The deadly-storm odds below are then divided by that to
                // make up the shortfall.
                if (k.startsWith("F0")) nsCentre = desired / reach;
                int fl = (int) Math.floor(reach);
                set(STORM, key, Math.max(-1, Math.min(100, fl + (rng.nextDouble() < (reach - fl) ? 1 : 0) - 1)));
            }
            for (String f : new String[]{"Player_Storm_Deadly_OddsTo1", "Server_Storm_Deadly_OddsTo1",
                    "Player_Storm_Deadly_OddsTo1_Land_Based", "Server_Storm_Deadly_OddsTo1_Land_Based",
                    "Storm_OddsTo1OfOceanBasedStorm", "Storm_OddsTo1OfHighWindWaterSpout", "highWindOddsTo1",
                    "Player_Storm_Deadly_TimeBetweenInTicks", "Server_Storm_Deadly_TimeBetweenInTicks",
                    "Player_Storm_Deadly_TimeBetweenInTicks_Land_Based",
                    "Server_Storm_Deadly_TimeBetweenInTicks_Land_Based"}) {
                // highWindOddsTo1 lives in the wind config and not the storm config.
                String cls = f.equals("highWindOddsTo1") ? WIND : STORM;
                double k = ws.stormRarity;
                // when the F0 chance hit its cap, make deadly storms more frequent by the shortfall
                if (nsCentre > 1 && f.contains("Deadly")) k /= nsCentre;
                // setInt rounds and holds the result to 1..1073741823, so a tiny k cannot reach 0
                // and a huge one cannot overflow.
                setInt(cls, f, ((Number) original(cls, f)).intValue() * k);
            }

            // TORNADOES — the server-wide master switch: on (no tornadoes/cyclones at all)
            // when tornadoes are off, the original value otherwise.
            set(TORNADO_CFG, "Storm_NoTornadosOrCyclones",
                    !ws.tornadoes ? Boolean.TRUE : original(TORNADO_CFG, "Storm_NoTornadosOrCyclones"));
            // The high-wind waterspout odds: 0 when tornadoes are off, the rarity-scaled value otherwise.
            if (!ws.tornadoes) set(STORM, "Storm_OddsTo1OfHighWindWaterSpout", Integer.valueOf(0));

            // Remove any tornado/cyclone already on the board right now (the rates
            // above only stop future spawns).
            clearTornadoes(server);
        } catch (Throwable t) {
            // Fields written before a failure keep their new values, but they were snapshotted, so
            // restore() still resets them.
            Nights68.LOGGER.warn("68 Nights: couldn't change Weather2's settings ({})", t.toString());
        }
    }

    /** If tornadoes are off, remove any tornado/cyclone currently active. Reflective + guarded. */
    private static void clearTornadoes(MinecraftServer server) {
        WorldSettings ws = WorldSettings.server;
        // This does nothing while tornadoes are allowed.
        if (ws == null || ws.tornadoes || !present()) return;
        try {
            Class<?> sth = Class.forName("weather2.ServerTickHandler");
            Method getMgr = sth.getMethod("getWeatherManagerFor", ResourceKey.class);
            Class<?> storm = Class.forName("weather2.weathersystem.storm.StormObject");
            Method isTor = storm.getMethod("isTornadoFormingOrGreater");
            Method isCyc = storm.getMethod("isCycloneFormingOrGreater");
            for (ServerLevel level : server.m_129785_()) {
                Object wm = getMgr.invoke(null, level.m_46472_());
                if (wm == null) continue;
                // iterate over a copy, since storms are removed from the manager's list below
                List<?> snap = new ArrayList<>((List<?>) wm.getClass().getMethod("getStormObjects").invoke(wm));
                for (Object so : snap) {
                    if (!storm.isInstance(so)) continue;
                    if (!(Boolean) isTor.invoke(so) && !(Boolean) isCyc.invoke(so)) continue;
                    long id = so.getClass().getField("ID").getLong(so);
                    wm.getClass().getMethod("removeStormObject", long.class).invoke(wm, id);
                    // Syncing the removal is best effort, so a failure here still lets the removal
                    // count and be logged.
                    try { wm.getClass().getMethod("syncStormRemove", Class.forName("weather2.weathersystem.storm.WeatherObject")).invoke(wm, so); } catch (Throwable ignored) {}
                    Nights68.LOGGER.info("68 Nights: tornadoes are off, removed a tornado/cyclone (storm {})", id);
                }
            }
        } catch (Throwable ignored) {}
    }

    public static void restore() {
        for (Map.Entry<String, Object> en : ORIGINAL.entrySet()) {
            // Splitting on "#" relies on neither the class name nor the field name containing '#'.
            String[] p = en.getKey().split("#");
            // A field that fails to restore is skipped so the rest are still reset.
            try { field(p[0], p[1]).set(null, en.getValue()); } catch (Throwable ignored) {}
        }
        // Clearing lets the next server start take fresh snapshots.
        ORIGINAL.clear();
    }

    // ---- reflection helpers ----------------------------------------------

    private static Field field(String cls, String name) throws Exception {
        Field f = Class.forName(cls).getField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * Snapshots are keyed "class#field" and read only once, so repeated apply() calls always scale
     * from the untouched value and never compound. A field holding null is not cached and is
     * re-read on every call.
     */
    private static Object original(String cls, String name) throws Exception {
        String key = cls + "#" + name;
        Object v = ORIGINAL.get(key);
        if (v == null) {
            v = field(cls, name).get(null);
            ORIGINAL.put(key, v);
        }
        return v;
    }

    private static void set(String cls, String name, Object v) throws Exception {
        // The snapshot has to be taken before the write, or the first write would be recorded as
        // the original.
        original(cls, name); // snapshot first
        Field f = field(cls, name);
        // The boxed value is matched to the field's primitive type, so an Integer such as -1 can
        // go into an int or a double field.
        if (f.getType() == double.class) f.setDouble(null, ((Number) v).doubleValue());
        else if (f.getType() == int.class) f.setInt(null, ((Number) v).intValue());
        else f.set(null, v);
    }

    /** set an odds-to-1 (higher = rarer), rounded and clamped to a positive int. */
    private static void setInt(String cls, String name, double v) throws Exception {
        set(cls, name, (int) Math.max(1, Math.min(1073741823, Math.round(v))));
    }
}
