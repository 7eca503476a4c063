// Stand-in for Spineclaw's server config: how often it may spawn.
package de.cadentem.spineclaw.config;

import net.minecraftforge.common.ForgeConfigSpec;

public class ServerConfig {
    public static final ForgeConfigSpec.IntValue CAN_SPAWN_MIN;
    public static final ForgeConfigSpec.IntValue CAN_SPAWN_MAX;
    public static final ForgeConfigSpec.IntValue CAN_SPAWN_COOLDOWN;
    public static final ForgeConfigSpec.DoubleValue SPAWN_CHANCE_PER_TICK;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        CAN_SPAWN_MIN = b.defineInRange("can_spawn_min", 12000, 1, Integer.MAX_VALUE);
        CAN_SPAWN_MAX = b.defineInRange("can_spawn_max", 24000, 1, Integer.MAX_VALUE);
        CAN_SPAWN_COOLDOWN = b.defineInRange("can_spawn_cooldown", 6000, 1, Integer.MAX_VALUE);
        SPAWN_CHANCE_PER_TICK = b.defineInRange("spawn_chance_per_tick", 0.001, 0, 1);
        // Never registered here, so no file sets these, unlike the mod's loaded config.
        b.build();
    }
}
