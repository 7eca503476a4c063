/*
 * Builds, when the class loads, a fixed catalogue of sea feature switches and answers whether a
 * given switch is active for some world settings. The static block calls category() and then t()
 * over and over, so each switch takes the category and abyss flag of the nearest category() call
 * above it. ALL keeps switches in declaration order and CATEGORIES keeps categories in call order.
 * The public on, onClient and onAny pick a settings object (server, current or client) and pass it
 * to the private on(settings, id). fillIfEmpty seeds an empty selection, ocean and abyss halves
 * separately.
 */
package com.lk.nights68;

/** The per-world sea feature switches, grouped by category, each with a
 *  title and a tip. Abyss switches only count when the abyss is on. */
public final class SeaTypes {
    private SeaTypes() {
    }

    /**
     * One switch. category and abyss are copied from the category() call in force when t() ran
     * rather than passed per entry. id repeats the map key, so a Type reached through in() or
     * ALL.values() still carries it.
     */
    public record Type(String id, String category, boolean abyss, String title, String tip) {
    }

    /**
     * Keyed by id in insertion order, so in() and the fill loops see switches in the order the
     * static block declares them. Adding an id a second time would replace its Type but keep its
     * first position. The static block can use this map because Java runs static initialisers in
     * textual order and this field comes before the block.
     */
    public static final java.util.Map<String, Type> ALL = new java.util.LinkedHashMap<>();
    /**
     * One {title, "abyss" or "ocean"} pair per category() call, in call order. Titles are not
     * deduplicated, so calling category() twice with one title would list it twice.
     */
    public static final java.util.List<String[]> CATEGORIES = new java.util.ArrayList<>();

    /**
     * A cursor that only the static block uses: category() sets it and t() reads it. A t() placed
     * before any category() would record a null category with abyss false.
     */
    private static String currentCategory;
    private static boolean currentAbyss;

    /**
     * Starts a new group, and every later t() belongs to it until the next call. The abyss flag
     * given here is what on() later checks against settings.abyss.
     */
    private static void category(String title, boolean abyss) {
        currentCategory = title;
        currentAbyss = abyss;
        CATEGORIES.add(new String[]{title, abyss ? "abyss" : "ocean"});
    }

    private static void t(String id, String title, String tip) {
        ALL.put(id, new Type(id, currentCategory, currentAbyss, title, tip));
    }

    /**
     * Linear scan of ALL, so the list follows declaration order. Matching is exact and
     * case-sensitive, e.g. "Creatures" matches but "creatures" does not. A title that matches no
     * category, including null, gives an empty list.
     */
    public static java.util.List<Type> in(String category) {
        java.util.List<Type> list = new java.util.ArrayList<>();
        for (Type t : ALL.values()) {
            if (t.category.equals(category)) {
                list.add(t);
            }
        }
        return list;
    }

    /**
     * The core check, in this order. ALWAYS ids win before settings are looked at, so they hold
     * even with null settings. Then null settings, an id missing from ALL, or the ocean master
     * switch being off all give false. An abyss switch also needs settings.abyss, and only then
     * does membership in settings.sea decide. Example: "brine" (Places, abyss) with ocean on,
     * abyss off and "brine" in sea gives false. A null id throws, because sets made by Set.of
     * reject null in contains.
     */
    private static boolean on(WorldSettings settings, String id) {
        if (ALWAYS.contains(id)) {
            return true;
        }
        if (settings == null) {
            return false;
        }
        Type t = ALL.get(id);
        // The ocean flag gates every entry in ALL, abyss or not, so turning it off silences the
        // whole catalogue except the ALWAYS ids.
        if (t == null || !settings.ocean) {
            return false;
        }
        if (t.abyss && !settings.abyss) {
            return false;
        }
        return settings.sea.contains(id);
    }

