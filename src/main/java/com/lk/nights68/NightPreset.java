/*
 * Named night-darkness presets, each holding a display label, a moonlight multiplier, a noGlow
 * flag and a block-light factor. The two-argument constructor sets noGlow to false and blockLight
 * to 1.0.
 */
package com.lk.nights68;

import java.util.Locale;

public enum NightPreset {
    OBLIVION("Oblivion", 0.0, true, 0.5),
    VOID("Void", 0.0, true, 0.75),
    ABYSS("Abyss", 0.0, true, 1.0),
    PITCH_BLACK("Pitch Black", 0.0),
    VERY_DARK("Very Dark", 0.3),
    DARK("Dark", 0.6),
    NORMAL("Normal", 1.0),
    BRIGHT("Bright", 1.6),
    /**
     * VANILLA is the only preset with a negative mult (-1.0).
     */
    VANILLA("Vanilla", -1.0);

    public final String label;
    public final double mult;
    public final boolean noGlow;
    public final double blockLight;

    NightPreset(String label, double mult) {
        this(label, mult, false, 1.0);
    }

    NightPreset(String label, double mult, boolean noGlow, double blockLight) {
        this.label = label;
        this.mult = mult;
        this.noGlow = noGlow;
        this.blockLight = blockLight;
    }

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * Matches s against the lowercase id or the enum name, ignoring case, so "pitch_black" finds
     * PITCH_BLACK but the label "Pitch Black" does not; null or unknown input gives NORMAL.
     */
    public static NightPreset byId(String s) {
        for (NightPreset p : values()) {
            if (p.id().equalsIgnoreCase(s) || p.name().equalsIgnoreCase(s)) return p;
        }
        return NORMAL;
    }
}
