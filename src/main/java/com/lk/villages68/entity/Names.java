/*
 * Builds random names: first names for people, soldier names with a weighted rank, one-word reaver
 * names, and settlement names whose pattern depends on faction and on whether the place is a ruin.
 * Every method draws only from the passed RandomSource and the fixed arrays, so the same seeded
 * source yields the same sequence of names. A place name starts from a word drawn from ROOT, may
 * have a suffix from TAIL joined on, and is then wrapped in a template chosen by a further draw.
 */
package com.lk.villages68.entity;

import com.lk.villages68.NpcFaction;

import net.minecraft.util.RandomSource;

/**
 * The name pools.
 */
public final class Names {

    private Names() {
    }

    public static String first(RandomSource random) {
        return FIRST[random.m_188503_(FIRST.length)];
    }

    /** A soldier's name: a weighted rank and a first name. */
    public static String soldier(RandomSource random) {
        // Ranks are weighted by repetition. With seven entries, a private comes up 3 in 7, a
        // corporal 2 in 7, and a sergeant and a lieutenant 1 in 7 each.
        String[] rank = {"Pvt.", "Pvt.", "Pvt.", "Cpl.", "Cpl.", "Sgt.", "Lt."};
        // The rank is drawn before the first name, so swapping the order would change which names
        // a seeded source produces.
        return rank[random.m_188503_(rank.length)] + " " + first(random);
    }

    public static String reaver(RandomSource random) {
        return REAVER[random.m_188503_(REAVER.length)];
    }

    private static final String[] FIRST = {"Ada", "Bram", "Cole", "Dina", "Eli", "Faye", "Gus",
            "Hale", "Ivy", "Jonah", "Kara", "Lou", "Mara", "Nate", "Orin", "Pia", "Quinn", "Rhea",
            "Sol", "Tess", "Uma", "Vic", "Wren", "Yuri", "Zeke", "Abe", "Bea", "Cal", "Dot", "Ezra",
            "Fern", "Gil", "Hank", "Iris", "Jude", "Kit", "Lena", "Moss", "Nell", "Otto", "Pearl",
            "Rex", "Sage", "Toby", "Vera", "Wade", "Agatha", "Barney", "Clem", "Delia", "Ernest",
            "Flora", "Gideon", "Hattie", "Ike", "Josie", "Kip", "Lottie", "Milo", "Nora", "Oswald",
            "Polly", "Reuben", "Sadie", "Tobias", "Una", "Virgil", "Winnie", "Amos", "Birdie", "Cyrus",
            "Della", "Eustace", "Frankie", "Greta", "Horace", "Ines", "Jasper", "Kaz", "Lyle",
            "Maeve", "Ned", "Opal", "Percy", "Rosa", "Silas", "Thea", "Walt", "Ada-Mae", "Bo",
            "Clancy", "Dorrie", "Elmer", "Fitz", "Gwen", "Hector", "Juno", "Lev", "Marlow", "Nadia",
            "Pip", "Ruth", "Saul", "Tilly", "Vin", "Yara", "Zora", "Anya", "Boris", "Mila", "Oleg",
            "Sasha", "Tanya", "Dmitri", "Kostya"};
    private static final String[] REAVER = {"Rat", "Ash", "Fang", "Knuckles", "Grit", "Scab",
            "Moth", "Hook", "Tusk", "Rust", "Jaw", "Crow", "Spike", "Buzz", "Soot", "Tick",
            "Blister", "Mange", "Gash", "Slug"};
    private static final String[] PLACE = {"Ash", "Briar", "Cedar", "Dusk", "Elm", "Flint", "Glen",
            "Hollow", "Iron", "Juniper", "Kestrel", "Lark", "Marsh", "North", "Oak", "Pike",
            "Quarry", "Raven", "Stone", "Thorn", "Umber", "Vale", "Willow", "Yarrow", "Cinder",
            "Copper", "Fallow", "Grey", "Hearth", "Mill", "Rook", "Salt", "Tallow", "Wick"};
    private static final String[] TAIL = {"ford", "wick", "brook", "field", "stead", "moor",
            "wood", "water", "bridge", "hill", "dale", "haven", "reach", "hold", "gate", "cross",
            "well", "barrow", "mere", "fall", "rest", "worth", "holm", "ridge", "march", "creek",
            "lea", "hurst"};

    /** A place-name root; one in three gets a tail appended. */
    public static String root(RandomSource random) {
        String base = pick(random, ROOT);
        // The one-in-three roll comes after the base draw and decides whether a second draw
        // appends a suffix. For example, "Oak" either stays "Oak" or becomes "Oakford".
        return random.m_188503_(3) == 0 ? base + pick(random, TAIL) : base;
    }

    private static String compound(RandomSource random) {
        // Unlike root(), this always joins a root and a suffix, so the result is one word such as
        // "Stonebridge".
        return pick(random, ROOT) + pick(random, TAIL);
    }