    /** Turns on every ocean switch when none of them is on, and every abyss
     *  switch when the abyss is on and none of those is. True if anything changed. */
    public static boolean fillIfEmpty(WorldSettings settings) {
        // Settings must not be null, since settings.ocean is read without a check. The two halves
        // are independent: a selection with ocean switches but no abyss ones gets only the abyss
        // half filled. Ids in settings.sea that are not in ALL don't count as on here.
        boolean changed = false;
        // Ocean half: runs only when the ocean is on and not one non-abyss switch from ALL is in
        // sea. It then adds all of them, including the World category's thin_air, which is not an
        // abyss switch.
        if (settings.ocean && ALL.values().stream().noneMatch(t -> !t.abyss() && settings.sea.contains(t.id()))) {
            ALL.values().stream().filter(t -> !t.abyss()).forEach(t -> settings.sea.add(t.id()));
            changed = true;
        }
        // Abyss half: needs both ocean and abyss on. Example: ocean and abyss on with sea =
        // {"tides"}. The ocean half sees tides and does nothing, this half finds no abyss id and
        // adds every abyss switch, and the method returns true.
        if (settings.ocean && settings.abyss && ALL.values().stream().noneMatch(t -> t.abyss() && settings.sea.contains(t.id()))) {
            ALL.values().stream().filter(Type::abyss).forEach(t -> settings.sea.add(t.id()));
            changed = true;
        }
        return changed;
    }

    /**
     * Prefers the server copy and falls back to WorldSettings.current() when there is none. Unlike
     * onAny, the fallback is current(), not the client copy.
     */
    public static boolean on(String id) {
        return on(WorldSettings.server != null ? WorldSettings.server : WorldSettings.current(), id);
    }

    /**
     * Reads only the client copy. When it is null, the private on() returns true only for the
     * ALWAYS ids.
     */
    public static boolean onClient(String id) {
        return on(WorldSettings.client, id);
    }

    /**
     * Uses the server copy when there is one, otherwise the client copy, with no current()
     * fallback. A server copy that is present always wins, even if the client copy differs.
     */
    public static boolean onAny(String id) {
        return WorldSettings.server != null ? on(WorldSettings.server, id) : on(WorldSettings.client, id);
    }

    /** Switches that are always on, whatever the world settings say. */
    public static final java.util.Set<String> ALWAYS = java.util.Set.of(
            "snorkel", "scuba", "dive_gear", "rebreather", "pressure");

