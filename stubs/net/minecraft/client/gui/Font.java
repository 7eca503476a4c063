// Stand-in for Minecraft's Font: text widths, line height and line wrapping, at 6 pixels a character; draws nothing.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    /** lineHeight */
    public final int f_92710_ = 9;

    /** width */
    public int m_92895_(String text) {
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00a7' && i + 1 < text.length()) i++;
            else w += 6;
        }
        return w;
    }

    /** width */
    public int m_92895_(FormattedText text) { return m_92852_(text); }

    /** width */
    public int m_92852_(FormattedText text) { return m_92895_(text.getString()); }

    /** width */
    public int m_92724_(FormattedCharSequence text) { return text instanceof Line l ? m_92895_(l.text) : 0; }

    /** plainSubstrByWidth */
    public String m_92834_(String text, int width) {
        int end = 0;
        while (end < text.length() && m_92895_(text.substring(0, end + 1)) <= width) end++;
        return text.substring(0, end);
    }

    /** split: the text broken into lines no wider than the width, at spaces where it can */
    public List<FormattedCharSequence> m_92923_(FormattedText text, int width) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String para : text.getString().split("\n", -1)) {
            String rest = para;
            do {
                String fit = m_92834_(rest, width);
                if (fit.isEmpty() && !rest.isEmpty()) fit = rest.substring(0, 1);
                int cut = fit.length();
                if (cut < rest.length() && fit.lastIndexOf(' ') > 0) cut = fit.lastIndexOf(' ') + 1;
                lines.add(new Line(rest.substring(0, cut).stripTrailing()));
                rest = rest.substring(cut);
            } while (!rest.isEmpty());
        }
        return lines;
    }

    private record Line(String text) implements FormattedCharSequence {}
}
