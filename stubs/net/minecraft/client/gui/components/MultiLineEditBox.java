// Stand-in for Minecraft's MultiLineEditBox: a text area that keeps its value and takes typed keys; draws nothing.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class MultiLineEditBox extends AbstractWidget {
    private String value = "";
    private int limit = Integer.MAX_VALUE;
    private Consumer<String> listener = s -> {};

    public MultiLineEditBox(Font font, int x, int y, int width, int height, Component placeholder, Component message) { super(x, y, width, height, message); }

    /** getValue */
    public String m_239249_() { return value; }

    /** setValue */
    public void m_240159_(String text) {
        value = text.length() > limit ? text.substring(0, limit) : text;
        listener.accept(value);
    }

    /** setCharacterLimit */
    public void m_239313_(int limit) { this.limit = limit; }

    /** setValueListener */
    public void m_239273_(Consumer<String> listener) { this.listener = listener; }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        // Appends at the end because there is no cursor, and it accepts the section sign, which
        // Minecraft's text area rejects.
        if (!f_93624_ || !m_93696_() || c < ' ' || c == 127) return false;
        m_240159_(value + c);
        return true;
    }

    @Override
    public boolean m_7933_(int key, int scan, int modifiers) {
        if (!f_93624_ || !m_93696_()) return false;
        // Enter and Backspace act only at the end of the text. Minecraft's text area edits at the
        // cursor and handles many more keys.
        if (key == 257 || key == 335) m_240159_(value + "\n");
        else if (key == 259 && !value.isEmpty()) m_240159_(value.substring(0, value.length() - 1));
        else return false;
        return true;
    }

    @Override
    public void m_5716_(double mx, double my) { m_93692_(true); }

    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {}

    @Override
    protected void m_168797_(NarrationElementOutput output) {}
}