    static {
        // The order of this block is the data: each category() sets the group for the t() lines
        // under it, and ALL and CATEGORIES record both in this order. These ids are what
        // settings.sea holds, so renaming one here stops it matching ids already stored in a
        // settings set.
        category("Water & weather", false);
        t("tides", "Tides", "Twice a day the sea comes up over the edge of the beach and goes back out past it. Low tide leaves fish stranded in pools.");
        t("waves", "Waves", "The sea pushes swimmers and boats about: a little when it's calm, a lot in rain, hard in a storm (storms can flip a boat).");
        t("water_temp", "Water temperature", "Cold and frozen oceans chill you much faster than warm seas (with 68 Thermal's body temperature).");
        t("sea_fog", "Sea fog", "Some mornings a thick fog rolls in off the sea and you can barely see.");
        t("rogue_waves", "Rogue waves", "In a thunderstorm at sea, now and then a huge wave hits: it throws you about and flips boats.");
        t("sea_ice", "Thin sea ice", "Ice over the sea in cold places can crack under you, especially if you run, jump or wear heavy armour. Sneak to spread your weight.");
        t("hurricanes", "Hurricanes", "Rarely, a hurricane comes in off the sea for a day or two: storm weather, huge waves, high water on the beaches, boats flipped and wooden docks torn apart. A warning comes the morning before.");

        // Still an ocean category. Deep-water switches here, such as megalodon, twilight_life and
        // sea_bosses, need only the ocean switch, not the abyss one.
        category("Creatures", false);
        t("sharks", "Sharks", "Reef, bull, tiger, hammerhead, great white and mako sharks. They smell blood from far off, circle and bump before they bite, and turn away if you hit them on the nose. Bites tear skin and muscle and bleed (Prototype Pain); the big ones can take a limb.");
        t("megalodon", "Megalodon", "A rare giant shark in the deepest oceans. It breaks boats and often takes a limb.");
        t("whales", "Whales", "Blue, humpback and sperm whales roam the open sea. They're peaceful, but surfacing under a boat can tip it.");
        t("orcas", "Orcas", "Pods hunt seals and sharks in cold seas and bump boats. They leave you alone unless you hurt one.");
        t("jellyfish", "Jellyfish", "Box jellyfish (a sting that can stop your heart), Portuguese man o' war (long, very painful tentacles) and harmless moon jellies.");
        t("stingrays", "Stingrays", "Lie on sandy bottoms in warm water: step on one and its barb goes into your foot. Sneak (shuffle) to scare them off.");
        t("urchins", "Sea urchins", "Spiny urchins on the sea floor (in new chunks): step on them and the spines stay in your foot.");
        t("stonefish", "Stonefish", "Hide on warm reefs looking like rock. Stepping on one injects a venom that's agony.");
        t("morays", "Moray eels", "Live in reef holes and bite the hand of anyone who reaches or digs too close.");
        t("octopus", "Octopus", "Shy and clever: it changes colour, squirts ink when hurt, and snatches what you're holding.");
        t("bait_balls", "Bait balls", "Swirling schools of sardines that draw in sharks, orcas and diving gulls. Fish near one for sardines.");
        t("turtles", "Turtle nesting", "Sea turtles come up their beaches at night and lay eggs by themselves now and then.");
        t("seals", "Seals", "Seals on rocky shores, cold beaches and ice; polar bears hunt them.");
        t("crabs", "Crabs", "Beach crabs (catch them by hand for food), coconut crabs that pinch, and giant spider crabs on cold sea floors.");
        t("gulls", "Gulls", "Gulls on beaches steal food out of your hand, and circle and dive over bait balls.");
        t("crocodiles", "Saltwater crocodiles", "Lie still in swamps, mangroves and rivers, then lunge. In the water they grab and roll you under.");
        t("pelagic_fish", "Open-ocean fish", "Bluefin tuna, swordfish, ocean sunfish, giant groupers, manta rays and whale sharks; plus oceanic whitetips, threshers and blue sharks under the sharks switch.");
        t("twilight_life", "Twilight zone life", "Below 30 blocks down: sixgill, goblin, frilled and Greenland sharks, oarfish, coelacanths and giant squid (which grab you).");
        t("deep_drowned", "Hunting drowned", "In deep water, more at night: drowned brutes (they sink boats), lurkers (they drag you down) and harpooners (they shoot you from range).");
        t("sea_bosses", "The ancient megalodon", "Spend half an hour in the open ocean and the ancient megalodon (2,500 health, one bite kills) comes for you. Its jaw makes Mk VI suits.");
        t("boss_tracker", "Boss tracker", "A device that shows every great beast of the deep in range (health, distance, bearing, depth) and your subs.");

        // Also an ocean category: subs, sea mines and the underwater weapons are gated by
        // settings.ocean alone.
        category("Underwater weapons & subs", false);
        t("underwater_guns", "Underwater guns", "Spear pistol, SPP-1, P-11, harpoon gun, APS, ADS and the UPR-17 gyro rifle. With TACZ installed they're TACZ guns (68 Deep Arms: real reloads, aiming and recoil) made at TACZ's Gun Smith Table (Underwater Weaponry tab). They fire only underwater and their darts die the moment they leave the water.");
        t("lal", "The L.A.L.", "The Leviathan Annihilation Launcher: rocket darts (5,500; three sizes without TACZ). Built from boss parts (Gun Smith Table with TACZ, fabricator without).");
        t("sea_mines", "Sea mines", "Anchored mines that go off when anything swims close. They hit sea monsters hard.");
        t("subs", "Subs", "A fast one-seat scout and a slow four-seat cruiser with a hold. Any water, even the open sea. Pick them up with a wrench.");

        category("Fishing & food", false);
        t("fishing", "Fishing", "Three rods (bamboo, fiberglass, carbon), bait (worms, fish bits) and lures. What you catch depends on the water, its depth, the time, the weather and the tide: over fifteen new fish. Lines can snap on weak rods.");
        t("big_game", "Big game fishing", "Tuna, marlin and swordfish fight: sneak to reel and ease off when the line's about to snap, while they drag you about.");
        t("traps", "Traps and nets", "Crab pots, fish traps and gill nets set underwater fill up over time.");
        t("fish_spoil", "Fish spoils fast", "Raw fish goes off in a day. Salt it (sea salt) or smoke it to keep it.");
        t("shellfish", "Shellfish", "Oyster, mussel and clam beds on the sea floor (in new chunks). Raw shellfish can make you sick; oysters hide pearls.");
        t("seaweed", "Seaweed and salt", "Shear kelp for seaweed (food, or fertilizer like bone meal). Evaporation pans in the sun turn seawater into sea salt.");
        t("seawater", "Seawater", "Bottles filled in the sea come up as seawater, a kind of water that drinks exactly like Thirst Was Taken's dirty water (so does drinking straight from the sea). It's what the evaporation pan, the still and the desalinator take.");
        t("desalination", "Desalination", "A solar still (slow, needs the sun) or an electric desalinator (68 Electrical power) turns seawater into clean water.");
        t("fish_jobs", "Fish market jobs", "Town job boards ask for fresh fish.");
        t("smokehouse", "Smokehouse", "Smoke any raw meat or fish (and seaweed): smoked food keeps for over a month.");

        // Diving switches such as depth_dark and visibility are ocean switches too. Only the
        // categories created with true below depend on settings.abyss.
        category("Diving", false);
        t("breath_training", "Breath training", "Time spent holding your breath underwater trains your lungs: up to half as long again before you run out of air.");
        t("visibility", "Water visibility", "How far you see underwater depends on the water: murky in rivers, swamps and near river mouths, clear in warm seas. A dive mask helps a lot.");
        t("metal_detector", "Metal detector", "Sweep beaches with a metal detector: it beeps faster as you get close to something buried in the sand.");
        t("depth_dark", "Darker with depth", "Sunlight fades with depth: by ~100 blocks down the water is black and you see little further than your own light (a dive light, a flare, a vent).");
        t("spearfishing", "Spearfishing", "A fishing spear and a spear gun that work underwater. Fish you spear drop more.");

        category("Navigation", false);
        t("navigation", "Navigation tools", "A sextant (your position from the sky), a depth sounder (how deep the water is), a nautical chart (the way to the nearest land) and an electric GPS.");

        // First abyss category. This group and every group through Deep creatures pass true, so
        // their switches also need settings.abyss in on() and are filled only by the abyss half of
        // fillIfEmpty.
        category("Body & pressure", true);
        t("abyss_cold", "Deep cold", "The deep water is near freezing: without a suit's heating, hypothermia comes fast. Vents warm the water around them.");
        t("dark_water", "Dark water", "Night vision and flashlights don't work underwater. Diver's night vision and dive lights do.");

        category("Places", true);
        t("brine", "Brine pools", "Lakes of heavy, poisonous brine on the Abyss floor: swim into one and you won't last long.");
        t("seeps", "Methane seeps", "Vents in the floor that burp methane: blinding and throwing you upwards.");
        t("vents", "Hydrothermal vents", "Scalding up close, warm water around them.");

        category("Gear", true);
        t("suits", "Suits and the fabricator", "The fabricator, the three suit types (diving, hardshell, advanced) in five tiers, the reaper armour, diver's night vision and dive lights.");
        t("resonator", "Depth resonator", "A depth resonator (and its watch): your depth, the level, the pressure against your suit, and the way to the nearest pit down.");
        t("deep_tools", "Deep tools", "The welding torch (mends suits and cracked hull), the tether gun, underwater flares, lift bags and the salvage winch.");
        t("weight_drop", "Emergency weight drop", "Drop your weights and shoot to the surface.");
        t("sonar_map", "Sonar map", "An upgraded resonator: a sonar picture of the water around you, with creatures, beacons and the way down.");
        t("mining_drone", "Mining drone", "A tethered drone that mines ore near it underwater and brings it back.");
        t("shark_cage", "Shark cage and deterrent", "Shark cage bars (nothing bites you through a cage) and an electric shark deterrent.");

        // Still abyss: sea_base and o2_generator are off whenever settings.abyss is off, even with
        // the ocean on and their ids in sea.
        category("Deep base", true);
        t("sea_base", "Sea base", "Pressure hull, hull windows, vault doors and the air pump that drains a sealed room. Hull past its rating cracks and leaks: weld it shut. Air pockets this deep go stale without a powered oxygen generator.");
        t("o2_generator", "Oxygen generator", "Powered by 68 Electrical: makes air for a sea base and refills tanks and rebreathers.");
        t("pit_elevators", "Pit elevators", "Two lift anchors in the same column carry you up or down between them.");
        t("guide_rope", "Guide line", "A reel of glowing guide line, post to post, to find your way back in the dark.");
        t("dive_beacons", "Dive beacons", "Blinking beacons you place (and old ones by the pits), shown on the resonator and the sonar map.");
        t("trench_vault", "Trench vaults", "Sealed vaults in the Hadal Trench: open one with a shark tooth, a midnight scale, abyssal chitin and a hadal plate.");
        t("deep_loot", "Deep loot", "Abyssal pearls, vent minerals and deep fish, which sell for a lot.");

        category("Deep creatures", true);
        t("deep_life", "Deep-sea life", "Vampire squid, dumbo octopuses, tripod fish and barreleyes drifting about (harmless).");
        t("lure_fish", "Viperfish and dragonfish", "Small fish with glowing lures: they bite if you get close.");
        t("deep_hunters", "Deep hunters", "The giant anglerfish of the Midnight Zone (midnight scales) and the colossal squid of the Abyss (abyssal chitin): the squid grabs and drags you.");
        t("sea_spiders", "Giant sea spiders", "Crawl the Hadal Trench and the Floor (hadal plates).");
        t("drowned_divers", "Drowned divers", "The dead of old expeditions, still in their suits (they drop old suit pieces).");
        t("sea_dragon", "The sea dragon", "The Midnight Zone's boss: 6,500 health, fast, and its bite kills. It comes after half an hour down there.");
        t("leviathan", "The leviathans", "The young leviathan of the Abyss (30,000), the leviathan of the Hadal Trench (four times the size, 65,000) and the elder leviathan of the Floor (eight times, 120,000). Half an hour in their layer and one comes. They tear through rock, shake your base apart, and one bite kills.");
        t("scale_armor", "Scale armour", "Armour from the bosses' scales: sea dragon scale (swim 75% faster in the whole set) and leviathan scale (swim 150% faster, and it glows). It isn't a diving suit: it doesn't hold back the pressure.");
        t("stalker", "The stalker", "Something follows you on the Floor, out at the edge of your light. Look at it and it's gone. Then it comes.");
        t("engine_noise", "Noise", "Sprint-swimming, vehicles and drones make noise: hunters hear it from much further away.");
        t("sonar_contacts", "Sonar contacts", "Now and then something huge sounds out far away in the deep.");
        t("blackout", "Blackouts", "Near the leviathan (and now and then on the Floor) your lights die: dive lights, diver's night vision, everything electric.");

        // Back to false after the abyss groups, so thin_air is gated by the ocean switch alone.
        // CATEGORIES lists World as "ocean", and the ocean half of fillIfEmpty adds it.
        category("World", false);
        t("thin_air", "Thin air", "With a taller sky, the air thins above y 320: you can hold 5% less of it just above, down to 30% less at the very top.");
    }
}
