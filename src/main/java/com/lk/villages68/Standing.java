/*
 * Maps an integer reputation to one of five ordered bands through fixed thresholds, each band
 * carrying a title, a chat colour and a trade price multiplier.
 */
package com.lk.villages68;

import net.minecraft.ChatFormatting;

/** Five-band reputation scale with a display colour per band. */
public enum Standing {
    HOSTILE("Hostile", ChatFormatting.DARK_RED),
    UNFRIENDLY("Unfriendly", ChatFormatting.RED),
    NEUTRAL("Neutral", ChatFormatting.GRAY),
    FRIENDLY("Friendly", ChatFormatting.GREEN),
    ALLIED("Allied", ChatFormatting.AQUA);

    public static final int HOSTILE_BELOW = -300, UNFRIENDLY_BELOW = -50, FRIENDLY_FROM = 150, ALLIED_FROM = 500;

    public final String title;
    public final ChatFormatting color;

    Standing(String title, ChatFormatting color) { this.title = title; this.color = color; }

    /**
     * Lower bounds are inclusive: -301 is HOSTILE, -300 and -51 are UNFRIENDLY, -50 and 149 are
     * NEUTRAL, 150 is FRIENDLY and 500 is ALLIED.
     */
    public static Standing of(int rep) {
        if (rep < HOSTILE_BELOW) return HOSTILE;
        if (rep < UNFRIENDLY_BELOW) return UNFRIENDLY;
        if (rep < FRIENDLY_FROM) return NEUTRAL;
        if (rep < ALLIED_FROM) return FRIENDLY;
        return ALLIED;
    }

    /**
     * Relies on declaration order running from HOSTILE up to ALLIED.
     */
    public boolean atLeast(Standing s) { return ordinal() >= s.ordinal(); }

    /** Price multiplier for trading at this standing. */
    public float priceFactor() {
        return switch (this) {
            case NEUTRAL -> 1.25f;
            case FRIENDLY -> 1.0f;
            case ALLIED -> 0.8f;
            // HOSTILE and UNFRIENDLY both reach this case and pay double.
            default -> 2.0f;
        };
    }
}
