/*
 * Supplies the baseline day counts that ShelfLifeConfig.load writes into the JSON file for any
 * registered item the file lacks. A static initializer fills one map keyed by full
 * "namespace:path" ids, through small helpers that add the namespace prefix. defaultFor checks
 * that map first, and only then derives a value from the item's food properties, returning null
 * for anything that should stay out of the file. Backfill never overwrites keys already in the
 * file, so a change here reaches only new files or entries that are missing.
 */
package dev.velvito;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;

/**
 * Baseline shelf lives used to populate the editable JSON file on first run (and to backfill
 * any item missing from it). The file is the source of truth afterwards - players edit it,
 * not this table. Items not listed and not food are simply ignored (not perishable).
 */
final class ShelfLifeDefaults {
    private ShelfLifeDefaults() {
    }

    /**
     * Keys must match ResourceLocation.toString() exactly, because load looks ids up in that form;
     * a second put for the same id silently replaces the first.
     */
    private static final Map<String, Integer> TABLE = new HashMap<>();

    static {
        // Thermal 68
        for (String f : new String[] {"sardine", "mackerel", "sea_bass", "snapper", "grouper", "flounder",
                "halibut", "tuna", "marlin", "swordfish", "catfish", "trout", "bass", "carp", "eel", "oyster",
                "mussels", "clams", "raw_crab", "raw_lobster"}) t68(f, 1);
        for (String f : new String[] {"cooked_fish_fillet", "cooked_fish_steak", "cooked_shellfish",
                "cooked_crab", "cooked_lobster"}) t68(f, 2);
        t68("salted_fish", 30);
        for (String f : new String[] {"smoked_fish", "smoked_beef", "smoked_pork", "smoked_chicken",
                "smoked_mutton", "smoked_rabbit"}) t68(f, 40);
        t68("seaweed", 3);
        t68("dried_seaweed", 90);

        // Vanilla raw
        mc("beef", 2); mc("porkchop", 2); mc("mutton", 2); mc("chicken", 2); mc("rabbit", 2);
        mc("cod", 2); mc("salmon", 2); mc("tropical_fish", 2); mc("pufferfish", 2);
        // Vanilla cooked
        mc("cooked_beef", 4); mc("cooked_porkchop", 4); mc("cooked_mutton", 4);
        mc("cooked_chicken", 3); mc("cooked_rabbit", 3); mc("cooked_cod", 3); mc("cooked_salmon", 3);
        // Produce
        mc("apple", 14); mc("carrot", 21); mc("potato", 21); mc("baked_potato", 4);
        mc("poisonous_potato", 5); mc("beetroot", 10); mc("melon_slice", 5); mc("sweet_berries", 5);
        // The mushroom values here, spider_eye below and potato above must stay equal to the
        // newDefault arguments in ShelfLifeConfig.upgrade, or files migrated from older defaults
        // end up with different numbers than freshly written ones.
        mc("glow_berries", 7); mc("chorus_fruit", 10); mc("brown_mushroom", 5); mc("red_mushroom", 5);
        mc("egg", 21); mc("bread", 6); mc("cookie", 21); mc("cake", 4); mc("pumpkin_pie", 4);
        mc("mushroom_stew", 3); mc("beetroot_soup", 3); mc("rabbit_stew", 3); mc("suspicious_stew", 3);
        mc("spider_eye", 14); mc("dried_kelp", 60); mc("golden_apple", 30); mc("golden_carrot", 30);
        // A 0 entry is still written to the file, where getDays turns it into -1, so these items
        // are never stamped and never rot; a player can later put a positive number there.
        mc("enchanted_golden_apple", 0); mc("honey_bottle", 0); mc("rotten_flesh", 0);

        // Farmer's Delight
        fd("cabbage", 14); fd("onion", 30); fd("tomato", 7); fd("rice", 180); fd("rice_panicle", 30);
        fd("cabbage_leaf", 5); fd("pumpkin_slice", 5); fd("wheat_dough", 2); fd("raw_pasta", 4);
        fd("pie_crust", 4); fd("tomato_sauce", 30); fd("rice_bag", 180);
        // Each crate copies its loose crop's days; for example, carrot_crate is 21 like carrot,
        // and onion_crate is 30 like onion.
        fd("beetroot_crate", 10); fd("cabbage_crate", 14); fd("carrot_crate", 21); fd("onion_crate", 30);
        fd("potato_crate", 21); fd("tomato_crate", 7); fd("rotten_tomato", 0);
        fd("minced_beef", 2); fd("beef_patty", 2); fd("chicken_cuts", 2); fd("mutton_chops", 2);
        fd("bacon", 3); fd("ham", 3); fd("cod_slice", 2); fd("salmon_slice", 2);
        fd("cooked_chicken_cuts", 3); fd("cooked_mutton_chops", 3); fd("roasted_mutton_chops", 4);
        fd("cooked_bacon", 4); fd("smoked_ham", 30); fd("cooked_cod_slice", 3); fd("cooked_salmon_slice", 3);
        fd("cooked_rice", 3); fd("fried_egg", 3); fd("barbecue_stick", 3); fd("hamburger", 3);
        fd("chicken_sandwich", 3); fd("bacon_sandwich", 3); fd("egg_sandwich", 3); fd("mutton_wrap", 3);
        fd("cabbage_rolls", 4); fd("salmon_roll", 2); fd("cod_roll", 2); fd("kelp_roll", 4);
        fd("kelp_roll_slice", 4); fd("dumplings", 4); fd("stuffed_potato", 4);
        fd("fried_rice", 4); fd("mushroom_rice", 4); fd("vegetable_noodles", 4);
        fd("pasta_with_meatballs", 4); fd("pasta_with_mutton_chop", 4); fd("squid_ink_pasta", 4);
        fd("ratatouille", 4); fd("steak_and_potatoes", 4); fd("bacon_and_eggs", 3);
        fd("grilled_salmon", 3); fd("roast_chicken", 4); fd("honey_glazed_ham", 5);
        fd("stuffed_pumpkin", 5); fd("shepherds_pie", 5); fd("beef_stew", 5); fd("chicken_soup", 5);
        fd("fish_stew", 4); fd("baked_cod_stew", 4); fd("noodle_soup", 4); fd("pumpkin_soup", 5);
        fd("vegetable_soup", 5); fd("onion_soup", 5); fd("bone_broth", 7);
        fd("mixed_salad", 3); fd("nether_salad", 3); fd("fruit_salad", 3); fd("gleaming_salad", 3);
        fd("apple_pie", 4); fd("apple_pie_slice", 4); fd("chocolate_pie", 4); fd("chocolate_pie_slice", 4);
        fd("pumpkin_pie_slice", 4); fd("sweet_berry_cheesecake", 4); fd("sweet_berry_cheesecake_slice", 4);
        fd("cake_slice", 4); fd("honey_cookie", 30); fd("sweet_berry_cookie", 30);
        fd("glow_berry_custard", 4); fd("melon_popsicle", 7); fd("milk_bottle", 5);
        fd("apple_cider", 14); fd("melon_juice", 3); fd("hot_cocoa", 2);
        // Placed-block forms copy their plated item's days; for example, roast_chicken_block is 4
        // like roast_chicken.
        fd("honey_glazed_ham_block", 5); fd("roast_chicken_block", 4); fd("shepherds_pie_block", 5);
        fd("stuffed_pumpkin_block", 5); fd("rice_roll_medley_block", 4); fd("gleaming_salad_block", 3);

        // Survival Instinct
        si("bean_can", 365); si("cod_can", 365); si("fruit_can", 365); si("meat_can", 365);
        si("military_can", 365); si("sardine_can", 365); si("tuna_can", 365); si("tomato_soup", 365);
        si("mre", 365); si("bottle_of_water", 365); si("gallon_of_water", 365);
        si("energy_can", 180); si("monster_can", 180); si("blue_soda", 180); si("red_soda", 180);
        si("lemon_soda", 180); si("beer", 180); si("chocolate_bar", 180);
        si("potato_chips", 90); si("cheese_chips", 90); si("rice_cookie", 60);
        si("apple_juice", 21); si("orange_juice", 14); si("orange", 14); si("milk", 5); si("gallon_of_milk", 7);
        si("whiskey", 0); si("tequila", 0); si("wine", 0);
        // Rotten forms are 0, so the spoiled item itself never ages further.
        si("rotten_apple", 0); si("rotten_orange", 0);

        // Cookable Rotten Flesh's cooked form (wild rotten flesh stays at the rotten_flesh default).
        TABLE.put("cookable_rotten_flesh:coocked_rotten_flesh", 30);

    }

