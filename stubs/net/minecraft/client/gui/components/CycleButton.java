// Stand-in for Minecraft's CycleButton: a button that steps through its values when pressed.
package net.minecraft.client.gui.components;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class CycleButton<T> extends AbstractButton {
    private final List<T> values;
    private final OnValueChange<T> onValueChange;
    private int index;

    CycleButton(int x, int y, int width, int height, Component message, List<T> values, int index, OnValueChange<T> onValueChange) {
        super(x, y, width, height, message);
        this.values = values;
        this.index = index;
        this.onValueChange = onValueChange;
    }

    /** onOffBuilder */
    public static Builder<Boolean> m_168916_(boolean initial) { return new Builder<>(List.of(true, false), initial); }

    /** setValue */
    public void m_168892_(T value) {
        // Minecraft's setValue also refreshes the shown message; this one only moves the index.
        int i = values.indexOf(value);
        if (i >= 0) index = i;
    }

    @Override
    public void m_5691_() {
        // Always steps forward, while Minecraft's steps back when Shift is held. The message is
        // not changed to show the new value.
        index = (index + 1) % values.size();
        onValueChange.m_168965_(this, values.get(index));
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {}

    @Override
    protected void m_168797_(NarrationElementOutput output) {}

    public interface OnValueChange<T> {
        /** onValueChange */
        void m_168965_(CycleButton<T> button, T value);
    }

    public static class Builder<T> {
        private final List<T> values;
        private final T initial;

        Builder(List<T> values, T initial) {
            this.values = values;
            this.initial = initial;
        }

        /** create */
        public CycleButton<T> m_168936_(int x, int y, int width, int height, Component message, OnValueChange<T> onValueChange) {
            return new CycleButton<>(x, y, width, height, message, values, Math.max(0, values.indexOf(initial)), onValueChange);
        }
    }
}
