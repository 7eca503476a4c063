// Stand-in for Minecraft's EditBox: a text field that keeps its value and takes typed keys; draws nothing.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private boolean editable = true;
    private Predicate<String> filter = s -> true;
    private Consumer<String> responder;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) { super(x, y, width, height, message); }

    /** getValue */
    public String m_94155_() { return value; }

    /** setValue */
    public void m_94144_(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) responder.accept(value);
    }

    /** setMaxLength */
    public void m_94199_(int length) {
        maxLength = length;
        // This goes through setValue, so a filter that rejects the cut text leaves the value over
        // the limit. Minecraft's cuts it without testing the filter.
        if (value.length() > length) m_94144_(value.substring(0, length));
    }

    /** setFilter */
    public void m_94153_(Predicate<String> filter) { this.filter = filter; }

    /** setResponder */
    public void m_94151_(Consumer<String> responder) { this.responder = responder; }

    /** setEditable */
    public void m_94186_(boolean editable) { this.editable = editable; }

    /** setHint */
    public void m_257771_(Component hint) { this.hint = hint; }

    /** tick */
    public void m_94120_() {}

    @Override
    public boolean m_5534_(char c, int modifiers) {
        // Appends at the end because there is no cursor, and it accepts the section sign, which
        // Minecraft's EditBox rejects.
        if (!editable || !f_93624_ || !m_93696_() || c < ' ' || c == 127) return false;
        m_94144_(value + c);
        return true;
    }

    @Override
    public boolean m_7933_(int key, int scan, int modifiers) {
        // Only Backspace is handled, and it removes the last character. Minecraft's EditBox
        // handles many more editing keys.
        if (!editable || !f_93624_ || !m_93696_() || key != 259 || value.isEmpty()) return false;
        m_94144_(value.substring(0, value.length() - 1));
        return true;
    }

    @Override
    public void m_5716_(double mx, double my) { m_93692_(true); }

    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {}

    @Override
    protected void m_168797_(NarrationElementOutput output) {}
}
