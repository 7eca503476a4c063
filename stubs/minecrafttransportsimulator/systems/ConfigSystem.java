// Stand-in for Immersive Vehicles' ConfigSystem: its settings, as far as the project reads them (the fuel table, empty until filled).
package minecrafttransportsimulator.systems;

import java.util.HashMap;
import java.util.Map;

public class ConfigSystem {
    public static Settings settings = new Settings();

    public static class Settings {
        public Fuel fuel = new Fuel();
    }

    public static class Fuel {
        /** Fuel type name to the fluids it takes and how much each is worth. */
        public Map<String, Map<String, Double>> fuels = new HashMap<>();
    }
}
