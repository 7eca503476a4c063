// Stand-in for Weather2's ServerTickHandler: each dimension's weather manager.
package weather2;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import weather2.weathersystem.WeatherManager;

public class ServerTickHandler {
    private static final Map<ResourceKey<Level>, WeatherManager> MANAGERS = new HashMap<>();

    public static WeatherManager getWeatherManagerFor(ResourceKey<Level> dimension) {
        // Creates a manager on demand here; Weather2 gives null for an unknown dimension.
        return MANAGERS.computeIfAbsent(dimension, d -> new WeatherManager());
    }
}
