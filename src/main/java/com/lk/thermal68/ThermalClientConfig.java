/*
 * Declares client-side display options as a Forge config spec, built once in the static
 * initializer under three sections: smoke, opioidVisuals and cold. Callers read values through the
 * get overloads, which return the caller's default instead of passing on any exception thrown
 * while reading.
 */
package com.lk.thermal68;

import net.minecraftforge.common.ForgeConfigSpec;

public final class ThermalClientConfig {

    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.BooleanValue SMOKE_FOG;
    public static final ForgeConfigSpec.BooleanValue SMOKE_PARTICLES;
    /** Multiplier on how many smoke particles are drawn. */
    public static final ForgeConfigSpec.DoubleValue SMOKE_PARTICLE_AMOUNT;

    public static final ForgeConfigSpec.BooleanValue DRUG_VISUALS;
    public static final ForgeConfigSpec.BooleanValue DRUG_SWAY;
    public static final ForgeConfigSpec.BooleanValue DRUG_AUDIO;
    public static final ForgeConfigSpec.DoubleValue DRUG_STRENGTH;

    public static final ForgeConfigSpec.BooleanValue COLD_SHAKE;
    public static final ForgeConfigSpec.DoubleValue COLD_SHAKE_STRENGTH;

    static {
        // Each push must be matched by a pop before the next section opens; otherwise later keys
        // would nest inside the previous section.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        b.push("smoke");
        SMOKE_FOG = b.comment("Smoke around your head closes in the view with grey haze.")
                .define("fog", true);
        SMOKE_PARTICLES = b.comment("Drifting smoke in smoky rooms.")
                .define("particles", true);
        // Bounded 0.0 to 3.0 with default 1.0, so 0 turns drawn smoke off and 3 triples it.
        SMOKE_PARTICLE_AMOUNT = b.comment("Multiplies how many smoke particles are drawn.")
                .defineInRange("particleAmount", 1.0, 0.0, 3.0);
        b.pop();

        b.push("opioidVisuals");
        DRUG_VISUALS = b.comment("Prototype Pain opioids: colours get stronger and brighter the more you're on, and the screen goes grey in withdrawal.")
                .define("enabled", true);
        DRUG_SWAY = b.comment("On heavier doses the view drifts on its own (the aim drifts too).")
                .define("cameraDrift", true);
        DRUG_AUDIO = b.comment("On opioids every sound gets muffled, slowed down and echoes, more the higher you are.")
                .define("sounds", true);
        DRUG_STRENGTH = b.comment("Multiplies how strong these screen effects are.")
                .defineInRange("strength", 1.0, 0.0, 2.0);
        b.pop();

        b.push("cold");
        // The only option in this spec that defaults to false; its strength multiplier below is
        // bounded 0.0 to 2.0.
        COLD_SHAKE = b.comment("1.91.0: once you're hypothermic (body below 35 C) you shiver: the view trembles, harder the colder you get. Off by default.")
                .define("shiverWhenHypothermic", false);
        COLD_SHAKE_STRENGTH = b.comment("Multiplies how hard the shivering shakes the view.")
                .defineInRange("shiverStrength", 1.0, 0.0, 2.0);
        b.pop();

        // Built last, after every field is assigned, so the spec holds all the keys defined above.
        SPEC = b.build();
    }

    private ThermalClientConfig() {}

    /**
     * Any exception from v.get(), including one from a null v, yields def; for example
     * get(SMOKE_FOG, true) gives true if the read fails.
     */
    public static boolean get(ForgeConfigSpec.BooleanValue v, boolean def) {
        try { return v.get(); } catch (Exception e) { return def; }
    }

    public static double get(ForgeConfigSpec.DoubleValue v, double def) {
        try { return v.get(); } catch (Exception e) { return def; }
    }
}
