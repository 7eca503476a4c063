package com.lk.electrical68.screen;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;

/**
 * Shared drawing palette and helpers for the 68 Electrical screens, so every device panel and
 * the guidebook share the same look.
 */
public final class E68Gui {

    private E68Gui() {}

    /** Resolve a translation-key string (a "#key") to its display text; pass plain text through. */
    public static String tr(String s) {
        // Null gives "" so callers can draw the result directly.
        if (s == null) return "";
        // The "#" is dropped and the rest is used as the key.
        return s.startsWith("#") ? I18n.m_118938_(s.substring(1)) : s;
    }

    // --- Palette (ARGB) -------------------------------------------------------------------------
    public static final int BG       = 0xF0181C22; // window body
    public static final int PANEL    = 0xFF20252D; // inner pane fill
    public static final int BORDER   = 0xFF3C4654; // frame
    public static final int HEADER   = 0xFF2B323C; // title strip
    public static final int AMBER    = 0xFFE8B04A; // accent / titles
    public static final int TEXT     = 0xFFE6E8EC; // main body text
    public static final int DIM      = 0xFF8C95A3; // secondary text
    public static final int GREEN    = 0xFF5EB26A & 0 | 0xFF5BD46A; // state 2
    public static final int YELLOW   = 0xFFE8D04A; // state 1
    public static final int RED      = 0xFFE05A4A; // other states
    public static final int ORANGE   = 0xFFF09A3A;

    /** Colour for a device state: 1 yellow, 2 green, 3 dim, anything else red. */
    public static int stateColor(int state) {
        return switch (state) {
            case 2 -> GREEN;
            case 1 -> YELLOW;
            case 3 -> DIM;
            default -> RED;
        };
    }

    /** Filled panel with a one-pixel border and small corner ticks. */
    public static void panel(GuiGraphics g, int x, int y, int w, int h) {
        // Border first, then the body one pixel smaller on top, which leaves a 1 px frame.
        // Swapping the order hides the frame.
        g.m_280509_(x - 1, y - 1, x + w + 1, y + h + 1, BORDER);
        g.m_280509_(x, y, x + w, y + h, BG);
        // Corner ticks.
        for (int[] c : new int[][] {{x + 2, y + 2}, {x + w - 4, y + 2}, {x + 2, y + h - 4}, {x + w - 4, y + h - 4}}) {
            g.m_280509_(c[0], c[1], c[0] + 2, c[1] + 2, BORDER);
        }
    }

    /** A title strip: amber name on the left, an optional coloured text on the right. */
    public static void header(GuiGraphics g, Font font, int x, int y, int w, String title, String state, int stateColor) {
        g.m_280509_(x, y, x + w, y + 16, HEADER);
        g.m_280509_(x, y + 16, x + w, y + 17, AMBER);
        // The title is trimmed to leave room for the state text plus 10 px of margins.
        g.m_280056_(font, trim(font, title, w - 10 - font.m_92895_(state)), x + 6, y + 4, AMBER, false);
        if (!state.isEmpty()) {
            g.m_280056_(font, state, x + w - 6 - font.m_92895_(state), y + 4, stateColor, false);
        }
    }

    /**
     * Returns s unchanged if it fits; otherwise it cuts s to the width minus the "…" and appends
     * "…". A width of 0 or less gives "".
     */
    public static String trim(Font font, String s, int width) {
        if (width <= 0) return "";
        if (font.m_92895_(s) <= width) return s;
        return font.m_92834_(s, Math.max(0, width - font.m_92895_("…"))) + "…";
    }

    /** A horizontal rule of the given thickness (end order doesn't matter). */
    public static void hline(GuiGraphics g, int x1, int x2, int y, int thick, int color) {
        // The swap makes the fill always run low to high. The +1 includes x2, so 10..12 covers 3
        // px.
        if (x2 < x1) { int t = x1; x1 = x2; x2 = t; }
        g.m_280509_(x1, y, x2 + 1, y + thick, color);
    }

    /** A vertical rule of the given thickness (end order doesn't matter). */
    public static void vline(GuiGraphics g, int x, int y1, int y2, int thick, int color) {
        if (y2 < y1) { int t = y1; y1 = y2; y2 = t; }
        g.m_280509_(x, y1, x + thick, y2 + 1, color);
    }
}
