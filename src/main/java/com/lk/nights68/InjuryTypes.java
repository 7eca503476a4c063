package com.lk.nights68;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The extra injury types, each with a title and a tip, grouped under category headings.
 */
public final class InjuryTypes {
    private InjuryTypes() {}

    public record Type(String id, String category, boolean extraExtra, String title, String tip) {}

    /**
     * Keeps registration order, which is the order in() returns. Putting an existing id again
     * replaces its entry in place.
     */
    public static final Map<String, Type> ALL = new LinkedHashMap<>();
    /** {category title, key} pairs in registration order. */
    public static final List<String[]> CATEGORIES = new ArrayList<>();

    /**
     * The category that t() files new types under. category() sets it while the static block runs,
     * so every t() call needs a category() call before it.
     */
    private static String cat;
    private static boolean ee;

    static {
        category("Extra injuries", false);
        t("burns", "Burns", "1st, 2nd and 3rd degree burns from fire, lava and hot floors, per limb.");
        t("frostbite", "Frostbite", "Frostnip to dead flesh on hands, feet and face in freezing air.");
        t("concussion", "Concussion", "Big hits to the head and blasts: dizziness, strange colours, sickness.");
        t("arrows", "Lodged arrows", "Arrows can stay in the limb they hit until pulled out.");
        t("blunt", "Blunt trauma", "Clubs, fists and swings break bones and pop joints out.");
        t("cardiac_arrest", "Cardiac arrest", "Your heart can stop: CPR or a defibrillator to restart it.");
        t("big_falls", "Big falls", "Falls hurt the legs, back and head the way they really would.");
        t("blood_loss", "Low blood", "Losing blood makes you weak and slow, more the lower it gets.");
    }

    private static void category(String title, boolean extraExtra) {
        cat = title;
        ee = extraExtra;
        // The key is "extraExtra" or "extra", following the flag.
        CATEGORIES.add(new String[]{title, extraExtra ? "extraExtra" : "extra"});
    }

    private static void t(String id, String title, String tip) {
        ALL.put(id, new Type(id, cat, ee, title, tip));
    }

    /** The legacy set: every type that is not extraExtra, except Low blood. */
    public static Set<String> legacy() {
        // Sorted by id, not by registration order.
        Set<String> s = new TreeSet<>();
        for (Type t : ALL.values()) {
            if (!t.extraExtra && !t.id.equals("blood_loss")) s.add(t.id);
        }
        return s;
    }

    /** The types of one category, in order. */
    public static List<Type> in(String category) {
        List<Type> l = new ArrayList<>();
        // Matched by category title, so an unknown title gives an empty list.
        for (Type t : ALL.values()) if (t.category.equals(category)) l.add(t);
        return l;
    }

    /** Whether a known, non-extraExtra type is on in the server's settings, with extra injuries enabled. */
    public static boolean on(String id) {
        WorldSettings w = WorldSettings.server;
        if (w == null) return false;
        Type t = ALL.get(id);
        // Unknown ids and extraExtra types are always off here.
        return t != null && !t.extraExtra && w.extraInjuries && w.injuries.contains(id);
    }

    /** The same check against the client's settings. */
    public static boolean onClient(String id) {
        WorldSettings w = WorldSettings.client;
        if (w == null) return false;
        Type t = ALL.get(id);
        return t != null && !t.extraExtra && w.extraInjuries && w.injuries.contains(id);
    }
}
