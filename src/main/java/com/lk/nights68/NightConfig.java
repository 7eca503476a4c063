/*
 * Declares the mod's common config: night length tied to seasons, the sub-season length pushed to
 * Serene Seasons, and moon- and cloud-driven night brightness. The spec is built once in the
 * static block, and Nights68 registers it as the COMMON config. The typed get helpers read a value
 * but fall back to a caller-supplied default when reading throws.
 */
package com.lk.nights68;

import net.minecraftforge.common.ForgeConfigSpec;

public final class NightConfig {
    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.BooleanValue SEASONAL_NIGHTS;
    public static final ForgeConfigSpec.DoubleValue SEASON_STRENGTH;
    public static final ForgeConfigSpec.IntValue SUB_SEASON_DAYS;
    public static final ForgeConfigSpec.BooleanValue MOON_LIGHT;
    public static final ForgeConfigSpec.DoubleValue FULL_MOON;
    public static final ForgeConfigSpec.DoubleValue NEW_MOON;
    public static final ForgeConfigSpec.BooleanValue CLOUDY_NIGHTS;
    public static final ForgeConfigSpec.DoubleValue HAZY;
    public static final ForgeConfigSpec.DoubleValue OVERCAST;

    static {
        // Each push/pop pair opens a section, and the values defined between them sit under that
        // section's name.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        b.push("nightLength");
        SEASONAL_NIGHTS = b
                .comment("Nights are longer in winter and shorter in summer (Serene Seasons). A whole day still"
                        + " takes 20 minutes, so the season calendar is unchanged.")
                .define("seasonalNightLength", true);
        // Limited to 0 to 1.6 with default 1.0, so strengths above the realistic 1.0 are allowed.
        SEASON_STRENGTH = b
                .comment("1.0 = realistic mid-latitude: about 7.5 of the 20 minutes is night at midsummer, 12.5 at"
                        + " midwinter. 0 = always half and half.")
                .defineInRange("seasonStrength", 1.0, 0.0, 1.6);
        b.pop();

        b.push("seasons");
        // Default 3, limited to 0 to 1000.
        SUB_SEASON_DAYS = b
                .comment("Days per sub-season, set on Serene Seasons (3 = 9-day seasons, a 36-day year)."
                        + " 0 = leave Serene Seasons' own setting.\n"
                        + "Changing this mid-world can move you to a different point in the year once.")
                .defineInRange("subSeasonDays", 3, 0, 1000);
        b.pop();

        b.push("nightBrightness");
        MOON_LIGHT = b
                .comment("Night brightness follows the moon: bright under a full moon, very dark under a new moon.")
                .define("moonPhaseLight", true);
        // Both moon values range from 0 to 4, so a night can reach four times vanilla brightness.
        FULL_MOON = b
                .comment("Moonlight under a full moon (1.0 = vanilla night).")
                .defineInRange("fullMoon", 1.6, 0.0, 4.0);
        NEW_MOON = b
                .comment("Moonlight under a new moon (1.0 = vanilla night, 0 = no skylight at all).")
                .defineInRange("newMoon", 0.12, 0.0, 4.0);
        CLOUDY_NIGHTS = b
                .comment("Some nights are hazy or overcast (more often in winter, less in summer), which dims the"
                        + " moonlight.")
                .define("cloudyNights", true);
        // HAZY and OVERCAST are fractions of the moonlight between 0 and 1, so cloud can only dim
        // it.
        HAZY = b.comment("Moonlight left on a hazy night.").defineInRange("hazy", 0.70, 0.0, 1.0);
        OVERCAST = b.comment("Moonlight left on an overcast night.").defineInRange("overcast", 0.35, 0.0, 1.0);
        b.pop();

        SPEC = b.build();
    }

    private NightConfig() {
    }

    /**
     * Returns v.get(), or def if that call throws any Exception; the double and int overloads
     * below work the same way.
     */
    public static boolean get(ForgeConfigSpec.BooleanValue v, boolean def) {
        try {
            return v.get();
        } catch (Exception e) {
            return def;
        }
    }

    public static double get(ForgeConfigSpec.DoubleValue v, double def) {
        try {
            return v.get();
        } catch (Exception e) {
            return def;
        }
    }

    public static int get(ForgeConfigSpec.IntValue v, int def) {
        try {
            return v.get();
        } catch (Exception e) {
            return def;
        }
    }
}
