// Stand-in for Minecraft's TextColor: an RGB text colour.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record TextColor(int f_131257_) {
    /** fromRgb */
    public static TextColor m_131266_(int rgb) { return new TextColor(rgb & 0xFFFFFF); }

    /** fromLegacyFormat */
    public static TextColor m_131270_(ChatFormatting f) { return f.m_126665_() == null ? null : new TextColor(f.m_126665_()); }

    /** getValue */
    public int m_131265_() { return f_131257_; }
}
