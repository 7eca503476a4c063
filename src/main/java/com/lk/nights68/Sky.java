package com.lk.nights68;

/** Nights and seasons: Serene Seasons tells which season it is, the night
 *  takes more or less of the cycle with the season, moon phases change how
 *  much light there is, and the sky can be clear, hazy, overcast or black. */
public final class Sky {
    private Sky() {
    }

    private static boolean ssTried;
    private static java.lang.reflect.Method ssGetState;
    private static java.lang.reflect.Method ssGetSub;

    /** 0..11 sub-seasons (3 per season), or -1 without Serene Seasons. */
    public static int subSeason(net.minecraft.world.level.Level level) {
        // The Serene Seasons lookup runs once. If it fails, every later call returns -1 for the
        // rest of the run.
        if (!ssTried) {
            ssTried = true;
            try {
                Class<?> helper = Class.forName("sereneseasons.api.season.SeasonHelper");
                ssGetState = helper.getMethod("getSeasonState", net.minecraft.world.level.Level.class);
                ssGetSub = Class.forName("sereneseasons.api.season.ISeasonState").getMethod("getSubSeason");
            } catch (Throwable ignored) {
                // Clearing ssGetState means a half-finished lookup, with getSeasonState found but
                // getSubSeason missing, is treated as no Serene Seasons.
                ssGetState = null;
            }
        }
        if (ssGetState == null || level == null) {
            return -1;
        }
        try {
            Object state = ssGetState.invoke(null, level);
            if (state == null) return -1;
            Object sub = ssGetSub.invoke(state);
            // The enum ordinal is used directly as the index into NIGHT_SHARE. Anything that isn't
            // an enum gives -1.
            return sub instanceof Enum<?> e ? e.ordinal() : -1;
        } catch (Throwable t) {
            return -1;
        }
    }

    /** 0 spring, 1 summer, 2 autumn, 3 winter, -1 unknown. */
    public static int season(net.minecraft.world.level.Level level) {
        int s = subSeason(level);
        // For example, sub-season 7 / 3 = 2, which is autumn.
        return s < 0 ? -1 : s / 3;
    }

    /** Sets the Serene Seasons sub-season length (days) from the config,
     *  if it differs from what Serene Seasons has now. */
    @Deprecated
    public static void applySubSeasonDays() {
        int days = NightConfig.get(NightConfig.SUB_SEASON_DAYS, 3);
        // A config of 0 or less leaves Serene Seasons as it is.
        if (days <= 0) return;
        try {
            Class<?> modConfig = Class.forName("sereneseasons.init.ModConfig");
            Object seasons = modConfig.getField("seasons").get(null);
            if (seasons == null) return;
            java.lang.reflect.Field f = seasons.getClass().getField("subSeasonDuration");
            // It writes and logs only when the value differs, so repeated calls stay quiet.
            if (f.getInt(seasons) != days) {
                f.setInt(seasons, days);
                Nights68.LOGGER.info("68 Nights: Serene Seasons sub-seasons set to {} days ({}-day seasons)",
                        days, days * 3);
            }
        } catch (ClassNotFoundException ignored) {
            // no Serene Seasons
        } catch (Throwable t) {
            Nights68.LOGGER.warn("68 Nights: couldn't set the Serene Seasons season length ({})", t.toString());
        }
    }

    /** Night share of the cycle per sub-season (12 entries). */
    private static final double[] NIGHT_SHARE = {
            0.50, 0.46, 0.42, // spring
            0.395, 0.375, 0.395, // summer
            0.44, 0.50, 0.55, // autumn
            0.60, 0.625, 0.58 // winter
    };

    /** Night share of today's day-night cycle. */
    public static double nightShare(net.minecraft.world.level.Level level) {
        double n = nightMinutes(level);
        double d = dayMinutes(level);
        // Night and day can come from different sources. For example, a 15-minute night override
        // with a seasonal 10-minute day gives 0.6.
        return n / (n + d);
    }

    /** How long tonight lasts, in minutes. A vanilla day plus night is
     *  20 minutes; seasons stretch the night. The world overrides win. */
    public static double nightMinutes(net.minecraft.world.level.Level level) {
        WorldSettings w = WorldSettings.of(level);
        // Only a positive override wins. 0 or less falls back to the seasonal length.
        if (w != null && w.nightMinutes > 0) return w.nightMinutes;
        return 20.0 * seasonalShare(level);
    }

