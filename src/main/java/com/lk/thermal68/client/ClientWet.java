package com.lk.thermal68.client;

/** Client cache of the player's wetness in per-mille. */
public final class ClientWet {
    private ClientWet() {}

    private static int pm;
    private static int sweat;
    private static boolean heat;

    /**
     * The argument order is permille, then the heat flag, then sweat, which differs from the field
     * order.
     */
    public static void set(int permille, boolean h, int sw) {
        pm = permille;
        heat = h;
        sweat = sw;
    }

    public static int permille() {
        return pm;
    }

    public static int percent() {
        // Rounds per-mille to whole percent: 455 gives 46.
        return Math.round(pm / 10f);
    }

    public static int sweat() {
        return sweat;
    }

    /** Whether heat is currently drying the player. */
    public static boolean drying() {
        return heat;
    }
}
