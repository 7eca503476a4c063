/*
 * Builds a Forge client config spec holding sound volume, wire render distance, an infinite-wire
 * switch and the light glow toggle, and wraps reads and writes in helpers that swallow exceptions.
 * Getters fall back to the declared defaults when a read throws, and setters write and save
 * immediately.
 */
package com.lk.electrical68.client;

import net.minecraftforge.common.ForgeConfigSpec;

/** Client-side settings. */
public final class E68ClientConfig {
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.IntValue SOUND_VOLUME;
    public static final ForgeConfigSpec.IntValue WIRE_DISTANCE;
    public static final ForgeConfigSpec.BooleanValue WIRE_INFINITE;
    public static final ForgeConfigSpec.BooleanValue LIGHT_GLOW;
    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        SOUND_VOLUME = b.comment("Volume of every 68 Electrical sound (generators, turbines, alarms, switches, wires...), 0-100 %.")
                .defineInRange("electricalSoundVolume", 100, 0, 100);
        WIRE_DISTANCE = b.comment("How far away wires are drawn (blocks). Lower = better performance.")
                .defineInRange("wireRenderDistance", 128, 0, 10000);
        WIRE_INFINITE = b.comment("Draw wires at any distance (ignores wireRenderDistance).")
                .define("wireRenderInfinite", false);
        LIGHT_GLOW = b.comment("Coloured glow around lights coloured with the Light Customizer.")
                .define("colouredLightGlow", true);
        // build() must come after every define so that all four values belong to SPEC.
        SPEC = b.build();
    }
    private E68ClientConfig() {}
    public static float volume() {
        // Maps 0-100 to 0-1, so 50 gives 0.5; a failed read gives full volume.
        try { return SOUND_VOLUME.get() / 100f; } catch (Exception e) { return 1f; }
    }
    /** Max squared distance to render a wire from; negative = infinite. */
    public static double wireDistanceSq() {
        try {
            // A distance of 128 returns 16384; -1 signals infinite, so callers must treat any
            // negative result as no limit.
            if (WIRE_INFINITE.get()) return -1;
            double d = WIRE_DISTANCE.get();
            return d * d;
        } catch (Exception e) { return 128.0 * 128.0; }
    }
    public static boolean glow() {
        try { return LIGHT_GLOW.get(); } catch (Exception e) { return true; }
    }

    // sets the value and saves the config right away
    public static <T> void set(net.minecraftforge.common.ForgeConfigSpec.ConfigValue<T> v, T value) {
        try {
            v.set(value);
            v.save();
        } catch (Exception ignored) {}
    }
    /** Set the volume, clamped to 0-100, and save right away. */
    public static void setVolume(int percent) {
        try {
            // Out-of-range input is clamped first, so 150 stores 100 and -5 stores 0.
            SOUND_VOLUME.set(Math.max(0, Math.min(100, percent)));
            SOUND_VOLUME.save();
        } catch (Exception ignored) {}
    }
}
