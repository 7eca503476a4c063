package com.lk.electrical68.compat;

import java.lang.reflect.Method;

/**
 * Reflective Weather2 reads — no compile dependency, so the mod stays optional.
 * Wind speed first tries the positional wind of
 * {@code WeatherManager → WindManager.getWindSpeedPositional}, then falls back to the static
 * {@code WindReader.getWindSpeed}; the angle comes from {@code WindReader.getWindAngle}.
 */
public final class Weather2Compat {

    private static boolean tried;
    private static boolean ok;
    private static Method speed, angle;     // WindReader statics
    private static Method managerFor, windManager, positional;   // optional positional lookup, tried first

    private Weather2Compat() {}

    public static boolean loaded() {
        return net.minecraftforge.fml.ModList.get() != null
                && net.minecraftforge.fml.ModList.get().isLoaded("weather2");
    }

    private static boolean init() {
        // The first call settles the result; a failed lookup is never retried.
        if (tried) return ok;
        tried = true;
        if (!loaded()) return false;
        try {
            Class<?> c = Class.forName("weather2.util.WindReader");
            speed = c.getMethod("getWindSpeed", net.minecraft.world.level.Level.class,
                    net.minecraft.core.BlockPos.class);
            angle = c.getMethod("getWindAngle", net.minecraft.world.level.Level.class,
                    net.minecraft.world.phys.Vec3.class);
            // ok only depends on the WindReader statics. The positional part may fail without
            // affecting it.
            ok = true;
            // Optional positional lookup; missing pieces just disable it.
            try {
                managerFor = c.getMethod("getWeatherManagerFor", net.minecraft.world.level.Level.class);
                windManager = Class.forName("weather2.weathersystem.WeatherManager").getMethod("getWindManager");
                positional = Class.forName("weather2.weathersystem.wind.WindManager")
                        .getMethod("getWindSpeedPositional", net.minecraft.core.BlockPos.class, float.class, boolean.class);
            } catch (Throwable ignored) { positional = null; }
        } catch (Throwable t) {
            ok = false;
        }
        return ok;
    }

    /** Wind speed at the position (never below 0), or -1 if Weather2 isn't present or the
     *  lookup fails. The positional reading is tried first, then {@code WindReader}. */
    public static float windSpeed(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos) {
        if (!init()) return -1;
        // A null manager, a null wind manager or a throwing call falls through to WindReader.
        if (positional != null) {
            try {
                Object wm = managerFor.invoke(null, level);
                if (wm != null) {
                    Object wind = windManager.invoke(wm);
                    if (wind != null) {
                        // Negative readings clamp to 0, so -0.3 becomes 0.
                        return Math.max(0f, ((Number) positional.invoke(wind, pos, 1.0f, false)).floatValue());
                    }
                }
            } catch (Throwable ignored) {}
        }
        try {
            return Math.max(0f, ((Number) speed.invoke(null, level, pos)).floatValue());
        } catch (Throwable t) {
            // -1 only comes from failure, since every success is clamped to 0 or more.
            return -1;
        }
    }

    /** Weather2's wind angle at the position, or NaN if Weather2 isn't present or the lookup fails. */
    public static float windAngle(net.minecraft.world.level.Level level, net.minecraft.world.phys.Vec3 pos) {
        if (!init()) return Float.NaN;
        try {
            // No clamping here. Test failure with Float.isNaN, since NaN never equals itself.
            return ((Number) angle.invoke(null, level, pos)).floatValue();
        } catch (Throwable t) {
            return Float.NaN;
        }
    }
}
