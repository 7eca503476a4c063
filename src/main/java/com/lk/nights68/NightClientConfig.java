/*
 * Declares a Forge config with two sections and moves world-creation defaults between it and
 * WorldSettings. The static block defines every value under newWorldDefaults, then the two
 * personal options, and only then builds SPEC, which is why each final field is assigned there.
 * defaults() copies the newWorldDefaults values into a fresh WorldSettings, passing the float
 * rates through WorldSettings' clamp and nearest helpers. saveDefaults() writes a WorldSettings
 * back field by field and saves the file, so the last world made seeds the next one. Neither
 * method reads the personal section.
 */
package com.lk.nights68;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * The world creation screen's defaults for the Extra Customization tab, plus the
 * personal client options.
 */
public final class NightClientConfig {
    /**
     * Built last in the static block; saveDefaults calls save() on it after setting values, which
     * writes them to the config file.
     */
    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.IntValue SEASON_DAYS;
    public static final ForgeConfigSpec.IntValue START_SUB;
    public static final ForgeConfigSpec.IntValue BRIGHTNESS;
    public static final ForgeConfigSpec.IntValue DAY_MINUTES;
    public static final ForgeConfigSpec.IntValue NIGHT_MINUTES;
    public static final ForgeConfigSpec.IntValue PERMA_TIME;
    /**
     * Held as a string id: defaults() turns it into a NightPreset with byId, and saveDefaults
     * writes back id().
     */
    public static final ForgeConfigSpec.ConfigValue<String> NIGHT;
    public static final ForgeConfigSpec.BooleanValue TRUE_DARKNESS;
    public static final ForgeConfigSpec.BooleanValue SLEEPING;
    public static final ForgeConfigSpec.BooleanValue NO_CAVES;
    public static final ForgeConfigSpec.BooleanValue INFECTED;
    public static final ForgeConfigSpec.BooleanValue INFECTED_PRIORITY;
    public static final ForgeConfigSpec.BooleanValue CHAT;
    public static final ForgeConfigSpec.BooleanValue MP_COMMANDS;
    public static final ForgeConfigSpec.BooleanValue TORNADOES;
    public static final ForgeConfigSpec.BooleanValue RANDOM_HORDES;
    public static final ForgeConfigSpec.BooleanValue HORDE_NIGHTS;
    public static final ForgeConfigSpec.BooleanValue LIGHT_BURNOUT;
    public static final ForgeConfigSpec.BooleanValue DWELLERS;
    public static final ForgeConfigSpec.BooleanValue ORIGIN_SURFACE;
    public static final ForgeConfigSpec.DoubleValue TORNADO_RARITY;
    public static final ForgeConfigSpec.DoubleValue MOB_RATE;
    public static final ForgeConfigSpec.DoubleValue ORE_RATE;
    public static final ForgeConfigSpec.DoubleValue DUNGEON_RATE;
    public static final ForgeConfigSpec.DoubleValue HUNGER;
    public static final ForgeConfigSpec.DoubleValue THIRST;
    public static final ForgeConfigSpec.DoubleValue WIND;
    public static final ForgeConfigSpec.DoubleValue RAIN;
    public static final ForgeConfigSpec.DoubleValue STORMS;
    public static final ForgeConfigSpec.DoubleValue HORDE_GROWTH;
    public static final ForgeConfigSpec.DoubleValue LIGHT_DURATION;
    public static final ForgeConfigSpec.DoubleValue DWELLER_RATE;
    public static final ForgeConfigSpec.IntValue CHAT_RANGE;
    public static final ForgeConfigSpec.IntValue HORDE_EVERY;
    public static final ForgeConfigSpec.IntValue RTP_RANGE;
    /**
     * Uses the key trueDarkness like TRUE_DARKNESS, but under the personal section, so the two are
     * separate entries.
     */
    public static final ForgeConfigSpec.BooleanValue PERSONAL_DARKNESS;
    public static final ForgeConfigSpec.BooleanValue UI_ANIMATIONS;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        // Every define until the pop below lands under newWorldDefaults, the section that
        // defaults() and saveDefaults() read and write.
        b.push("newWorldDefaults");
        b.comment(
                "What the world creation screen's Extra Customization tab starts with (the last world you made saves its choices here).");
        // The spec only enforces 3-120; values read back go through WorldSettings.clampDays in
        // defaults().
        SEASON_DAYS = b.comment("Days per season, 3-120 in steps of 3.").defineInRange("seasonDays", 9, 3, 120);
        // 0 means random, so the valid range is 0-12 rather than 1-12; defaults() copies it
        // unchanged.
        START_SUB = b.comment(
                        "Starting season: 0 random, 1-3 early/mid/late spring, 4-6 summer, 7-9 autumn, 10-12 winter.")
                .defineInRange("startingSubSeason", 1, 0, 12);
        BRIGHTNESS = b.comment("World brightness in percent (25-150).").defineInRange("brightness", 100, 25, 150);
        NIGHT =
                b.comment("Night brightness: pitch_black, very_dark, dark, normal, bright or vanilla.")
                        .define("nightBrightness", "normal");
        TRUE_DARKNESS = b.comment("True darkness: no light at all means pitch black (caves, moonless nights).").define("trueDarkness", false);
        SLEEPING = b.comment("Sleeping in a bed skips the night.").define("sleepingSkipsNight", false);
        // Ranges here are continuous; the spec checks only the bounds, not the discrete steps
        // named in the comments.
        MOB_RATE = b.comment("Hostile mob spawn rate: 0.25, 0.5, or 1 to 16 (times vanilla).").defineInRange("mobSpawnRate", 1.0, 0.25, 16.0);
        // Unlike the mob rate, ore and dungeon rates allow 0, and defaults() reads them through
        // clampGenRate instead of clampRate.
        ORE_RATE = b.comment("Ores, times vanilla: 0 (none), 0.25, 0.5, or 1 to 16.").defineInRange("oreRate", 1.0, 0.0, 16.0);
        DUNGEON_RATE = b.comment("Dungeons, times vanilla: 0 (none), 0.25, 0.5, or 1 to 16.").defineInRange("dungeonRate", 1.0, 0.0, 16.0);
        NO_CAVES = b.define("noCaves", false);
        INFECTED = b.comment("The infected zombies spawn (separately from vanilla mobs).").define("infectedZombies", false);
        INFECTED_PRIORITY = b.comment("The infected spawn even where the normal monster limit is full.").define("infectedPriority", false);
        CHAT = b.comment("68 chat system (proximity chat, walkie-talkie and HAM radio channels).").define("chatSystem", false);
        CHAT_RANGE = b.comment("Proximity text chat range in blocks.").defineInRange("proximityChatRange", 48, 4, 1024);
        MP_COMMANDS = b.comment("Multiplayer commands: /casino, /ah and /bounty (the KubeJS economy scripts).").define("multiplayerCommands", false);
        HUNGER = b.comment("Hunger rate, times normal (0.25-4).").defineInRange("hungerRate", 1.0, 0.25, 4.0);
        THIRST = b.comment("Thirst rate, times normal (0.25-4).").defineInRange("thirstRate", 1.0, 0.25, 4.0);
        WIND = b.comment("Weather2 wind speed, times normal (0 = no wind, up to 3).").defineInRange("windSpeed", 1.0, 0.0, 3.0);
        RAIN = b.comment("Rain is this many times rarer (below 1: more common).").defineInRange("rainRarity", 1.0, 0.25, 8.0);
        STORMS = b.comment("Storms are this many times rarer (below 1: more common).").defineInRange("stormRarity", 1.0, 0.25, 8.0);
        TORNADOES = b.comment("Weather2 tornadoes and cyclones.").define("tornadoes", true);
        // The lower bound 0.03125 is 1/32, matching the 32-times-as-common extreme in the comment.
        TORNADO_RARITY = b.comment("Tornadoes are this many times rarer (1/32 = 32 times as common, up to 64).").defineInRange("tornadoRarity", 1.0, 0.03125, 64.0);
        RANDOM_HORDES = b.comment("Wandering hordes of the infected at night.").define("randomHordes", false);
        HORDE_NIGHTS = b.comment("A horde comes every few days.").define("hordeNights", false);
        HORDE_EVERY = b.comment("Days between horde nights.").defineInRange("hordeEveryDays", 7, 1, 30);
        HORDE_GROWTH = b.comment("Each horde is this many times stronger than the last.").defineInRange("hordeGrowth", 1.25, 1.1, 3.0);
        LIGHT_BURNOUT = b.comment("Torches and lanterns burn down (off: they stay lit).").define("lightBurnout", false);
        RTP_RANGE = b.comment("/rtp sends you up to this many blocks from 0,0.").defineInRange("rtpRange", 5000, 100, 100_000_000);
        LIGHT_DURATION = b.comment("Torches and lanterns last this many times longer than normal (0.25-8).").defineInRange("lightDuration", 1.0, 0.25, 8.0);
        // 0 is a real setting here (Auto), not a missing value, which is why the range starts at 0
        // while the comment's minutes start at 1.
        DAY_MINUTES = b.comment("How long the day lasts in real minutes (1-120); 0 = Auto (10, shorter in winter).").defineInRange("dayMinutes", 0, 0, 120);
        PERMA_TIME = b.comment("Time stands still: 0 = off, 1 = always day, 2 = always night.").defineInRange("permaTime", 0, 0, 2);
        DWELLERS = b.comment("The dwellers (The Origin, the Goatman, the Spineclaw) spawn.").define("dwellers", true);
        ORIGIN_SURFACE = b.comment("The Origin can spawn on the surface too.").define("originSurface", false);
        DWELLER_RATE = b.comment("How often the dwellers turn up, times normal (0.25-4).").defineInRange("dwellerRate", 1.0, 0.25, 4.0);
        NIGHT_MINUTES = b.comment("How long the night lasts in real minutes (1-120); 0 = Auto (10, longer in winter).").defineInRange("nightMinutes", 0, 0, 120);
        // Closes newWorldDefaults before opening personal; without the pop the personal keys would
        // nest inside it.
        b.pop();
        b.push("personal");
        PERSONAL_DARKNESS = b.comment("True darkness just for you, whatever the world's setting (unlit places are pitch black). /truedarkness on|off").define("trueDarkness", false);
        UI_ANIMATIONS = b.comment("Menus slide in from the left and fade in when they open, and buttons light up when you point at them.").define("menuAnimations", true);
        b.pop();
        // Building must come after every define, since the spec only covers values defined before
        // build().
        SPEC = b.build();
    }

    private NightClientConfig() {
    }

    /** A fresh WorldSettings with these as defaults. */
    public static WorldSettings defaults() {
        // The constructor's own field values stand for anything the try block does not reach.
        WorldSettings w = new WorldSettings();
        // If any get() throws, copying stops at that field and the partly filled object is still
        // returned.
        try {
            w.seasonDays = WorldSettings.clampDays(SEASON_DAYS.get());
            w.startSub = START_SUB.get();
            w.trueDarkness = TRUE_DARKNESS.get();
            // Stored as doubles, but WorldSettings keeps floats, hence floatValue() before
            // clamping.
            w.mobRate = WorldSettings.clampRate(MOB_RATE.get().floatValue());
            w.oreRate = WorldSettings.clampGenRate(ORE_RATE.get().floatValue());
            // Rates with fixed menu steps go through WorldSettings.nearest with their own table
            // rather than a clamp.
            w.dwellerRate = WorldSettings.nearest(WorldSettings.DWELLER_RATES, DWELLER_RATE.get().floatValue());
            w.brightness = BRIGHTNESS.get();
            w.night = NightPreset.byId(NIGHT.get());
            w.sleeping = SLEEPING.get();
            w.dungeonRate = WorldSettings.clampGenRate(DUNGEON_RATE.get().floatValue());
            w.noCaves = NO_CAVES.get();
            w.infected = INFECTED.get();
            w.infectedPriority = INFECTED_PRIORITY.get();
            w.chat = CHAT.get();
            // Int values such as this one are copied without extra checks and rely on the spec's
            // own range.
            w.chatRange = CHAT_RANGE.get();
            w.mpCommands = MP_COMMANDS.get();
            // Hunger and thirst share one table, APPETITE_RATES.
            w.hungerRate = WorldSettings.nearest(WorldSettings.APPETITE_RATES, HUNGER.get().floatValue());
            w.thirstRate = WorldSettings.nearest(WorldSettings.APPETITE_RATES, THIRST.get().floatValue());
            w.windRate = WorldSettings.nearest(WorldSettings.WIND_RATES, WIND.get().floatValue());
            // Rain and storm rarity likewise share the RARITIES table.
            w.rainRarity = WorldSettings.nearest(WorldSettings.RARITIES, RAIN.get().floatValue());
            w.stormRarity = WorldSettings.nearest(WorldSettings.RARITIES, STORMS.get().floatValue());
            w.tornadoes = TORNADOES.get();
            w.tornadoRarity = WorldSettings.nearest(WorldSettings.TORNADO_RARITIES, TORNADO_RARITY.get().floatValue());
            w.randomHordes = RANDOM_HORDES.get();
            w.hordeNights = HORDE_NIGHTS.get();
            w.hordeEvery = HORDE_EVERY.get();
            w.hordeGrowth = WorldSettings.nearest(WorldSettings.HORDE_GROWTH, HORDE_GROWTH.get().floatValue());
            w.lightBurnout = LIGHT_BURNOUT.get();
            // rtpRange goes through unchanged; only the spec bounds of 100 to 100,000,000 apply.
            w.rtpRange = RTP_RANGE.get();
            w.lightDuration = WorldSettings.nearest(WorldSettings.LIGHT_DURATIONS, LIGHT_DURATION.get().floatValue());
            // 0 passes straight through, keeping the Auto setting.
            w.dayMinutes = DAY_MINUTES.get();
            w.nightMinutes = NIGHT_MINUTES.get();
            w.dwellers = DWELLERS.get();
            w.permaTime = PERMA_TIME.get();
            // Copied regardless of the dwellers flag above.
            w.originSurface = ORIGIN_SURFACE.get();
        } catch (Exception ignored) {
        }
        // The caller gets an object even when the config could not be read.
        return w;
    }

    /** Stores these settings as the next world's defaults. */
    public static void saveDefaults(WorldSettings w) {
        // Sets every newWorldDefaults value, then saves once at the end; an exception at any step
        // skips the rest, including the save.
        try {
            SEASON_DAYS.set(w.seasonDays);
            START_SUB.set(w.startSub);
            BRIGHTNESS.set(w.brightness);
            NIGHT.set(w.night.id());
            TRUE_DARKNESS.set(w.trueDarkness);
            SLEEPING.set(w.sleeping);
            // WorldSettings' floats are widened to double because these DoubleValue entries hold
            // Doubles.
            DUNGEON_RATE.set((double) w.dungeonRate);
            MOB_RATE.set((double) w.mobRate);
            ORE_RATE.set((double) w.oreRate);
            DWELLER_RATE.set((double) w.dwellerRate);
            NO_CAVES.set(w.noCaves);
            INFECTED.set(w.infected);
            INFECTED_PRIORITY.set(w.infectedPriority);
            CHAT.set(w.chat);
            CHAT_RANGE.set(w.chatRange);
            // Only the creation-screen default is stored here; the running world's flag lives on
            // WorldSettings.server, which MpCommands syncs.
            MP_COMMANDS.set(w.mpCommands);
            HUNGER.set((double) w.hungerRate);
            THIRST.set((double) w.thirstRate);
            WIND.set((double) w.windRate);
            RAIN.set((double) w.rainRarity);
            STORMS.set((double) w.stormRarity);
            TORNADOES.set(w.tornadoes);
            TORNADO_RARITY.set((double) w.tornadoRarity);
            RANDOM_HORDES.set(w.randomHordes);
            HORDE_NIGHTS.set(w.hordeNights);
            HORDE_EVERY.set(w.hordeEvery);
            // Widening is not exact: 1.1f becomes 1.100000023841858, which still sits inside the
            // 1.1-3.0 range.
            HORDE_GROWTH.set((double) w.hordeGrowth);
            LIGHT_BURNOUT.set(w.lightBurnout);
            RTP_RANGE.set(w.rtpRange);
            LIGHT_DURATION.set((double) w.lightDuration);
            DAY_MINUTES.set(w.dayMinutes);
            NIGHT_MINUTES.set(w.nightMinutes);
            DWELLERS.set(w.dwellers);
            PERMA_TIME.set(w.permaTime);
            ORIGIN_SURFACE.set(w.originSurface);
            // Writes the new values to the config file so they carry over to the next defaults()
            // call.
            SPEC.save();
        } catch (Exception ignored) {
        }
    }
}