    /** Same, but for the day. */
    public static double dayMinutes(net.minecraft.world.level.Level level) {
        WorldSettings w = WorldSettings.of(level);
        if (w != null && w.dayMinutes > 0) return w.dayMinutes;
        return 20.0 * (1.0 - seasonalShare(level));
    }

    private static double seasonalShare(net.minecraft.world.level.Level level) {
        if (!NightConfig.get(NightConfig.SEASONAL_NIGHTS, true)) return 0.5;
        int s = subSeason(level);
        if (s < 0) return 0.5;
        // How much of the stretch a season takes. 1.0 is the full effect,
        // 0 is no stretch, more than 1 stretches more than the table.
        double k = NightConfig.get(NightConfig.SEASON_STRENGTH, 1.0);
        // The share is scaled away from 0.5 by k and clamped to 0.20..0.80. For mid-winter 0.625:
        // k=1 gives 12.5 night minutes, k=2 gives 0.75, and k=4 would give 1.0, which is clamped
        // to 0.80.
        return Math.max(0.20, Math.min(0.80, 0.5 + (NIGHT_SHARE[s] - 0.5) * k));
    }

    /** The forced time when a world is set to eternal day or night,
     *  -1 when the day carries on as it should. */
    public static long permaTime(net.minecraft.world.level.Level level) {
        WorldSettings w = WorldSettings.of(level);
        if (w == null) return -1;
        // 6000 is noon and 18000 is midnight. Any other permaTime value lets time run.
        return w.permaTime == 1 ? 6000 : w.permaTime == 2 ? 18000 : -1;
    }

    /** How fast the clock runs right now: 10 over the minutes the current
     *  half (day or night) lasts, so a 10-minute half runs at the vanilla pace. */
    public static double clockRate(net.minecraft.world.level.Level level, long dayTime) {
        // floorMod keeps negative day times in 0..23999. Ticks 12000 and up count as night.
        boolean night = Math.floorMod(dayTime, 24000) >= 12000;
        double minutes = night ? nightMinutes(level) : dayMinutes(level);
        // A 12.5-minute night runs at 0.8. The 0.5-minute floor caps the rate at 20 and keeps it
        // from dividing by zero.
        return 10.0 / Math.max(0.5, minutes); // 10 = a vanilla half
    }

    /** The day count, turning over at each nightfall. */
    public static long day(long dayTime) {
        // The shift moves the turnover to nightfall: ticks 0..11999 are day -1, and 12000..35999
        // are day 0.
        return Math.floorDiv(dayTime - 12000, 24000);
    }

    /** Moon phase 0..7 (0 = full). Pure function of the game time. */
    public static int moonPhase(long dayTime) {
        // floorMod keeps the phase in 0..7 even for negative day times. Day 9 gives phase 1.
        return (int) Math.floorMod(dayTime / 24000, 8);
    }

    /** Fraction of the moon's face that is lit, 0..1. */
    public static double moonLit(int phase) {
        double angle = Math.PI * 2.0 * phase / 8.0;
        // Phase 0 gives 1.0, phases 2 and 6 give 0.5, and phase 4 gives 0.0.
        return (1.0 + Math.cos(angle)) / 2.0;
    }

    public static String moonName(int phase) {
        return switch (phase) {
            case 0 -> "Full Moon";
            case 1 -> "Waning Gibbous";
            case 2 -> "Last Quarter";
            case 3 -> "Waning Crescent";
            case 4 -> "New Moon";
            case 5 -> "Waxing Crescent";
            case 6 -> "First Quarter";
            default -> "Waxing Gibbous";
        };
    }

    /** Sky states, seeded per in-world day, 0 clear, 1 hazy, 2 overcast, 3 pitch black. */
    public static int sky(net.minecraft.world.level.Level level, long dayTime) {
        if (!NightConfig.get(NightConfig.CLOUDY_NIGHTS, true)) return 0;
        long day = day(dayTime);
        // This mixes the day number so that neighbouring days draw unrelated values. The same day
        // always gets the same sky, and r lies in [0,1).
        long h = day * -7046029254386353131L;
        h ^= h >>> 31;
        h *= -4658895280553007687L;
        h ^= h >>> 29;
        double r = (h >>> 11) / (double) (1L << 53);
        int s = season(level);
        // summer is clear, winter is overcast, spring and autumn in between
        double clear = s == 1 ? 0.60 : s == 3 ? 0.33 : 0.44;
        double hazy = s == 1 ? 0.25 : s == 3 ? 0.28 : 0.28;
        double black = s == 1 ? 0.06 : s == 3 ? 0.16 : 0.10;
        // The states take consecutive slices of r. In summer: clear below 0.60, hazy below 0.85,
        // overcast below 0.94, otherwise black. Unknown seasons use the spring and autumn slices.
        return r < clear ? 0 : r < clear + hazy ? 1 : r < 1 - black ? 2 : 3;
    }

