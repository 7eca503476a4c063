/*
 * Declares every tunable of the mod as a Forge config value and builds them all into one spec,
 * SPEC, inside a single static initializer, so every handle exists as soon as the class loads. The
 * builder groups keys into named sections with push and pop, and each define returns a handle that
 * other code reads with get. Device running costs are generated from the device enum instead of
 * being written out one by one. cost and the safe overloads read handles and fall back to a
 * default when reading throws. migrate reacts to a config event for this spec and moves a config
 * at costs version 1 to version 2 by overwriting a few values and saving.
 */
package com.lk.electrical68;

import com.lk.electrical68.device.DeviceType;

import java.util.EnumMap;
import java.util.Map;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.event.config.ModConfigEvent;

/** All tunables. COSTS maps each device that isn't a power source to its configured running cost. */
public final class E68Config {

    /**
     * Built once, at the end of the static block, from every value defined before that point;
     * migrate compares against it by identity so that it ignores events for other specs.
     */
    public static final ForgeConfigSpec SPEC;

    // wires / networks
    public static final ForgeConfigSpec.DoubleValue MAX_SEGMENT;
    /**
     * With the defaults, 25 segments of up to 8 blocks give one wire at most 200 blocks of segment
     * length, and cost 25 wires, since the description charges one wire per segment whatever its
     * length.
     */
    public static final ForgeConfigSpec.IntValue MAX_SEGMENTS;
    /**
     * The range allows 0, which per the description means no hold time at all, and at most 600
     * seconds, which is ten minutes.
     */
    public static final ForgeConfigSpec.IntValue NON_OWNER_CUT_SECONDS;
    public static final ForgeConfigSpec.DoubleValue NON_OWNER_BREAK_SPEED;

    // sources
    public static final ForgeConfigSpec.IntValue SOLAR_SMALL, SOLAR_LARGE, SOLAR_MASSIVE, SOLAR_INDUSTRIAL,
            GROUND_SOLAR;
    public static final ForgeConfigSpec.IntValue WIND_SMALL, WIND_MEDIUM, WIND_LARGE, WIND_MASSIVE, WIND_INDUSTRIAL;
    /**
     * Read together per their descriptions: a small turbine rated at 20 rW reaches 20 × 2.5 = 50
     * rW in strong wind, makes at least 20 × 0.23 = 4.6 rW whenever there is wind, and never less
     * than 20 × 0.25 = 5 rW. The floor is saved under the key windFloorFraction, not a name that
     * matches the field.
     */
    public static final ForgeConfigSpec.DoubleValue WIND_NORMAL_SPEED, WIND_MAX_BOOST, WIND_MIN_FRACTION,
            WIND_IDLE_FRACTION;
    /**
     * Paired with the minutes-per-coal values: a small generator gives 16 rW for 8 minutes per
     * coal, while a large one gives 65 rW for only 4, so bigger units trade burn time for output.
     */
    public static final ForgeConfigSpec.IntValue GEN_SMALL_OUT, GEN_MEDIUM_OUT, GEN_LARGE_OUT;
    public static final ForgeConfigSpec.IntValue GEN_MASSIVE_OUT, GEN_INDUSTRIAL_OUT;
    public static final ForgeConfigSpec.DoubleValue GEN_SMALL_MINUTES, GEN_MEDIUM_MINUTES, GEN_LARGE_MINUTES,
            GEN_MASSIVE_MINUTES, GEN_INDUSTRIAL_MINUTES;
    /**
     * The range starts at 1, so this cap can never be set to zero.
     */
    public static final ForgeConfigSpec.IntValue TEST_GENERATOR_MAX;
    // pump jacks / fuel
    public static final ForgeConfigSpec.IntValue PUMP_FUEL_PER_CYCLE, PUMP_TANK, PUMP_MAX_DEPTH;
    /**
     * At the reference depth of 4, a basic pump jack makes 100 mB every 8 minutes, so its 1000 mB
     * tank holds 10 cycles, or 80 minutes of pumping, before it stops.
     */
    public static final ForgeConfigSpec.DoubleValue PUMP_CYCLE_MINUTES, PUMP_REF_DEPTH;
    public static final ForgeConfigSpec.BooleanValue IV_FUEL_ONLY_FROM_PUMPJACKS; // Immersive Vehicles: only 68 Electrical fuel burns
    /**
     * The tanks grow with the speed multipliers: a Mk II at 2.5 times speed makes 250 mB per
     * reference cycle, so its 2500 mB tank also fills in about 10 cycles.
     */
    public static final ForgeConfigSpec.IntValue PUMP2_TANK, PUMP3_TANK;
    public static final ForgeConfigSpec.IntValue BIKE_OUTPUT, BIKE_MIN_FOOD, CRANK_OUTPUT, WASTE_OUTPUT, WASTE_SECONDS;
    public static final ForgeConfigSpec.DoubleValue BIKE_EXHAUSTION, CRANK_EXHAUSTION;
    public static final ForgeConfigSpec.DoubleValue PUMP2_RATE, PUMP3_RATE;
    public static final ForgeConfigSpec.IntValue OILGEN_SMALL_TANK, OILGEN_MEDIUM_TANK, OILGEN_LARGE_TANK,
            OILGEN_MASSIVE_TANK, OILGEN_INDUSTRIAL_TANK;
    /**
     * The defaults follow the 2.8 factor in the key description: 16 × 2.8 = 44.8, rounded to 45;
     * 40 × 2.8 = 112; 65 × 2.8 = 182.
     */
    public static final ForgeConfigSpec.IntValue CRUDEGEN_SMALL_OUT, CRUDEGEN_MEDIUM_OUT, CRUDEGEN_LARGE_OUT;
    public static final ForgeConfigSpec.IntValue GASGEN_SMALL_OUT, GASGEN_MEDIUM_OUT, GASGEN_LARGE_OUT;
    public static final ForgeConfigSpec.IntValue CRUDEGEN_MASSIVE_OUT, CRUDEGEN_INDUSTRIAL_OUT;
    public static final ForgeConfigSpec.IntValue GASGEN_MASSIVE_OUT, GASGEN_INDUSTRIAL_OUT;
    /**
     * Burn rates are per generator per minute: a small oil generator's 2000 mB tank lasts 2000 /
     * 40 = 50 minutes on crude or 2000 / 10 = 200 minutes on gasoline, before the larger burn of
     * the massive and industrial sizes.
     */
    public static final ForgeConfigSpec.DoubleValue CRUDEGEN_BURN, GASGEN_BURN;
    public static final ForgeConfigSpec.IntValue PUMP4_TANK, PUMP5_TANK;
    public static final ForgeConfigSpec.IntValue OILREF_IN_TANK, OILREF_OUT_TANK;
    public static final ForgeConfigSpec.IntValue OILREF_BATCH_CRUDE, OILREF_BATCH_GAS;
    /**
     * Each batch turns 100 mB of crude into 70 mB of gasoline in 20 s once the furnace is hot. A
     * full 8000 mB crude tank is therefore 80 batches: 1600 s, or about 27 minutes, yielding 5600
     * mB.
     */
    public static final ForgeConfigSpec.IntValue OILREF_BATCH_SECONDS, OILREF_HEAT_SECONDS;
    public static final ForgeConfigSpec.IntValue COMBINER_TANK, FACTORY_COST_PER_SMELT;
    /**
     * Sizes are in mB, so the small tank's 350 000 is 350 buckets; the range allows up to 100 000
     * 000.
     */
    public static final ForgeConfigSpec.IntValue TANK_SMALL, TANK_MEDIUM, TANK_LARGE, TANK_MASSIVE;
    public static final ForgeConfigSpec.DoubleValue PUMP4_RATE, PUMP5_RATE, PUMP_OUTER_BONUS;
    public static final ForgeConfigSpec.IntValue REFINERY_TANK, REFINERY_FUEL_PER_PLASTIC, REFINERY_SECONDS;
    /**
     * The medium jug is saved under the key jerryCan, not a name that matches JUG_MEDIUM.
     */
    public static final ForgeConfigSpec.IntValue JUG_SMALL, JUG_MEDIUM, JUG_LARGE;
    public static final ForgeConfigSpec.IntValue BARREL_CAPACITY, BARREL_MIN_EXPLODE;
    /**
     * Per the descriptions, a full 550 mB barrel explodes at strength 4, weaker with less fuel,
     * and below 100 mB it only breaks. Against a hit of about 6, its 20 health takes four hits.
     */
    public static final ForgeConfigSpec.DoubleValue BARREL_HEALTH, BARREL_BLAST;
    public static final ForgeConfigSpec.BooleanValue BARREL_BREAKS_BLOCKS;

