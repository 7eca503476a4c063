// Stand-in for Immersive Vehicles' ConfigSystem: its settings, of which the fuel types and what each burns.
package minecrafttransportsimulator.systems;

import java.util.LinkedHashMap;
import java.util.Map;

public class ConfigSystem {
    public static Settings settings = new Settings();

    public static class Settings {
        public Fuel fuel = new Fuel();
    }

    public static class Fuel {
        /** Fuel type to the fluids it burns and how well; as a server's config file might hold them. */
        public Map<String, Map<String, Double>> fuels = new LinkedHashMap<>(Map.of(
                "nothing", new LinkedHashMap<>(Map.of("minecraft:water", 0.0)),
                "electricity", new LinkedHashMap<>(Map.of("minecraft:redstone", 1.0)),
                "diesel", new LinkedHashMap<>(Map.of("minecraft:lava", 1.0))));
    }
}
