// Stand-in for Forge's ConfigTracker: every registered config, by type.
package net.minecraftforge.fml.config;

import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();
    private final Map<ModConfig.Type, Set<ModConfig>> configSets = new EnumMap<>(ModConfig.Type.class);

    private ConfigTracker() {
        for (ModConfig.Type t : ModConfig.Type.values()) configSets.put(t, Collections.synchronizedSet(new LinkedHashSet<>()));
    }

    /**
     * Forge's tracker throws on a repeated file name; this one keeps both.
     */
    public void trackConfig(ModConfig config) { configSets.get(config.getType()).add(config); }

    public Map<ModConfig.Type, Set<ModConfig>> configSets() { return configSets; }
}