    // other mods' machines (power requirements)
    public static final ForgeConfigSpec.BooleanValue REQUIRE_POWER_OTHER_MODS;
    public static final ForgeConfigSpec.IntValue COST_MINI_FRIDGE, COST_FRIDGE, COST_FREEZER;
    public static final ForgeConfigSpec.IntValue COST_EXTERNAL;
    // Smokeleaf Industries (Forge Energy) machines
    public static final ForgeConfigSpec.IntValue COST_FE_MACHINE;
    /**
     * The minimum is 1, so a powered machine is always offered some energy each tick, though its
     * own input limit can take less, per the description.
     */
    public static final ForgeConfigSpec.IntValue FE_PER_TICK;

    // third-party patches
    public static final ForgeConfigSpec.BooleanValue SI_DISABLE_WEAPONS, SI_RECIPE_TWEAKS, SI_DISABLE_STRUCTURES;
    /**
     * A multiplier on top speed, limited to 0.25 to 5.0; 1.0 leaves boats unchanged.
     */
    public static final ForgeConfigSpec.DoubleValue BOAT_SPEED;

    // batteries
    public static final ForgeConfigSpec.IntValue SMALL_OUT, MEDIUM_OUT, LARGE_OUT;
    /**
     * Charge rates are percent per 3 seconds for each rW coming in: a small battery taking its
     * full 12 rW gains 12 × 0.5 = 6% per 3 s, so it goes from empty to full in about 100 / 6 × 3 =
     * 50 s.
     */
    public static final ForgeConfigSpec.DoubleValue SMALL_RATE, MEDIUM_RATE, LARGE_RATE;
    public static final ForgeConfigSpec.DoubleValue SMALL_MINUTES, MEDIUM_MINUTES, LARGE_MINUTES;
    public static final ForgeConfigSpec.IntValue INDUSTRIAL_OUT, GRID_OUT;
    /**
     * With the defaults, both big batteries charge on about the same clock: industrial 150 × 0.025
     * = 3.75% and grid 400 × 0.0094 = 3.76% per 3 s, so about 80 s from empty to full at max
     * input. Their range floor is 0.0001, ten times lower than the small batteries' 0.001.
     */
    public static final ForgeConfigSpec.DoubleValue INDUSTRIAL_RATE, GRID_RATE;
    public static final ForgeConfigSpec.DoubleValue INDUSTRIAL_MINUTES, GRID_MINUTES;

    // power distribution (grid)
    public static final ForgeConfigSpec.IntValue WIRE_CAPACITY;
    public static final ForgeConfigSpec.IntValue FENCE_MAX_BLOCKS;
    /**
     * Poles allow 32-block segments, four times the default 8-block maxSegmentLength of an
     * ordinary segment.
     */
    public static final ForgeConfigSpec.DoubleValue POLE_SPAN;
    public static final ForgeConfigSpec.DoubleValue FENCE_DAMAGE;
    public static final ForgeConfigSpec.BooleanValue FENCE_SHOCKS_TRUSTED;

    // device costs
    public static final Map<DeviceType, ForgeConfigSpec.IntValue> COSTS = new EnumMap<>(DeviceType.class);

    // other mods integration
    public static final ForgeConfigSpec.BooleanValue REQUIRE_POWER_MACAW_LIGHTS, REQUIRE_POWER_MOTOR_DOORS,
            REQUIRE_POWER_SECURITYCRAFT, UNPOWERED_DOORS_CLOSE, REQUIRE_POWER_WEATHER2,
            REQUIRE_POWER_IRONFURNACES_FACTORY, REQUIRE_POWER_WATERFRAMES;
    public static final ForgeConfigSpec.IntValue COST_FOREIGN_SIREN, COST_FOREIGN_MACHINE, COST_FOREIGN_LIGHT,
            COST_FOREIGN_DOOR, COST_FOREIGN_KEYPAD, COST_FOREIGN_LOCK, COST_FOREIGN_CAMERA, COST_FOREIGN_FENCE,
            COST_FOREIGN_SC_MACHINE, COST_FOREIGN_TROPHY, FACTORY_COST_T1, FACTORY_COST_T2, FACTORY_COST_T3,
            COST_FOREIGN_DISPLAY;