    /**
     * Each helper takes only the path part; an id that already carries a namespace would produce a
     * key no registry item matches.
     */
    private static void mc(String id, int v) { TABLE.put("minecraft:" + id, v); }
    private static void fd(String id, int v) { TABLE.put("farmersdelight:" + id, v); }
    private static void si(String id, int v) { TABLE.put("survival_instinct:" + id, v); }
    private static void t68(String id, int v) { TABLE.put("thermal68:" + id, v); }

    /**
     * Default for an item id, or null to leave it out of the file. Listed items keep the table
     * value; other edible items fall back by their FoodProperties - fast foods 4 days, filling
     * foods 5, the rest 10 (7 if the food has no properties).
     */
    static Integer defaultFor(String id, Item item) {
        // A listed 0 also returns here, so table entries beat the food fallback even when they
        // mean never spoils.
        Integer listed = TABLE.get(id); // authoritative list always applies
        if (listed != null) return listed;
        // Unlisted items that aren't edible return null, so load leaves them out of the file and
        // they never become perishable.
        if (!item.m_41472_()) return null;
        FoodProperties food = item.m_41473_();
        if (food == null) return 7;
        // The fast check runs before the nutrition check, so a fast item with nutrition 8 gets 4,
        // not 5. An unlisted slow food with nutrition 6 falls through to 10.
        if (food.m_38746_()) return 4; // fast-eaten snacks
        if (food.m_38744_() >= 8) return 5; // nutrition 8 or more
        return 10;
    }
}
