/*
 * Declares the mod's gameplay settings as a Forge config spec built once in the static
 * initializer, with sections for general, seasons, weather, heat sources, rooms, smoke, cold
 * slowness, padding and the thermal regulator. A defaultsVersion key records which preset the
 * saved file was written with. When migrate is handed a config event for this spec, it resets the
 * campfire values and raises that key to 2. Other code reads values through the get overloads,
 * which fall back to a caller default if reading throws.
 */
package com.lk.thermal68;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.event.config.ModConfigEvent;

public final class ThermalConfig {
    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.BooleanValue ENABLED;
    /** Multiplier on how hard the Serene Seasons hit. */
    public static final ForgeConfigSpec.DoubleValue SEASON_STRENGTH;

    public static final ForgeConfigSpec.DoubleValue RAIN_EXTRA;
    public static final ForgeConfigSpec.DoubleValue SNOW_EXTRA;

    public static final ForgeConfigSpec.DoubleValue CAMPFIRE_TEMP;
    public static final ForgeConfigSpec.DoubleValue CAMPFIRE_RANGE;
    public static final ForgeConfigSpec.DoubleValue FURNACE_TEMP;
    public static final ForgeConfigSpec.DoubleValue FURNACE_RANGE;
    /** 68 Electrical electric radiator (while powered): like a furnace. */
    public static final ForgeConfigSpec.DoubleValue RADIATOR_TEMP;
    public static final ForgeConfigSpec.DoubleValue RADIATOR_RANGE;
    /** 68 Electrical air conditioner (while powered): cools toward this. */
    public static final ForgeConfigSpec.DoubleValue AC_TEMP;
    public static final ForgeConfigSpec.DoubleValue AC_RANGE;

    public static final ForgeConfigSpec.DoubleValue PAD_SCALE;

    public static final ForgeConfigSpec.DoubleValue REG_COMFORT;
    public static final ForgeConfigSpec.IntValue REG_W3;
    public static final ForgeConfigSpec.IntValue REG_W6;
    public static final ForgeConfigSpec.IntValue REG_W9;
    public static final ForgeConfigSpec.IntValue REG_MAX_SIZE;
    public static final ForgeConfigSpec.IntValue REG_MAX_HEIGHT;

    public static final ForgeConfigSpec.DoubleValue CLIPPINGS_CHANCE;

    public static final ForgeConfigSpec.BooleanValue COLD_SLOW;
    public static final ForgeConfigSpec.DoubleValue COLD_SLOW_START;
    public static final ForgeConfigSpec.DoubleValue COLD_SLOW_PER_DEGREE;
    public static final ForgeConfigSpec.DoubleValue COLD_SLOW_MAX;

    public static final ForgeConfigSpec.BooleanValue ROOMS;
    public static final ForgeConfigSpec.BooleanValue SMOKE;
    public static final ForgeConfigSpec.IntValue ROOM_MAX_SIZE;
    public static final ForgeConfigSpec.IntValue ROOM_MAX_VENTS;
    public static final ForgeConfigSpec.DoubleValue ROOM_HEAT_SPEED;
    public static final ForgeConfigSpec.DoubleValue ROOM_WALL_LOSS;
    /** Multiplier on how hard heat sources push the room temperature. */
    public static final ForgeConfigSpec.DoubleValue ROOM_HEAT_STRENGTH;
    public static final ForgeConfigSpec.DoubleValue ROOM_COOLING_STRENGTH;

    public static final ForgeConfigSpec.DoubleValue SMOKE_AMOUNT;
    public static final ForgeConfigSpec.DoubleValue SMOKE_OXYGEN;
    public static final ForgeConfigSpec.DoubleValue SMOKE_BREATHABLE;

    /** Version of the default values this config file was written with (preset migration). */
    public static ForgeConfigSpec.IntValue DEFAULTS_VERSION;

    /** Defaults version that migrate() brings older configs up to. */
    private static final int CURRENT_DEFAULTS_VERSION = 2;

