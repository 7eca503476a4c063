package com.lk.thermal68.compat;

import com.lk.nights68.WorldSettings;
import com.lk.thermal68.Seasons;

import java.lang.reflect.Method;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

/**
 * Wind and wind chill: an estimate from season, weather, altitude and biome, raised to Weather2's wind
 * when that mod is installed and blows harder, and turned into a temperature drop.
 */
public final class WindChill {
    /**
     * The reflective lookup is tried once per run and never retried. If any of the three lookups
     * fails, getManager is cleared, so every later call returns 0.
     */
    private static boolean tried;
    private static Method getManager, getWind, windSpeed;

    private WindChill() {
    }

    /** Weather2's wind speed at pos, looked up by reflection; 0 without the mod or off the server. */
    public static float wind(Level level, BlockPos pos) {
        // Client levels always read no Weather2 wind.
        if (!(level instanceof ServerLevel)) {
            return 0;
        }
        if (!tried) {
            tried = true;
            try {
                getManager = Class.forName("weather2.ServerTickHandler")
                        .getMethod("getWeatherManagerFor", ResourceKey.class);
                getWind = Class.forName("weather2.weathersystem.WeatherManager").getMethod("getWindManager");
                windSpeed = Class.forName("weather2.weathersystem.wind.WindManager")
                        .getMethod("getWindSpeed", BlockPos.class);
            } catch (Throwable missing) {
                getManager = null;
            }
        }
        if (getManager == null) {
            return 0;
        }
        try {
            Object manager = getManager.invoke(null, level.m_46472_());
            if (manager == null) {
                return 0;
            }
            Object wind = getWind.invoke(manager);
            if (wind == null) {
                return 0;
            }
            float speed = ((Number) windSpeed.invoke(wind, pos)).floatValue();
            // NaN, infinite and negative speeds all count as no wind.
            return Float.isFinite(speed) ? Math.max(0f, speed) : 0;
        } catch (Throwable broken) {
            // Any failure during the calls gives 0, so the estimate in windKmh stands on its own.
            return 0;
        }
    }

    // base wind in km/h for each of the twelve sub-seasons
    private static final float[] SEASON_WIND =
            {16, 15, 13, 11, 9, 10, 14, 17, 19, 21, 23, 20};

    /** Converts a body-scale temperature to real degrees Celsius. */
    public static float toReal(float pp) {
        // 36.6 maps to 22 C, and each body degree is 2.2 real degrees. For example, 33.6 gives
        // 15.4 C.
        return 22.0f + (pp - 36.6f) * 2.2f;
    }

    /** Wind in km/h from season, weather, altitude, biome and gusts; Weather2's wind wins where it is stronger. */
    public static float windKmh(Level level, BlockPos pos) {
        if (!level.m_45527_(pos.m_7494_())) {
            return 0; // no sky above: still air
        }
        int subSeason = Seasons.subSeason(level);
        // A sub-season outside 0..11, such as -1, falls back to 14 km/h.
        float base = subSeason >= 0 && subSeason < 12 ? SEASON_WIND[subSeason] : 14;
        if (level.m_46470_()) {
            // For example, a base of 10 becomes 37 here. In the next branch it becomes 26 with
            // snow and 20 without.
            base = base * 2.2f + 15;
        } else if (level.m_46471_()) {
            boolean snowy = level.m_204166_(pos).m_203334_().m_264600_(pos) == Biome.Precipitation.SNOW;
            base = base * (snowy ? 1.8f : 1.5f) + (snowy ? 8f : 5f);
        }
        // 0.15 km/h more per block above sea level, up to 30 km/h
        base += (float) Math.max(0, Math.min(30, (pos.m_123342_() - level.m_5736_()) * 0.15));
        Holder<Biome> biome = level.m_204166_(pos);
        // The sheltered tags are checked first, so a biome in both groups gets 0.6. A biome
        // temperature under 0.15 counts as exposed.
        if (biome.m_203656_(BiomeTags.f_207611_) || biome.m_203656_(BiomeTags.f_207610_) || biome.m_203656_(BiomeTags.f_207609_)) {
            base *= 0.6f; // sheltered biomes
        } else if (biome.m_203656_(BiomeTags.f_207603_) || biome.m_203656_(BiomeTags.f_207604_)
                || biome.m_203656_(BiomeTags.f_207606_) || biome.m_203334_().m_47554_() < 0.15f) {
            base *= 1.3f; // exposed or cold biomes
        }
        // gusts: overlapping sine waves over time, offset per chunk
        double t = level.m_46467_() / 20.0;
        // Chunk coordinates are used, so the gust phase is shared across a chunk and shifts
        // between chunks.
        double phase = (pos.m_123341_() >> 4) * 0.37 + (pos.m_123343_() >> 4) * 0.61;
        // The multiplier stays between 0.37 and 1.23.
        base *= (float) (0.8 + 0.25 * Math.sin(t * 0.05 + phase) + 0.12 * Math.sin(t * 0.43 + phase * 2.1)
                + 0.06 * Math.sin(t * 1.7 + phase));
        WorldSettings rates = WorldSettings.server;
        if (rates != null) {
            base *= rates.windRate;
        }
        // Weather2 speed times 40 is compared in km/h: 0.5 gives 20 km/h. The result is never
        // negative.
        return Math.max(Math.max(0, base), wind(level, pos) * 40);
    }

    /** Wind chill index in degrees Celsius; returns realT unchanged above 10 C or below 4.8 km/h. */
    public static float windChillReal(float realT, float kmh) {
        if (realT > 10 || kmh < 4.8f) {
            return realT;
        }
        double w = Math.pow(kmh, 0.16);
        // For example, -10 C at 20 km/h gives about -17.9 C. The result is never warmer than
        // realT.
        return (float) Math.min(realT, 13.12 + 0.6215 * realT - 11.37 * w + 0.3965 * realT * w);
    }

    /** Temperature drop from wind, in body-scale degrees, capped at 14. */
    public static float chill(Level level, BlockPos pos, float air) {
        float kmh = windKmh(level, pos);
        if (kmh < 4.8f) {
            return 0;
        }
        float realT = toReal(air);
        // For example, 15 C at 25 km/h gives 1 * 0.8 = 0.8 C of cooling above 10 C.
        float chill = realT <= 10
                ? realT - windChillReal(realT, kmh)
                // above 10 C: a small cooling, at most 2.5 C, fading out as it gets warmer
                : Math.min(2.5f, kmh / 25f) * Math.max(0, 1 - (realT - 10) / 25f);
        // This converts back to the body scale. For example, 7.9 real degrees becomes about 3.6.
        return Math.min(14, chill / 2.2f);
    }
}
