/*
 * Lists the settler professions with their display titles, and maps stored indexes and vanilla
 * villager profession ids onto them.
 */
package com.lk.villages68.entity;

public enum Profession {
    CIVILIAN("Settler"),
    FARMER("Farmer"),
    MEDIC("Medic"),
    MECHANIC("Mechanic"),
    GUNSMITH("Gunsmith"),
    TRADER("Trader");

    public final String title;

    Profession(String title) {
        this.title = title;
    }

    public static Profession of(int index) {
        Profession[] all = values();
        // Out-of-range indexes are clamped to the ends, so -3 gives CIVILIAN and 99 gives TRADER.
        return all[Math.max(0, Math.min(all.length - 1, index))];
    }

    public boolean trades() {
        return this != CIVILIAN;
    }

    /** Villager profession id (path) -> persona. */
    public static Profession fromVanilla(String id) {
        return switch (id) {
            case "armorer", "weaponsmith" -> GUNSMITH;
            case "toolsmith", "mason" -> MECHANIC;
            case "cleric" -> MEDIC;
            case "farmer", "fisherman", "shepherd", "butcher" -> FARMER;
            case "librarian", "cartographer", "leatherworker", "fletcher" -> TRADER;
            // Unlisted ids fall back to CIVILIAN, which trades() excludes from trading.
            default -> CIVILIAN; // any other id
        };
    }
}