    public static String place(NpcFaction faction, boolean ruin, RandomSource random) {
        // The root is drawn on every call, even when the template chosen below never uses it, so
        // this draw always comes first.
        String p = pick(random, ROOT);
        // Ruins ignore faction entirely. Only one of the four ruin patterns reuses p; the other
        // three draw a fresh compound.
        if (ruin) return switch (random.m_188503_(4)) {
            case 0 -> "Ruins of " + compound(random);
            case 1 -> "Old " + compound(random);
            case 2 -> "The Ashes of " + p;
            default -> "What Was " + compound(random);
        };
        // The faction is only switched on when ruin is false, so a null faction passes for ruins
        // but would throw here.
        return switch (faction) {
            case REMNANT -> switch (random.m_188503_(5)) {
                case 0 -> "Bunker " + p;
                case 1 -> p + " Stronghold";
                // The number part is 2 plus a draw below 9, so it runs from 2 to 10, giving for
                // example "Site Kilo-7".
                case 2 -> "Site " + pick(random, NATO) + "-" + (2 + random.m_188503_(9));
                case 3 -> "Installation " + pick(random, NATO);
                default -> "Site " + p;
            };
            // There are eight equally likely templates, and five of them ignore the root p drawn
            // above.
            case REAVERS -> switch (random.m_188503_(8)) {
                case 0 -> p + " Camp";
                case 1 -> "The " + p + " Den";
                case 2 -> p + " Hideout";
                case 3 -> "Gutter " + compound(random);
                case 4 -> "The Butcher's " + pick(random, "Yard", "Pit", "Hollow", "Row");
                case 5 -> "Bonepile";
                case 6 -> "The " + pick(random, "Rat", "Crow", "Hound", "Snake", "Jackal") + "'s Nest";
                default -> "Scrap " + pick(random, "Town", "Hill", "Hollow", "Heap");
            };
            // There are ten equally likely templates. Checkpoint and Station take a word from NATO
            // instead of a root.
            case WARDENS -> switch (random.m_188503_(10)) {
                case 0 -> "Fort " + p;
                case 1 -> p + " Garrison";
                case 2 -> "Outpost " + p;
                case 3 -> "FOB " + p;
                case 4 -> "Checkpoint " + pick(random, NATO);
                case 5 -> "Camp " + compound(random);
                case 6 -> p + " Bastion";
                case 7 -> "Station " + pick(random, NATO);
                case 8 -> "Fort " + compound(random);
                default -> compound(random) + " Redoubt";
            };
            // Any faction not listed above gets the civilian templates. Each of the twelve cases
            // is equally likely, with the default covering a draw of 11.
            default -> switch (random.m_188503_(12)) { // civilian places read like places people live
                case 0 -> p + " Crossing";
                case 1 -> p + " Market";
                case 2 -> p + "'s Rest";
                // The suffix is appended directly, so a root like "Ash" gives "Ashbrook".
                case 3 -> p + "brook";
                case 4 -> compound(random);
                case 5 -> "Saint " + pick(random, SAINT);
                // The owner is drawn before the landmark, producing names such as "Miller's Ford".
                case 6 -> pick(random, OWNER) + "'s " + pick(random, "Ford", "Mill", "Hollow", "Rest", "Landing", "Corner");
                case 7 -> pick(random, "Second Chance", "New Hope", "Last Light", "Fair Weather",
                        "Good Harvest", "Safe Harbour", "Long Road", "Little Haven");
                case 8 -> "Lantern " + pick(random, "Hill", "Green", "Row", "Lane");
                case 9 -> p + " Green";
                case 10 -> compound(random) + " Landing";
                default -> "Upper " + compound(random);
            };
        };
    }

    private static String pick(RandomSource random, String... options) {
        return options[random.m_188503_(options.length)];
    }

    /**
     * These are the root words for every place name; root(), compound() and place() all draw from
     * this array.
     */
    private static final String[] ROOT = {
            "Ash", "Briar", "Cedar", "Dusk", "Elm", "Flint", "Glen", "Hollow", "Iron", "Juniper",
            "Kestrel", "Lark", "Marsh", "North", "Oak", "Pike", "Quarry", "Raven", "Stone", "Thorn",
            "Umber", "Vale", "Willow", "Yarrow", "Cinder", "Copper", "Fallow", "Grey", "Hearth",
            "Mill", "Rook", "Salt", "Tallow", "Wick", "Amber", "Bramble", "Cobalt", "Driftwood",
            "Ember", "Fox", "Gallow", "Heron", "Ivy", "Jackdaw", "Kettle", "Lantern", "Magpie",
            "Nettle", "Otter", "Pewter", "Quill", "Rust", "Sorrel", "Tinder", "Wolf", "Badger",
            "Coal", "Dove", "Falcon", "Granite", "Hazel", "Larch", "Moth", "Nightjar", "Osprey",
            "Pine", "Rowan", "Sable", "Teal", "Vesper", "Wren", "Bracken", "Clover", "Dune",
            "Fennel", "Gorse", "Hemlock", "Lichen", "Mallow", "Orchard", "Plover", "Reed", "Slate",
            "Tansy", "Bitter", "Lonely", "Black", "Red", "White", "Silver", "Cold", "Long",
            "Still", "High", "Low", "Broken", "Hidden", "Last", "Burnt", "Sunken", "Weeping"};
    private static final String[] NATO = {"Alpha", "Bravo", "Charlie", "Delta", "Echo", "Foxtrot",
            "Golf", "Hotel", "India", "Kilo", "Lima", "Mike", "November", "Oscar", "Romeo", "Sierra",
            "Tango", "Victor", "Whiskey", "Yankee", "Zulu"};
    private static final String[] SAINT = {"Agnes", "Brigid", "Columba", "Hilda", "Jude", "Mungo",
            "Petra", "Swithin", "Ursula", "Wendel"};
    private static final String[] OWNER = {"Miller", "Cooper", "Fletcher", "Tanner", "Mason",
            "Carter", "Weaver", "Thatcher", "Hayward", "Shepherd", "Abbot", "Granger", "Sawyer",
            "Chandler", "Fowler"};
}
