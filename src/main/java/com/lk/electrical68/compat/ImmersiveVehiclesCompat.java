/*
 * Rewrites the Immersive Vehicles fuel table, reached by reflection through
 * ConfigSystem.settings.fuel.fuels, according to IV_FUEL_ONLY_FROM_PUMPJACKS. The first call that
 * reaches the table snapshots it into original. Later calls with the option off restore from that
 * snapshot. With the option on, they replace each fuel type's map with a single e68_fuel entry.
 * Reflection errors are caught and logged.
 */
package com.lk.electrical68.compat;

import com.lk.electrical68.E68Config;
import com.lk.electrical68.Electrical68;

import java.util.HashMap;
import java.util.Map;

import net.minecraftforge.fml.ModList;

/**
 * Restrict or restore Immersive Vehicles fuel.
 */
public final class ImmersiveVehiclesCompat {
    /**
     * Deep copy taken on the first call that reaches the table, and never refreshed afterwards.
     */
    private static Map<String, Map<String, Double>> original;

    private ImmersiveVehiclesCompat() {}

    public static void applyFuelRule() {
        if (ModList.get() == null || !ModList.get().isLoaded("mts")) return;
        // true is the fallback handed to E68Config.safe.
        boolean e68only = E68Config.safe(E68Config.IV_FUEL_ONLY_FROM_PUMPJACKS, true);
        try {
            Class<?> configSystem = Class.forName("minecrafttransportsimulator.systems.ConfigSystem");
            Object settings = configSystem.getField("settings").get(null);
            if (settings == null) return;
            Object fuel = settings.getClass().getField("fuel").get(settings);
            if (fuel == null) return;
            Map<String, Map<String, Double>> fuels = (Map<String, Map<String, Double>>) fuel.getClass().getField("fuels").get(fuel);
            if (fuels == null) return;

            if (original == null) {
                original = new HashMap<>();
                for (Map.Entry<String, Map<String, Double>> e : fuels.entrySet()) {
                    // Inner maps are copied so the snapshot never shares map objects with the live
                    // table.
                    original.put(e.getKey(), new HashMap<>(e.getValue()));
                }
            }

            if (!e68only) {
                // Restore from the snapshot taken on the first call.
                for (Map.Entry<String, Map<String, Double>> e : original.entrySet()) {
                    // Copies again on restore, so repeated toggling keeps the snapshot unchanged;
                    // keys not in the snapshot are left as they are.
                    fuels.put(e.getKey(), new HashMap<>(e.getValue()));
                }
                return;
            }

            // Everything except "nothing" and electric fuel types now burns only our fuel.
            int n = 0;
            // For example, with keys nothing, electricity and diesel, only diesel is replaced,
            // giving n = 1.
            for (Map.Entry<String, Map<String, Double>> e : fuels.entrySet()) {
                if (e.getKey().equalsIgnoreCase("nothing")) continue;
                if (e.getKey().toLowerCase().contains("electric")) continue;
                Map<String, Double> only = new HashMap<>();
                only.put("e68_fuel", 1.0D);
                e.setValue(only);
                n++;
            }
            Electrical68.LOGGER.info("68 Electrical: Immersive Vehicles now only runs on 68 fuel ({} fuel types)", n);
        } catch (Throwable t) {
            Electrical68.LOGGER.warn("68 Electrical: couldn't apply the Immersive Vehicles fuel rule ({})", t.toString());
        }
    }
}