    // tools
    public static final ForgeConfigSpec.IntValue OVERRIDE_SECONDS, OVERRIDE_DRAIN;
    public static final ForgeConfigSpec.IntValue DRILL_SECONDS, DRILL_DRAIN, DRILL_DURABILITY_PER_SECOND;
    public static final ForgeConfigSpec.IntValue TABLET_DRAIN, MONITOR_DRAIN, REMOTE_DRAIN, TASER_DRAIN,
            WALKIE_DRAIN_PER_MINUTE;
    public static final ForgeConfigSpec.IntValue CHARGE_PER_SECOND, HEAVY_CHARGE_PER_SECOND;

    // gameplay
    public static final ForgeConfigSpec.BooleanValue SUPPRESS_SPAWNS_NEAR_LIGHTS;
    public static final ForgeConfigSpec.IntValue LIGHT_SPAWN_RADIUS, GROW_LIGHT_RADIUS;
    public static final ForgeConfigSpec.DoubleValue GROW_LIGHT_CHANCE;
    public static final ForgeConfigSpec.BooleanValue ALERT_CHAT;
    public static final ForgeConfigSpec.IntValue TESLA_DAMAGE;

    static {
        // One builder collects every key. Each comment call labels the define after it, and each
        // push opens a section that must be closed by its pop before the next section starts.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        b.push("wires");
        MAX_SEGMENTS = b.comment("Most segments (bends/anchors + 1) one wire can have from port to port.")
                .defineInRange("maxSegmentsPerWire", 25, 1, 1000);
        MAX_SEGMENT = b.comment("Longest distance (blocks) one wire segment can span. Every segment, of any " +
                        "length up to this, uses 1 wire.")
                .defineInRange("maxSegmentLength", 8.0D, 1.0D, 32.0D);
        NON_OWNER_CUT_SECONDS = b.comment("Seconds a non-owner must hold the Wire Stripper on a wire to cut it.")
                .defineInRange("nonOwnerCutSeconds", 30, 0, 600);
        NON_OWNER_BREAK_SPEED = b.comment("Break speed multiplier for devices you don't own (0.1 = ten times slower).")
                .defineInRange("nonOwnerBreakSpeed", 0.1D, 0.0D, 1.0D);
        b.pop();

        b.push("sources");
        // Solar figures are the peak at noon in clear weather, per the description.
        SOLAR_SMALL = b.comment("Small solar panel output at noon in clear weather (rW).")
                .defineInRange("solarSmall", 24, 0, 10_000);
        SOLAR_LARGE = b.comment("Large solar panel output at noon in clear weather (rW).")
                .defineInRange("solarLarge", 48, 0, 10_000);
        SOLAR_MASSIVE = b.comment("1.18.0: Massive (3x2) and Industrial (5x3) solar panels, and each Ground " +
                        "Solar Panel in a chain.")
                .defineInRange("solarMassive", 110, 0, 100_000);
        SOLAR_INDUSTRIAL = b.defineInRange("solarIndustrial", 240, 0, 100_000);
        GROUND_SOLAR = b.defineInRange("groundSolarPerPanel", 8, 0, 10_000);
        WIND_SMALL = b.comment("Wind turbine output at normal wind (rW). Stronger wind gives more, up to " +
                        "windMaxBoost times this.")
                .defineInRange("windSmall", 20, 0, 10_000);
        WIND_MEDIUM = b.defineInRange("windMedium", 60, 0, 10_000);
        WIND_LARGE = b.defineInRange("windLarge", 105, 0, 10_000);
        WIND_MASSIVE = b.comment("1.18.0: Massive (4x4 base, 32 tall) and Industrial (3x3 base, 90 tall) turbines.")
                .defineInRange("windMassive", 300, 0, 100_000);
        WIND_INDUSTRIAL = b.defineInRange("windIndustrial", 750, 0, 100_000);
        WIND_NORMAL_SPEED = b.comment("Weather2 wind speed treated as 'normal' wind (turbines make their rated " +
                        "output here).")
                .defineInRange("windNormalSpeed", 0.5D, 0.01D, 10.0D);
        WIND_MAX_BOOST = b.comment("Most a turbine can make in strong wind, as a multiple of its rated output.")
                .defineInRange("windMaxBoost", 2.5D, 1.0D, 10.0D);
        WIND_MIN_FRACTION = b.comment("Least a turbine makes whenever there is any wind, as a fraction of its " +
                        "rated output.")
                .defineInRange("windMinFraction", 0.23D, 0.0D, 1.0D);
        WIND_IDLE_FRACTION = b.comment("The least a turbine ever makes, whatever the wind, height or sky, as a " +
                        "fraction of its rated output.")
                .defineInRange("windFloorFraction", 0.25D, 0.0D, 1.0D);
        GEN_SMALL_OUT = b.comment("Generator outputs (rW) and how many minutes one coal lasts in each.")
                .defineInRange("generatorSmallOutput", 16, 0, 10_000);
        GEN_MEDIUM_OUT = b.defineInRange("generatorMediumOutput", 40, 0, 10_000);
        GEN_LARGE_OUT = b.defineInRange("generatorLargeOutput", 65, 0, 10_000);
        // The minutes-per-coal floor of 0.1 keeps the burn time of a coal above zero.
        GEN_SMALL_MINUTES = b.defineInRange("generatorSmallMinutesPerCoal", 8.0D, 0.1D, 600.0D);
        GEN_MEDIUM_MINUTES = b.defineInRange("generatorMediumMinutesPerCoal", 6.0D, 0.1D, 600.0D);
        GEN_LARGE_MINUTES = b.defineInRange("generatorLargeMinutesPerCoal", 4.0D, 0.1D, 600.0D);
        GEN_MASSIVE_OUT = b.comment("1.18.0: Massive (5x2x2) and Industrial (7x3x3) coal generators.")
                .defineInRange("generatorMassiveOutput", 150, 0, 100_000);
        GEN_INDUSTRIAL_OUT = b.defineInRange("generatorIndustrialOutput", 320, 0, 100_000);
        GEN_MASSIVE_MINUTES = b.defineInRange("generatorMassiveMinutesPerCoal", 2.5D, 0.1D, 600.0D);
        GEN_INDUSTRIAL_MINUTES = b.defineInRange("generatorIndustrialMinutesPerCoal", 1.5D, 0.1D, 600.0D);
        CRANK_OUTPUT = b.comment("Hand Crank Generator output while someone holds right-click on it (rW).")
                .defineInRange("handCrankOutput", 9, 0, 10_000);
        // At about 5 turns a second, 0.012 per turn is 0.06 exhaustion a second, so about 67
        // seconds of cranking use 4 exhaustion, half a drumstick by the bicycle description's
        // measure.
        CRANK_EXHAUSTION = b.comment("Hunger exhaustion per turn of the crank (about 5 a second).")
                .defineInRange("handCrankExhaustionPerTurn", 0.012D, 0.0D, 10.0D);
        WASTE_OUTPUT = b.comment("Waste Generator: output while it burns Rot (rW), and seconds each Rot lasts.")
                .defineInRange("wasteOutput", 7, 0, 10_000);
        // The minimum is 1, so each Rot lasts at least one second.
        WASTE_SECONDS = b.defineInRange("wasteSecondsPerRot", 30, 1, 3600);
        BIKE_OUTPUT = b.comment("Bicycle Generator output while someone sits on it (rW).")
                .defineInRange("bicycleOutput", 12, 0, 10_000);
        // At 0.1 per second, a rider uses 4 exhaustion, half a drumstick, every 40 seconds, and
        // the food floor below stops pedalling at level 4.
        BIKE_EXHAUSTION = b.comment("Hunger exhaustion per second of pedalling (sprinting is about 0.5). " +
                        "4 exhaustion = half a drumstick.")
                .defineInRange("bicycleExhaustionPerSecond", 0.1D, 0.0D, 10.0D);
        BIKE_MIN_FOOD = b.comment("Below this food level (0-20) you're too hungry to pedal.")
                .defineInRange("bicycleMinFood", 4, 0, 20);
        TEST_GENERATOR_MAX = b.comment("Highest output the creative test generator can be set to.")
                .defineInRange("testGeneratorMaxOutput", 100_000, 1, 100_000);
        b.pop();

        b.push("pumpjacks");
        PUMP_FUEL_PER_CYCLE = b.comment("Fuel (mB) a pump jack makes per cycle on 'reference' sand depth. " +
                        "A car holds about 15000.")
                .defineInRange("fuelPerCycle", 100, 1, 1_000_000);
        PUMP_CYCLE_MINUTES = b.comment("Length of one pump cycle in minutes.")
                .defineInRange("cycleMinutes", 8.0D, 0.05D, 10_000.0D);
        PUMP_TANK = b.comment("Fuel a pump jack holds before it stops pumping (mB).")
                .defineInRange("tankSize", 1000, 1, 1_000_000);
        // The 0.5 floor keeps the reference depth above zero. With the default maxSandDepth of 8,
        // a fully deep 3x3 averages twice the reference depth of 4.
        PUMP_REF_DEPTH = b.comment("Average sand depth (in the 3x3 under the pump jack) that gives exactly " +
                        "fuelPerCycle. Deeper sand pumps faster, shallower slower.")
                .defineInRange("referenceSandDepth", 4.0D, 0.5D, 64.0D);
        PUMP_MAX_DEPTH = b.comment("Deepest sand counted under each column.")
                .defineInRange("maxSandDepth", 8, 1, 64);
        PUMP2_RATE = b.comment("How much faster a Pump Jack Mk II / Mk III pumps than a basic one.")
                .defineInRange("mk2SpeedMultiplier", 2.5D, 0.1D, 100.0D);
        PUMP3_RATE = b.defineInRange("mk3SpeedMultiplier", 5.0D, 0.1D, 100.0D);
        PUMP4_RATE = b.defineInRange("mk4SpeedMultiplier", 8.0D, 0.1D, 100.0D);
        PUMP5_RATE = b.defineInRange("mk5SpeedMultiplier", 12.0D, 0.1D, 100.0D);
        PUMP2_TANK = b.comment("Tank size of the Mk II / Mk III (mB).")
                .defineInRange("mk2TankSize", 2500, 1, 1_000_000);
        PUMP3_TANK = b.defineInRange("mk3TankSize", 5000, 1, 1_000_000);
        PUMP4_TANK = b.defineInRange("mk4TankSize", 10000, 1, 1_000_000);
        PUMP5_TANK = b.defineInRange("mk5TankSize", 20000, 1, 1_000_000);
        // At the default 0.125, the outer sand adds at most 12.5 mB to the basic 100 mB cycle.
        PUMP_OUTER_BONUS = b.comment("Sand in the 8x8 around a pump jack (outside the 3x3 under it), 8 deep, " +
                        "adds up to this much of a cycle (0.125 = 1/8).")
                .defineInRange("outerSandBonus", 0.125D, 0.0D, 10.0D);
        // A plain boolean define with no range. It defaults to true, so the engines of the other
        // mod take only e68_fuel unless this is turned off.
        IV_FUEL_ONLY_FROM_PUMPJACKS = b.comment("Immersive Vehicles engines only accept 68 Electrical fuel (e68_fuel) " +
                        "- lava, ethanol and other mods' fuels stop working.")
                .define("immersiveVehiclesFuelOnlyFromPumpJacks", true);
        b.pop();

        b.push("oil");
        CRUDEGEN_SMALL_OUT = b.comment("Crude oil generator outputs (rW): 2.8x the coal generators (16 / 40 / 65).")
                .defineInRange("crudeSmallOutputRW", 45, 0, 100_000);
        CRUDEGEN_MEDIUM_OUT = b.defineInRange("crudeMediumOutputRW", 112, 0, 100_000);
        CRUDEGEN_LARGE_OUT = b.defineInRange("crudeLargeOutputRW", 182, 0, 100_000);
        CRUDEGEN_MASSIVE_OUT = b.comment("1.18.0: massive and industrial crude generators (they burn 1.5x and 2x " +
                        "the crude).")
                .defineInRange("crudeMassiveOutputRW", 400, 0, 100_000);
        CRUDEGEN_INDUSTRIAL_OUT = b.defineInRange("crudeIndustrialOutputRW", 720, 0, 100_000);
        GASGEN_SMALL_OUT = b.comment("Gas generator outputs (rW). 1.12.0: 45 more than before.")
                .defineInRange("gasSmallOutput", 103, 0, 100_000);
        GASGEN_MEDIUM_OUT = b.defineInRange("gasMediumOutput", 189, 0, 100_000);
        GASGEN_LARGE_OUT = b.defineInRange("gasLargeOutput", 279, 0, 100_000);
        GASGEN_MASSIVE_OUT = b.comment("1.18.0: massive and industrial gas generators (they burn 1.5x and 2x " +
                        "the gasoline).")
                .defineInRange("gasMassiveOutput", 600, 0, 100_000);
        GASGEN_INDUSTRIAL_OUT = b.defineInRange("gasIndustrialOutput", 1050, 0, 100_000);
        CRUDEGEN_BURN = b.comment("Crude oil each crude oil generator burns per minute while running (mB).")
                .defineInRange("crudeBurnPerMinute", 40.0D, 0.01D, 100_000.0D);
        GASGEN_BURN = b.comment("Gasoline each gas generator burns per minute while running (mB).")
                .defineInRange("gasBurnPerMinute", 10.0D, 0.01D, 100_000.0D);
        OILGEN_SMALL_TANK = b.comment("Oil generator tank sizes (mB).")
                .defineInRange("oilGeneratorSmallTank", 2000, 1, 1_000_000);
        OILGEN_MEDIUM_TANK = b.defineInRange("oilGeneratorMediumTank", 4000, 1, 1_000_000);
        OILGEN_LARGE_TANK = b.defineInRange("oilGeneratorLargeTank", 8000, 1, 1_000_000);
        OILGEN_MASSIVE_TANK = b.defineInRange("oilGeneratorMassiveTank", 16000, 1, 1_000_000);
        OILGEN_INDUSTRIAL_TANK = b.defineInRange("oilGeneratorIndustrialTank", 32000, 1, 1_000_000);
        // A full 4000 mB tank at 250 mB per plastic makes 16 plastics, taking 16 × 30 s = 8
        // minutes.
        REFINERY_TANK = b.comment("Plastic Refinery crude oil tank (mB).")
                .defineInRange("plasticRefineryTank", 4000, 1, 1_000_000);
        REFINERY_FUEL_PER_PLASTIC = b.comment("Crude oil the Plastic Refinery uses per plastic (mB).")
                .defineInRange("refineryFuelPerPlastic", 250, 1, 1_000_000);
        REFINERY_SECONDS = b.comment("Seconds per plastic.")
                .defineInRange("refinerySecondsPerPlastic", 30, 1, 100_000);
        OILREF_IN_TANK = b.comment("Oil Refinery tanks (mB): crude oil in, gasoline out.")
                .defineInRange("oilRefineryCrudeTank", 8000, 1, 1_000_000);
        OILREF_OUT_TANK = b.defineInRange("oilRefineryGasolineTank", 8000, 1, 1_000_000);
        OILREF_BATCH_CRUDE = b.comment("Each batch turns this much crude oil (mB)...")
                .defineInRange("oilRefineryBatchCrude", 100, 1, 1_000_000);
        OILREF_BATCH_GAS = b.comment("...into this much gasoline (mB).")
                .defineInRange("oilRefineryBatchGasoline", 70, 1, 1_000_000);
        OILREF_BATCH_SECONDS = b.comment("Seconds per batch once it's hot.")
                .defineInRange("oilRefineryBatchSeconds", 20, 1, 100_000);
        OILREF_HEAT_SECONDS = b.comment("Seconds of power it takes to heat the furnace from cold to full " +
                        "(it distils from 350°C and cools when unpowered).")
                .defineInRange("oilRefineryHeatUpSeconds", 40, 1, 100_000);
        COMBINER_TANK = b.comment("Fuel Combiner buffer (mB).")
                .defineInRange("fuelCombinerTank", 2000, 1, 1_000_000);
        TANK_SMALL = b.comment("Fluid tank sizes (mB; 1000 mB = 1 bucket). Any one fluid per tank: " +
                        "water, lava, crude oil, gasoline, other mods' fluids.")
                .defineInRange("smallTank", 350_000, 1, 100_000_000);
        TANK_MEDIUM = b.defineInRange("mediumTank", 750_000, 1, 100_000_000);
        TANK_LARGE = b.defineInRange("largeTank", 1_600_000, 1, 100_000_000);
        TANK_MASSIVE = b.defineInRange("massiveTank", 7_500_000, 1, 100_000_000);
        JUG_SMALL = b.comment("Fuel jug sizes (mB).").defineInRange("smallJug", 1000, 1, 1_000_000);
        JUG_MEDIUM = b.defineInRange("jerryCan", 2500, 1, 1_000_000);
        JUG_LARGE = b.defineInRange("largeJug", 5000, 1, 1_000_000);
        BARREL_CAPACITY = b.comment("Fuel barrel size (mB).")
                .defineInRange("barrelCapacityMB", 550, 1, 10_000_000);
        BARREL_HEALTH = b.comment("Damage a fuel barrel takes before it bursts (a punch is 1, an iron " +
                        "sword about 6).")
                .defineInRange("barrelHealth", 20.0D, 1.0D, 10_000.0D);
        BARREL_BLAST = b.comment("Explosion strength of a full barrel (TNT = 4). Scales down with less fuel; " +
                        "an empty barrel just breaks.")
                .defineInRange("barrelBlastFull", 4.0D, 0.0D, 20.0D);
        BARREL_BREAKS_BLOCKS = b.comment("Barrel explosions break blocks.")
                .define("barrelBreaksBlocks", true);
        // The range allows 0 and goes up to 10 000 000.
        BARREL_MIN_EXPLODE = b.comment("A barrel only explodes with at least this much fuel inside (mB). " +
                        "With less it just breaks and the fuel spills.")
                .defineInRange("barrelMinFuelToExplode", 100, 0, 10_000_000);
        b.pop();

        b.push("otherModMachines");
        REQUIRE_POWER_OTHER_MODS = b.comment("Velvito fridges/freezers and the 68 Thermal Thermal Regulator " +
                        "need 68 Electrical power. Without 68 Electrical installed they always work.")
                .define("requirePower", true);
        // These costs are in rW and may be 0. Per the description, the regulator ignores them and
        // uses its own 30, 50, 70 or custom value.
        COST_MINI_FRIDGE = b.comment("Power each uses (rW). The Thermal Regulator sets its own " +
                        "(30/50/70 or custom).")
                .defineInRange("miniFridge", 4, 0, 100_000);
        COST_FRIDGE = b.defineInRange("fridge", 8, 0, 100_000);
        COST_FREEZER = b.defineInRange("industrialFreezer", 15, 0, 100_000);
        COST_EXTERNAL = b.comment("Any other block tagged electrical68:needs_power.")
                .defineInRange("otherTagged", 5, 0, 100_000);
        // Per the description, this cost applies only while the machine's energy buffer is not
        // full, so a full machine draws nothing from the grid.
        COST_FE_MACHINE = b.comment("Smokeleaf Industries machines (Forge Energy) wired to the grid: power "
                + "used while their energy buffer isn't full.")
                .defineInRange("smokeleafMachine", 25, 0, 100_000);
        FE_PER_TICK = b.comment("Forge Energy a powered Smokeleaf machine gets from the grid every tick "
                + "(it can't take more than its own input limit).")
                .defineInRange("smokeleafFePerTick", 50, 1, 100_000);
        b.pop();

        b.push("packTweaks");
        // Uses the two-argument comment form, so the description is saved as two lines. Per that
        // description, a change takes effect only after a world restart, and buildings that were
        // already generated stay.
        SI_DISABLE_STRUCTURES = b.comment("Survival Instinct's buildings (gas stations, houses, camps...) " +
                        "never generate in new chunks. Needs a world restart to change.",
                "Buildings already in explored chunks stay.")
                .define("disableSurvivalInstinctStructures", true);
        SI_DISABLE_WEAPONS = b.comment("Survival Instinct weapons are disabled: no recipes, removed from loot, " +
                        "hidden from JEI / creative, and do nothing if held.")
                .define("disableSurvivalInstinctWeapons", true);
        SI_RECIPE_TWEAKS = b.comment("Polyethylene Sheet -> diamond in every recipe; Electronic Circuit uses " +
                        "redstone instead of repeaters and clay instead of plastic.")
                .define("recipeTweaks", true);
        BOAT_SPEED = b.comment("Boat top speed on water, times normal (2.0 = twice as fast, 1.0 = vanilla). " +
                        "Every kind of boat, not on ice.")
                .defineInRange("boatSpeedMultiplier", 2.0D, 0.25D, 5.0D);
        b.pop();

        b.push("batteries");
        b.comment("Battery charge is a percentage (0-100). Owners set each battery's output (0 to max) at a Grid Terminal.");
        // Per the description, this one value caps both the output and the input of the battery.
        SMALL_OUT = b.comment("Most a small battery can output, and the most it will take in (rW).")
                .defineInRange("smallMaxOutput", 12, 1, 100_000);
        MEDIUM_OUT = b.defineInRange("mediumMaxOutput", 19, 1, 100_000);
        LARGE_OUT = b.defineInRange("largeMaxOutput", 38, 1, 100_000);
        SMALL_RATE = b.comment("Percent gained every 3 seconds for each 1 rW going in.")
                .defineInRange("smallChargePercentPerWatt", 0.50D, 0.001D, 100.0D);
        MEDIUM_RATE = b.defineInRange("mediumChargePercentPerWatt", 0.25D, 0.001D, 100.0D);
        LARGE_RATE = b.defineInRange("largeChargePercentPerWatt", 0.10D, 0.001D, 100.0D);
        // Minutes are measured at max output: a full small battery gives 12 rW for 10 minutes, and
        // a large one gives 38 rW for 60.
        SMALL_MINUTES = b.comment("Minutes a full battery lasts at its max output (longer at lower output).")
                .defineInRange("smallMinutesAtMax", 10.0D, 0.1D, 100_000.0D);
        MEDIUM_MINUTES = b.defineInRange("mediumMinutesAtMax", 30.0D, 0.1D, 100_000.0D);
        LARGE_MINUTES = b.defineInRange("largeMinutesAtMax", 60.0D, 0.1D, 100_000.0D);
        INDUSTRIAL_OUT = b.comment("Industrial Battery (2x3x2) and Grid Battery (3x3x3).")
                .defineInRange("industrialMaxOutput", 150, 1, 100_000);
        GRID_OUT = b.defineInRange("gridMaxOutput", 400, 1, 100_000);
        INDUSTRIAL_RATE = b.defineInRange("industrialChargePercentPerWatt", 0.025D, 0.0001D, 100.0D);
        GRID_RATE = b.defineInRange("gridChargePercentPerWatt", 0.0094D, 0.0001D, 100.0D);
        INDUSTRIAL_MINUTES = b.defineInRange("industrialMinutesAtMax", 60.0D, 0.1D, 100_000.0D);
        GRID_MINUTES = b.defineInRange("gridMinutesAtMax", 60.0D, 0.1D, 100_000.0D);
        b.pop();

        b.push("distribution");
        // 0 is allowed and, per the description, removes the cap. Otherwise, with the default
        // 1000, a 1200 rW flow on an ordinary wire loses 200 rW, while a line from one transformer
        // straight into another carries any amount.
        WIRE_CAPACITY = b.comment("Most power (rW) one ordinary wire can carry; anything above that is lost. "
                        + "A wire from one Transformer straight into",
                "another is a high-voltage line and carries any amount. 0 = no limit (transformers then do nothing special).")
                .defineInRange("wireCapacity", 1000, 0, 1_000_000);
        POLE_SPAN = b.comment("Longest segment (blocks) for a wire going into or out of a Power Pole (normal "
                        + "segments: maxSegmentLength).")
                .defineInRange("poleSegmentLength", 32.0D, 1.0D, 128.0D);
        // With the default of 256, one energizer powers at most 256 fence blocks; the range is 1
        // to 10 000.
        FENCE_MAX_BLOCKS = b.comment("Most electric fence blocks one Fence Energizer can power.")
                .defineInRange("fenceMaxBlocks", 256, 1, 10_000);
        FENCE_DAMAGE = b.comment("Damage an electrified fence does each shock.")
                .defineInRange("fenceDamage", 4.0D, 0.0D, 100.0D);
        FENCE_SHOCKS_TRUSTED = b.comment("Not used any more: since 1.25.0 electric fences shock everyone, their owner and trusted players too.")
                .define("fenceShocksTrusted", false);
        b.pop();

        b.push("costs");
        b.comment("Power each device uses while running (rW).");
        // The range is 1 to 1000 and the default is 1, so a fresh or older config starts at
        // version 1 and migrate raises it to 2 on its first matching event.
        COSTS_VERSION = b.comment("Don't change: lets an update bring old saved costs up to date.")
                .defineInRange("costsVersion", 1, 1, 1000);
        // Defines one cost key per device type that is not source-like, named by the type's id and
        // defaulting to its defaultCost. Source-like types get no entry, which is why cost falls
        // back to defaultCost when the map has no handle. Adding a device type adds its key here
        // automatically.
        for (DeviceType t : DeviceType.values()) {
            if (!t.isSourceLike()) {
                COSTS.put(t, b.defineInRange(t.id(), t.defaultCost, 0, 100_000));
            }
        }
        // These costs cover blocks from other mods. Each is limited to 0 to 10 000 rW, lower than
        // the 100 000 of the generated keys above.
        COST_FOREIGN_LIGHT = b.comment("Macaw's lights and SecurityCraft motion lights")
                .defineInRange("foreign_light", 2, 0, 10_000);
        COST_FOREIGN_DOOR = b.comment("Motorized doors and trapdoors (garage, metal, portcullis...)")
                .defineInRange("foreign_motor_door", 2, 0, 10_000);
        COST_FOREIGN_KEYPAD = b.comment("SecurityCraft keypads, keycard readers, retinal scanners")
                .defineInRange("foreign_keypad", 1, 0, 10_000);
        COST_FOREIGN_LOCK = b.comment("SecurityCraft keypad doors, scanner doors and keypad containers")
                .defineInRange("foreign_lock", 1, 0, 10_000);
        COST_FOREIGN_CAMERA = b.comment("SecurityCraft security cameras")
                .defineInRange("foreign_camera", 3, 0, 10_000);
        COST_FOREIGN_FENCE = b.comment("SecurityCraft electrified iron fences")
                .defineInRange("foreign_fence", 5, 0, 10_000);
        COST_FOREIGN_SIREN = b.comment("Weather2 tornado sirens")
                .defineInRange("foreign_siren", 4, 0, 10_000);
        COST_FOREIGN_MACHINE = b.comment("Weather2 weather deflector and weather machine")
                .defineInRange("foreign_weather_machine", 20, 0, 10_000);
        COST_FOREIGN_SC_MACHINE = b.comment("SecurityCraft laser blocks, inventory scanner, alarm, "
                        + "portable radar, username logger, cage trap")
                .defineInRange("foreign_securitycraft_machine", 3, 0, 10_000);
        COST_FOREIGN_DISPLAY = b.comment("WaterFrames frames, TVs, big TVs, TV boxes and projectors")
                .defineInRange("foreign_display", 4, 0, 10_000);
        COST_FOREIGN_TROPHY = b.comment("SecurityCraft trophy system")
                .defineInRange("foreign_trophy_system", 8, 0, 10_000);
        // Declared with the pump and fuel fields but defined here in the costs section. Per its
        // description, a factory with three busy slots uses 3 × 11 = 33 rW, and an idle one uses
        // 0.
        FACTORY_COST_PER_SMELT = b.comment("Iron Furnaces with a Factory Augment use this much power for each "
                        + "factory slot that has something to smelt (0 when idle).")
                .defineInRange("factoryPerSmelt", 11, 0, 10_000);
        // Flat costs by tier. The 2-, 4- and 6-slot tiers default to 10, 20 and 30 rW, which works
        // out to 5 rW per slot.
        FACTORY_COST_T1 = b.comment("Iron Furnaces with a Factory Augment: 2-slot tier (copper/iron/silver furnaces)")
                .defineInRange("factory_tier1", 10, 0, 10_000);
        FACTORY_COST_T2 = b.comment("4-slot tier (gold/diamond/emerald furnaces)")
                .defineInRange("factory_tier2", 20, 0, 10_000);
        FACTORY_COST_T3 = b.comment("6-slot tier (obsidian/crystal/netherite and better)")
                .defineInRange("factory_tier3", 30, 0, 10_000);
        b.pop();

        b.push("other_mods");
        REQUIRE_POWER_MACAW_LIGHTS = b.comment("Macaw's electric lamps only turn on with power.")
                .define("requirePowerMacawLights", true);
        REQUIRE_POWER_MOTOR_DOORS = b.comment("Garage doors, metal doors, portcullises and metal trapdoors need power to open.")
                .define("requirePowerMotorizedDoors", true);
        REQUIRE_POWER_SECURITYCRAFT = b.comment("SecurityCraft keypads, readers, scanners, keypad doors/containers, cameras and electrified fences need power.")
                .define("requirePowerSecurityCraft", true);
        REQUIRE_POWER_WEATHER2 = b.comment("Weather2 tornado sirens, weather deflector and weather machine need power (patches Weather2; turn off if it ever causes problems).")
                .define("requirePowerWeather2", true);
        REQUIRE_POWER_IRONFURNACES_FACTORY = b.comment("Iron Furnaces with a Factory Augment run on 68 Electrical power instead of FE (patches Iron Furnaces).")
                .define("ironFurnacesFactoryUsesGrid", true);
        REQUIRE_POWER_WATERFRAMES = b.comment("WaterFrames frames, TVs and projectors only show / play anything while powered, and switch off when power is lost.")
                .define("requirePowerWaterFrames", true);
        // Per the description, false leaves a door frozen where it is when its power goes.
        UNPOWERED_DOORS_CLOSE = b.comment("Motorized doors slam shut when they lose power (false = they freeze where they are).")
                .define("unpoweredDoorsClose", true);
        b.pop();

        b.push("tools");
        // This key carries no description. The drain below is whole battery percent, so at 10% a
        // full battery covers 10 overrides.
        OVERRIDE_SECONDS = b.defineInRange("overrideSeconds", 30, 1, 3600);
        OVERRIDE_DRAIN = b.comment("Battery percent used per override.")
                .defineInRange("overrideDrain", 10, 0, 100);
        DRILL_SECONDS = b.comment("Seconds the Raid Drill takes to get through one reinforced block.")
                .defineInRange("raidDrillSeconds", 30, 1, 3600);
        // With the defaults, 8% per block lets a full battery drill 12 blocks (96%). Durability at
        // 1 per second over 30 seconds is 30 per block, so a 750-durability drill lasts 25 blocks.
        DRILL_DRAIN = b.comment("Battery percent used per reinforced block drilled.")
                .defineInRange("raidDrillDrain", 8, 0, 100);
        DRILL_DURABILITY_PER_SECOND = b.comment("Durability used per second of drilling (raid drill has 750).")
                .defineInRange("raidDrillDurabilityPerSecond", 1, 0, 750);
        TABLET_DRAIN = b.defineInRange("tabletDrainPerUse", 5, 0, 100);
        MONITOR_DRAIN = b.defineInRange("cameraMonitorDrainPerUse", 5, 0, 100);
        REMOTE_DRAIN = b.defineInRange("remoteDrainPerUse", 5, 0, 100);
        TASER_DRAIN = b.defineInRange("taserDrainPerShot", 10, 0, 100);
        // At 2% per minute, a full battery keeps a switched-on walkie-talkie running for 50
        // minutes.
        WALKIE_DRAIN_PER_MINUTE = b.comment("Battery percent a switched-on walkie-talkie uses per minute.")
                .defineInRange("walkieTalkieDrainPerMinute", 2, 0, 100);
        // The minimum is 1, so a station always adds charge: 5% per second fills an empty device
        // in 20 s, while the heavy station's 2% takes 50 s.
        CHARGE_PER_SECOND = b.comment("Percent per second the device charging station adds.")
                .defineInRange("chargePerSecond", 5, 1, 100);
        HEAVY_CHARGE_PER_SECOND = b.comment("Percent per second the heavy charging station adds to a raid drill.")
                .defineInRange("heavyChargePerSecond", 2, 1, 100);
        b.pop();

        b.push("gameplay");
        SUPPRESS_SPAWNS_NEAR_LIGHTS = b.comment("Powered electric lights stop monsters spawning naturally nearby.")
                .define("suppressSpawnsNearLights", true);
        LIGHT_SPAWN_RADIUS = b.defineInRange("lightSpawnRadius", 10, 1, 64);
        GROW_LIGHT_RADIUS = b.defineInRange("growLightRadius", 4, 1, 16);
        // At 0.25 every 2 seconds, a covered crop gets on average one extra growth tick every 8
        // seconds.
        GROW_LIGHT_CHANCE = b.comment("Chance per crop every 2 seconds to get an extra growth tick (only crops " +
                        "that can't see the sky).")
                .defineInRange("growLightChance", 0.25D, 0.0D, 1.0D);
        ALERT_CHAT = b.comment("Send '<device> is not powered' alerts to the owner's chat too.")
                .define("alertChat", true);
        // Damage ranges from 0 to 100, so a tesla coil can be set to do no damage.
        TESLA_DAMAGE = b.defineInRange("teslaCoilDamage", 4, 0, 100);
        b.pop();

        // Must stay last. A value defined after build would not belong to SPEC, and every static
        // final field above must be assigned before this block ends or the class does not compile.
        SPEC = b.build();
    }

