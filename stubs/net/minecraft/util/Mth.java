// Stand-in for Minecraft's Mth: the game's maths helpers.
package net.minecraft.util;

/**
 * Sin and cos here call Math directly, unlike the game's, which read a table of 65536 samples, so
 * their results can differ slightly.
 */
public class Mth {
    /** sin */
    public static float m_14031_(float a) { return (float) Math.sin(a); }

    /** cos */
    public static float m_14089_(float a) { return (float) Math.cos(a); }

    /** sqrt */
    public static float m_14116_(float v) { return (float) Math.sqrt(v); }

    /** floor */
    public static int m_14143_(float v) { return (int) Math.floor(v); }

    /** floor */
    public static int m_14107_(double v) { return (int) Math.floor(v); }

    /** clamp */
    public static int m_14045_(int v, int min, int max) { return Math.min(Math.max(v, min), max); }

    /** clamp */
    public static float m_14036_(float v, float min, float max) { return v < min ? min : Math.min(v, max); }

    /** clamp */
    public static double m_14008_(double v, double min, double max) { return v < min ? min : Math.min(v, max); }

    /** wrapDegrees */
    public static float m_14177_(float deg) {
        float d = deg % 360f;
        if (d >= 180f) d -= 360f;
        if (d < -180f) d += 360f;
        return d;
    }

    /** wrapDegrees */
    public static double m_14175_(double deg) {
        double d = deg % 360;
        if (d >= 180) d -= 360;
        if (d < -180) d += 360;
        return d;
    }

    /** atan2 */
    public static double m_14136_(double y, double x) { return Math.atan2(y, x); }

    /** lerp */
    public static float m_14179_(float t, float a, float b) { return a + t * (b - a); }

    /** lerp */
    public static double m_14139_(double t, double a, double b) { return a + t * (b - a); }

    /** rotLerp: along the shorter way round */
    public static float m_14189_(float t, float a, float b) { return a + t * m_14177_(b - a); }

    /** hsvToRgb */
    public static int m_14169_(float h, float s, float v) {
        int i = (int) (h * 6f) % 6;
        float f = h * 6f - (float) Math.floor(h * 6f), p = v * (1 - s), q = v * (1 - f * s), t = v * (1 - (1 - f) * s);
        float r, g, b;
        switch (i < 0 ? i + 6 : i) {
            case 0 -> { r = v; g = t; b = p; }
            case 1 -> { r = q; g = v; b = p; }
            case 2 -> { r = p; g = v; b = t; }
            case 3 -> { r = p; g = q; b = v; }
            case 4 -> { r = t; g = p; b = v; }
            default -> { r = v; g = p; b = q; }
        }
        return m_14045_((int) (r * 255), 0, 255) << 16 | m_14045_((int) (g * 255), 0, 255) << 8 | m_14045_((int) (b * 255), 0, 255);
    }
}