    static {
        // Push and pop pairs name the file's sections, and each define between them lands in the
        // pushed section.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        b.push("general");
        ENABLED = b.comment("68 Thermal takes over Prototype Pain's temperature: seasons, padding, campfires/furnaces, rain and snow, Thermal Regulators.\nfalse = Prototype Pain's own temperature rules (padding and regulators then do nothing).")
                .define("enabled", true);
        b.pop();

        b.push("seasons");
        SEASON_STRENGTH = b.comment(
                "How hard the seasons hit (Serene Seasons). 1.0: temperate biomes +10 in summer / -15 in winter, cold biomes (taiga, snowy) +6 / -20,\ndeserts and badlands +12 / -10, jungles and swamps +6 / -6, oceans, rivers and beaches +6 / -10 (Prototype Pain degrees).")
                .defineInRange("seasonStrength", 1.0, 0.0, 3.0);
        b.pop();

        b.push("weather");
        RAIN_EXTRA = b.comment("Extra cooling while rain falls on you (on top of Prototype Pain's own -2 for being wet).")
                .defineInRange("rainCooling", 1.0, 0.0, 30.0);
        SNOW_EXTRA = b.comment("Cooling while snow falls on you.")
                .defineInRange("snowCooling", 5.0, 0.0, 30.0);
        b.pop();

        b.push("heatSources");
        b.comment("Campfires and lit furnaces / smokers / blast furnaces warm you. They don't stack: only the strongest one near you counts.");
        // Default 40.5 within 20.0 to 44.0; migrate writes this same 40.5, so the two must be
        // changed together.
        CAMPFIRE_TEMP = b.comment("Temperature (Prototype Pain scale, 36.6 = comfortable) a lit campfire warms the air to, however cold it is.",
                         "Full effect within half its range, fading to nothing at the edge. Soul campfires do 60%. Only the strongest heat source counts.")
                .defineInRange("campfireTemperature", 40.5, 20.0, 44.0);
        // Default 7.0 within 1.0 to 8.0, again mirrored by the value migrate writes.
        CAMPFIRE_RANGE = b.comment("Blocks until a campfire's warmth fades out.")
                .defineInRange("campfireRange", 7.0, 1.0, 8.0);
        // Lives in the heatSources section though it serves migration. A new file gets 1, which is
        // below CURRENT_DEFAULTS_VERSION of 2. The first migrate call on that file therefore
        // rewrites the campfire values with their current defaults and stores 2, and later calls
        // see 2 and stop.
        DEFAULTS_VERSION = b.comment("Don't change: lets an update bring old saved values up to date.")
                .defineInRange("defaultsVersion", 1, 1, 1000);
        FURNACE_TEMP = b.comment("Temperature a lit furnace, smoker or blast furnace warms the air to.")
                .defineInRange("furnaceTemperature", 37.5, 20.0, 44.0);
        // Furnace, radiator and air-conditioner ranges share the 1.0 to 8.0 bound of the campfire
        // range; their defaults are 4, 5 and 6 blocks.
        FURNACE_RANGE = b.defineInRange("furnaceRange", 4.0, 1.0, 8.0);
        RADIATOR_TEMP = b.comment("68 Electrical Radiator (while powered): warms the air toward this, like a furnace.")
                .defineInRange("radiatorTemperature", 37.5, 20.0, 44.0);
        RADIATOR_RANGE = b.defineInRange("radiatorRange", 5.0, 1.0, 8.0);
        // Same 20.0 to 44.0 scale as the heating temperatures; the default 35.5 sits below the
        // 36.6 comfort point named in the option text.
        AC_TEMP = b.comment("68 Electrical Air Conditioner (while powered): cools the air toward this; never warms you.")
                .defineInRange("airConditionerTemperature", 35.5, 20.0, 44.0);
        AC_RANGE = b.defineInRange("airConditionerRange", 6.0, 1.0, 8.0);
        b.pop();

        b.push("rooms");
        ROOMS = b.comment("Enclosed spaces keep their own air temperature. Heat sources warm the room's air where they are and it spreads",
                        "through the room (instead of working in a radius), walls hold heat, and the room cools slowly toward the outside",
                        "once the source is gone. Closed doors seep, open doors and holes to the sky let a lot out. /thermal68 room shows the room you're in.")
                .define("enabled", true);
        // Integer bounds 50 to 20000 with default 2000; the openings limit below allows 0 to 64,
        // default 4.
        ROOM_MAX_SIZE = b.comment("Most blocks of air a room can have. Bigger spaces (cave systems, huge halls) count as outside.")
                .defineInRange("maxRoomSize", 2000, 50, 20000);
        ROOM_MAX_VENTS = b.comment("Blocks of air open to the sky a room can have (chimneys, a gap in the roof, a doorway with no door).",
                        "More than this and it counts as outside.")
                .defineInRange("maxOpenings", 4, 0, 64);
        // Speed and wall loss have nonzero lower bounds (0.25 and 0.1), while the heat and cooling
        // strength multipliers can be set to 0.
        ROOM_HEAT_SPEED = b.comment("How fast rooms warm up and cool down (2.0 = twice as fast).")
                .defineInRange("heatSpeed", 1.0, 0.25, 4.0);
        ROOM_WALL_LOSS = b.comment("How much heat gets through walls, doors and glass (0.5 = rooms hold heat twice as well).")
                .defineInRange("wallHeatLoss", 1.0, 0.1, 5.0);
        ROOM_HEAT_STRENGTH = b.comment("Multiplies how strongly campfires, fires, furnaces, lava and radiators heat a room.")
                .defineInRange("heatSourceStrength", 1.0, 0.0, 5.0);
        ROOM_COOLING_STRENGTH = b.comment("Multiplies how strongly air conditioners and ice cool a room.")
                .defineInRange("coolingStrength", 1.0, 0.0, 5.0);
        b.pop();

        b.push("smoke");
        SMOKE = b.comment("Campfires, fires, lit furnaces and fuel generators fill rooms with smoke. It rises, fills the room from the ceiling",
                        "down and leaves through chimneys, holes and doors (open doors a lot, closed doors a little). It doesn't spread fire.")
                .define("enabled", true);
        SMOKE_AMOUNT = b.comment("Multiplies how much smoke everything makes.")
                .defineInRange("amount", 1.0, 0.0, 10.0);
        // Uses a 0 to 1 thickness scale with default 0.35. The oxygen loss below is bounded 0 to
        // 100, the same span the option text gives for oxygen.
        SMOKE_BREATHABLE = b.comment("Smoke thickness at your head (0-1) where it starts taking oxygen.")
                .defineInRange("breathableBelow", 0.35, 0.0, 1.0);
        SMOKE_OXYGEN = b.comment("Prototype Pain oxygen lost per second in the thickest smoke (it ramps up from breathableBelow; oxygen is 0-100).")
                .defineInRange("oxygenLossPerSecond", 6.0, 0.0, 100.0);
        b.pop();

        b.push("coldSlowness");
        // Start temperature runs 20 to 40 (default 36), per-degree loss 0 to 1 (default 0.025) and
        // the cap 0 to 0.9 (default 0.15).
        COLD_SLOW = b.comment("The colder your body, the slower you walk (on top of Prototype Pain's own slowdown below 35).")
                .define("enabled", true);
        COLD_SLOW_START = b.comment("Body temperature where it starts (normal is 36.6).")
                .defineInRange("startBelow", 36.0, 20.0, 40.0);
        COLD_SLOW_PER_DEGREE = b.comment("Speed lost per degree below that (0.025 = 2.5%).")
                .defineInRange("perDegree", 0.025, 0.0, 1.0);
        COLD_SLOW_MAX = b.comment("Most speed it can take (0.15 = 15%).")
                .defineInRange("max", 0.15, 0.0, 0.9);
        b.pop();

        b.push("padding");
        PAD_SCALE = b.comment("Multiplies every padding's warming / cooling / regulating strength.")
                .defineInRange("paddingStrength", 1.0, 0.0, 5.0);
        // A probability from 0 to 1; the default 0.06 is a 6% chance per eligible break.
        CLIPPINGS_CHANCE = b.comment("Chance that breaking grass, tall grass or ferns by hand drops Grass Clippings.")
                .defineInRange("grassClippingsChance", 0.06, 0.0, 1.0);
        b.pop();

        b.push("thermalRegulator");
        // Default 36.0 within 18.0 to 44.0, slightly below the 36.6 the option text calls
        // perfectly comfortable.
        REG_COMFORT = b.comment("Temperature a powered Thermal Regulator holds its area at (36.6 = perfectly comfortable).")
                .defineInRange("comfortTemperature", 36.0, 18.0, 44.0);
        // One comment covers all three wattage keys; each is an int from 0 to 100000, with
        // defaults 30, 50 and 70.
        REG_W3 = b.comment("68 Electrical power for each size (only used when 68 Electrical is installed).")
                .defineInRange("watts3x3", 30, 0, 100000);
        REG_W6 = b.defineInRange("watts6x6", 50, 0, 100000);
        REG_W9 = b.defineInRange("watts9x9", 70, 0, 100000);
        // Width allows 3 to 64 with default 24; height allows 2 to 64 with default 12.
        REG_MAX_SIZE = b.comment("Largest custom room (blocks across) the Thermal Configurator can set.")
                .defineInRange("maxCustomSize", 24, 3, 64);
        REG_MAX_HEIGHT = b.comment("Tallest custom room.")
                .defineInRange("maxCustomHeight", 12, 2, 64);
        b.pop();

        // Built after every define, so SPEC carries all sections and DEFAULTS_VERSION is ready for
        // migrate.
        SPEC = b.build();
    }

