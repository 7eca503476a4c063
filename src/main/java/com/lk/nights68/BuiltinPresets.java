/*
 * Holds the fixed list of presets, each a name, a blurb, a colour packed into an int, and a
 * function that writes its values into a WorldSettings. Each apply function first calls common,
 * which sets a shared group of flags, then writes its own values, so the fields common touches
 * start from the same baseline in every preset. Fields that neither common nor the preset sets
 * keep whatever value they had. Lookups use a derived id, the lower-cased name with spaces turned
 * into underscores, and ids() and byId both walk ALL in its declared order.
 */
package com.lk.nights68;

import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

/** The presets that ship with the mod. */
public final class BuiltinPresets {
    /**
     * apply changes the WorldSettings it is given in place and returns nothing.
     */
    public record Preset(String name, String blurb, int colour, Consumer<WorldSettings> apply) {}

    private BuiltinPresets() {}

    /**
     * The order here is the order ids() reports and byId searches.
     */
    public static final List<Preset> ALL = List.of(
        new Preset("Hardcore", "Twice the monsters, darker nights, the infected and hordes every week, "
                + "torches burn out, dirt and infection.", 0xFFE0A040, w -> {
            common(w);
            w.mobRate = 2.0f;
            w.hungerRate = 1.25f; w.thirstRate = 1.25f;
            w.night = NightPreset.DARK; w.lightDuration = 1.0f;
            // Hardcore is the only preset that leaves infectedPriority false.
            w.infected = true; w.infectedPriority = false;
            w.hordeEvery = 7; w.raiderNight = 5; w.hordeGrowth = 1.25f;
            w.dwellers = true; w.dwellerRate = 1.0f;
            w.oreRate = 1.0f; w.dungeonRate = 1.0f;
        }),
        new Preset("Zombie Apocalypse", "The infected everywhere: horde night every 3 days, raiders from "
                + "the 3rd, packs at night. No dwellers.", 0xFF70C050, w -> {
            common(w);
            w.mobRate = 3.0f;
            w.hungerRate = 1.25f; w.thirstRate = 1.25f;
            w.night = NightPreset.DARK; w.lightDuration = 1.0f;
            w.infected = true; w.infectedPriority = true;
            w.hordeEvery = 3; w.raiderNight = 3; w.hordeGrowth = 1.5f;
            w.dwellers = false; w.dwellerRate = 1.0f;
            w.oreRate = 1.0f; w.dungeonRate = 1.0f;
            // Only this preset turns starterKit on; common resets it to false for the other three.
            w.starterKit = true;
        }),
        new Preset("Expert", "Four times the monsters, very dark and random nights, hordes every 5 days, "
                + "scarcer ores, hunger and thirst 1.5x.", 0xFFE05050, w -> {
            common(w);
            w.mobRate = 4.0f;
            w.hungerRate = 1.5f; w.thirstRate = 1.5f;
            w.night = NightPreset.VERY_DARK; w.randomNights = true;
            w.lightDuration = 0.75f;
            w.infected = true; w.infectedPriority = true;
            w.hordeEvery = 5; w.raiderNight = 3; w.hordeGrowth = 1.5f;
            w.dwellers = true; w.dwellerRate = 1.5f;
            w.oreRate = 0.5f; w.dungeonRate = 0.5f;
            w.impairedHearing = true; w.healthHunger = true;
        }),
        new Preset("Master", "Eight times the monsters, pitch black, hordes every 3 days with raiders "
                + "from the first, the Origin on the surface, seasonal crops, no End It.", 0xFFB050E0, w -> {
            common(w);
            w.mobRate = 8.0f;
            w.hungerRate = 2.0f; w.thirstRate = 2.0f;
            // Master turns on trueDarkness and randomNights after common has set them to false.
            w.night = NightPreset.PITCH_BLACK; w.trueDarkness = true;
            w.randomNights = true;
            w.lightDuration = 0.5f;
            w.infected = true; w.infectedPriority = true;
            w.hordeEvery = 3; w.raiderNight = 1; w.hordeGrowth = 2.0f;
            w.dwellers = true; w.dwellerRate = 3.0f;
            w.originSurface = true;
            w.oreRate = 0.5f; w.dungeonRate = 0.25f;
            w.stormRarity = 0.5f;
            w.seasonalCrops = true;
            // Master is the only preset that sets endIt to false, overriding common's true.
            w.endIt = false; w.impairedHearing = true; w.healthHunger = true;
        })
    );

    /** Lower-case id for a preset, with spaces turned into underscores. */
    public static String id(Preset p) {
        // Example: "Zombie Apocalypse" becomes "zombie_apocalypse".
        return p.name().toLowerCase(Locale.ROOT).replace(' ', '_');
    }

    public static List<String> ids() {
        return ALL.stream().map(BuiltinPresets::id).toList();
    }

    public static Preset byId(String id) {
        // The comparison ignores case, so "HARDCORE" finds Hardcore; when nothing matches, the
        // method returns null, which callers have to handle.
        for (Preset p : ALL) if (id(p).equalsIgnoreCase(id)) return p;
        return null;
    }

    /** The shared survival spine; each preset turns the dials that define it. */
    private static void common(WorldSettings w) {
        w.starving = true; w.hygiene = true;
        w.lightBurnout = true;
        w.sleeping = false; w.randomHordes = true;
        w.hordeNights = true; w.graceOn = false;
        w.trueDarkness = false; w.randomNights = false;
        w.originSurface = false; w.seasonalCrops = false;
        w.endIt = true; w.impairedHearing = false;
        w.healthHunger = false; w.starterKit = false;
        w.stormRarity = 1.0f;
    }
}
