/*
 * Holds static per-limb dirt bytes plus two ints that set replaces together; average gives the
 * truncated integer mean, worst the maximum, never below zero.
 */
package com.lk.thermal68.client;

/** Client cache of the player's per-limb dirt. */
public final class ClientDirt {
    private ClientDirt() {}

    public static byte[] dirt = new byte[10];
    public static int neosporin;
    public static int washed;

    public static void set(byte[] d, int neo, int w) {
        dirt = d;
        neosporin = neo;
        washed = w;
    }

    public static int average() {
        int n = 0;
        for (byte b : dirt) n += b;
        // An empty array returns 0 here instead of dividing by zero.
        return dirt.length == 0 ? 0 : n / dirt.length;
    }

    public static int worst() {
        int worst = 0;
        for (byte b : dirt) worst = Math.max(worst, b);
        return worst;
    }
}
