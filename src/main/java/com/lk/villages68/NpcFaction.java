package com.lk.villages68;

import net.minecraft.ChatFormatting;

/** NPC factions with their display title, colours, baseline value and min/max range. */
public enum NpcFaction {
    WARDENS("The Wardens", ChatFormatting.BLUE, 0x3E6FB0, 180, -1000, 1000),
    DRIFTERS("Drifters", ChatFormatting.GOLD, 0xC9A35A, 0, -1000, 1000),
    REAVERS("Reavers", ChatFormatting.DARK_RED, 0xA02A22, -1000, -1000, -400),
    /**
     * REMNANT's bounds both sit at -1000, pinning it there. REAVERS stays between -1000 and -400.
     */
    REMNANT("The Remnant", ChatFormatting.DARK_GREEN, 0x5E6B3C, -1000, -1000, -1000);

    public final String title;
    public final ChatFormatting color;
    public final int rgb;
    public final int baseline;
    public final int min;
    public final int max;

    NpcFaction(String title, ChatFormatting color, int rgb, int baseline, int min, int max) {
        this.title = title;
        this.color = color;
        this.rgb = rgb;
        this.baseline = baseline;
        this.min = min;
        this.max = max;
    }

    public static NpcFaction of(int index) {
        NpcFaction[] all = values();
        // Out-of-range indices clamp to the first or last constant, so this never throws. Constant
        // order is part of the index.
        return all[Math.max(0, Math.min(all.length - 1, index))];
    }

    /** Two different factions are enemies when either of them is hostile. */
    public boolean enemyOf(NpcFaction other) {
        // A faction is never its own enemy, even a hostile one. REAVERS and REMNANT are enemies of
        // each other.
        return other != this && (hostile() || other.hostile());
    }

    /** Reavers and the Remnant are hostile. */
    public boolean hostile() {
        return this == REAVERS || this == REMNANT;
    }

    /** The allied faction: Wardens and Drifters ally with each other, the rest have none. */
    public NpcFaction ally() {
        // Hostile factions return null.
        return this == WARDENS ? DRIFTERS : this == DRIFTERS ? WARDENS : null;
    }
}