    /**
     * Not final, and declared without an initializer after the static block. The block's
     * assignment is the only one, so adding an initializer here would overwrite, once the static
     * block has run, the handle that SPEC holds.
     */
    public static ForgeConfigSpec.IntValue COSTS_VERSION;

    /**
     * Private, so the class cannot be instantiated; everything in it is static.
     */
    private E68Config() {
    }

    /** One-time update for configs saved before costs version 2: sets the searchlight cost and the
     *  raid drill time and drain to their current values, then records version 2 and saves. */
    public static void migrate(ModConfigEvent e) {
        // Identity check against SPEC, so events for any other config return at once.
        if (e.getConfig().getSpec() != SPEC) return;
        try {
            // Reading can throw, for example before the config is loaded. Any exception ends
            // migration silently through the empty catch, and any sets already made stay.
            int v = COSTS_VERSION.get();
            // Version 2 or higher means the config is already migrated, so a saved config is
            // rewritten at most once unless costsVersion is set back to 1.
            if (v >= 2) return;
            ForgeConfigSpec.IntValue c = COSTS.get(com.lk.electrical68.device.DeviceType.SEARCHLIGHT);
            // The map has no entry if that type is source-like; the null check then skips the cost
            // update.
            if (c != null) c.set(29);
            DRILL_SECONDS.set(30);
            DRILL_DRAIN.set(8);
            // The version is raised only after the values are set, and save then writes everything
            // out. A failure before this point leaves the version at 1, so migration tries again
            // on the next matching event.
            COSTS_VERSION.set(2);
            e.getConfig().save();
        } catch (Exception ignored) {
        }
    }

    /** rW a device uses while running; falls back to the built-in default if config isn't loaded yet. */
    public static int cost(DeviceType t) {
        // Types without a cost key, the source-like ones, go straight to their defaultCost. Every
        // other type reads its handle through safe, with the same default as fallback.
        ForgeConfigSpec.IntValue v = COSTS.get(t);
        return v == null ? t.defaultCost : safe(v, t.defaultCost);
    }

    /**
     * Returns the configured value, or def if reading throws for any reason, such as reading
     * before the config is loaded. The overloads below do the same for decimal and boolean values.
     */
    public static int safe(ForgeConfigSpec.IntValue v, int def) {
        try {
            return v.get();
        } catch (Exception e) {
            return def;
        }
    }

    public static double safe(ForgeConfigSpec.DoubleValue v, double def) {
        try {
            return v.get();
        } catch (Exception e) {
            return def;
        }
    }

    public static boolean safe(ForgeConfigSpec.BooleanValue v, boolean def) {
        try {
            return v.get();
        } catch (Exception e) {
            return def;
        }
    }
}