    /** Brings configs saved with older defaults up to date: resets the campfire values to the
     *  current defaults and stores the new defaults version. */
    public static void migrate(ModConfigEvent e) {
        // The event fires for each config the mod registers, so this identity check leaves other
        // specs, such as a client one, untouched.
        if (e.getConfig().getSpec() != SPEC) return;
        // Any exception inside is swallowed, and sets already made stay in memory. The version is
        // written after the campfire values, so an interrupted run keeps the old version and
        // repeats on the next event.
        try {
            int current = DEFAULTS_VERSION.get();
            // Files at version 2 or higher skip migration, including values raised by hand up to
            // the 1000 bound.
            if (current >= CURRENT_DEFAULTS_VERSION) return;
            CAMPFIRE_TEMP.set(40.5);
            CAMPFIRE_RANGE.set(7.0);
            DEFAULTS_VERSION.set(CURRENT_DEFAULTS_VERSION);
            // Writes the changed values and version back to the file, so the reset is not repeated
            // after a restart.
            e.getConfig().save();
        } catch (Exception ignored) {}
    }

    private ThermalConfig() {}

    /**
     * Each overload returns def when v.get() throws; for example, get(REG_W3, 30) still yields 30
     * if the read fails.
     */
    public static double get(ForgeConfigSpec.DoubleValue v, double def) {
        try { return v.get(); } catch (Exception e) { return def; }
    }
    public static int get(ForgeConfigSpec.IntValue v, int def) {
        try { return v.get(); } catch (Exception e) { return def; }
    }
    public static boolean get(ForgeConfigSpec.BooleanValue v, boolean def) {
        try { return v.get(); } catch (Exception e) { return def; }
    }
}