    public static String skyName(int s) {
        return switch (s) {
            case 1 -> "hazy";
            case 2 -> "overcast";
            case 3 -> "pitch black";
            default -> "clear";
        };
    }

    /** Night light multiplier from the moon, the sky and random nights.
     *  A night preset with a negative level turns it off (1.0). */
    public static double moonlight(net.minecraft.world.level.Level level, long dayTime) {
        NightPreset preset = WorldSettings.of(level).night;
        // A negative preset skips the moon, the sky and random nights entirely.
        if (preset.mult < 0) return 1.0;
        double m = 1.0;
        if (NightConfig.get(NightConfig.MOON_LIGHT, true)) {
            double lit = moonLit(moonPhase(dayTime));
            double full = NightConfig.get(NightConfig.FULL_MOON, 1.6);
            double dark = NightConfig.get(NightConfig.NEW_MOON, 0.12);
            // With the defaults, a half-lit moon gives 0.12 + 1.48 × 0.5 = 0.86.
            m = dark + (full - dark) * lit;
        }
        switch (sky(level, dayTime)) {
            case 1 -> m *= NightConfig.get(NightConfig.HAZY, 0.70);
            case 2 -> m *= NightConfig.get(NightConfig.OVERCAST, 0.35);
            case 3 -> m *= 0.06;
            default -> {
            }
        }
        // Random nights scale the light further.
        if (WorldSettings.of(level).randomNights) {
            m *= randomNight(dayTime);
        }
        // For example, a full moon under overcast with preset 1.0 gives 1.6 × 0.35 = 0.56.
        return m * preset.mult;
    }

    /** Light multipliers of the random night kinds, brightest first. */
    private static final double[] RANDOM_LIGHT = {2.0, 1.45, 0.55, 0.28, 0.06};

    private static double roll(long nightNumber, long salt) {
        long h = (nightNumber + salt) * -7046029254386353131L;
        h ^= h >>> 30;
        h *= -4658895280553007687L;
        h ^= h >>> 27;
        h *= -7723592293110705685L;
        h ^= h >>> 31;
        return (h >>> 11) / (double) (1L << 53);
    }

    /** This night's random kind index, -1 for a normal night (65% of nights). */
    public static int randomKind(long dayTime) {
        long nightNumber = day(dayTime);
        // The two salts keep "is it random" and "which kind" independent for the same night.
        if (roll(nightNumber, 6221120L) >= 0.35) {
            return -1;
        }
        // The min holds the index at or below 4, the last RANDOM_LIGHT slot.
        return (int) Math.min(RANDOM_LIGHT.length - 1,
                Math.floor(roll(nightNumber, 11579712L) * RANDOM_LIGHT.length));
    }

    public static double randomNight(long dayTime) {
        int k = randomKind(dayTime);
        return k < 0 ? 1.0 : RANDOM_LIGHT[k];
    }

    /**
     * Indexed like RANDOM_LIGHT, so both arrays must stay the same length and order.
     */
    private static final String[] RANDOM_NAME = {
            "a bright night", "a brighter night than usual",
            "a darker night than usual", "a very dark night",
            "a pitch black night"};

    public static String seasonName(int s) {
        return s < 0 ? "" : new String[]{"spring", "summer", "autumn", "winter"}[s];
    }

    /** The chat forecast: moon, sky, how much night tonight, season, extras. */
    public static String describe(net.minecraft.world.level.Level level, long dayTime) {
        int phase = moonPhase(dayTime);
        double night = nightMinutes(level), total = night + dayMinutes(level);
        // This checks the same randomNights flag as moonlight(), so the forecast names a random
        // night only when the light uses one.
        int rk = WorldSettings.of(level).randomNights ? randomKind(dayTime) : -1;
        return String.format(java.util.Locale.ROOT,
                "%s (%d%% lit), %s sky. Night lasts %.1f of %s minutes%s.%s",
                moonName(phase), Math.round(moonLit(phase) * 100),
                skyName(sky(level, dayTime)),
                night, String.format(java.util.Locale.ROOT, "%.1f", total).replace(".0", ""),
                season(level) < 0 ? "" : " (" + seasonName(season(level)) + ")",
                rk < 0 ? "" : " Tonight is " + RANDOM_NAME[rk] + ".");
    }
}
