/*
 * Option button whose label shows the current value; a click hands the list to PickerScreen. Both
 * a pick there and a mouse-wheel step go through set, which clamps the index, relabels and reports
 * the value to onChange.
 */
package com.lk.nights68.client;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/** A button whose click opens a scrollable picker over every value; scrolling over the closed
 *  button steps through the values. */
public class PickButton<T> extends Button {
    private final String name;
    private final List<T> values;
    private final Function<T, String> label;
    private final Consumer<T> onChange;
    private final Runnable beforeOpen;
    private int index;

    public PickButton(int width, String name, List<T> values,
                      Function<T, String> label, T current,
                      Consumer<T> onChange, Runnable beforeOpen) {
        // The empty message is replaced by refresh; the press handler casts back to reach this
        // instance's open.
        super(0, 0, width, 20, Component.m_237119_(), b -> ((PickButton<?>) b).open(), f_252438_);
        this.name = name;
        this.values = values;
        this.label = label;
        this.onChange = onChange;
        this.beforeOpen = beforeOpen;
        // A value missing from the list gives indexOf -1, clamped to the first entry; the list
        // must be non-empty because refresh reads values.get(index).
        this.index = Math.max(0, values.indexOf(current));
        refresh();
    }

    private void refresh() {
        m_93666_(Component.m_237113_(name + ": " + label.apply(values.get(index)) + "  ▼"));
    }

    private void set(int i) {
        index = Mth.m_14045_(i, 0, values.size() - 1);
        refresh();
        // Fires even when clamping left the index unchanged, e.g. scrolling past the last value.
        onChange.accept(values.get(index));
    }

    private void open() {
        Minecraft mc = Minecraft.m_91087_();
        // Captured before beforeOpen runs, so the picker returns to the screen shown at click
        // time.
        Screen parent = mc.f_91080_;
        if (beforeOpen != null) beforeOpen.run();
        mc.m_91152_(new PickerScreen<>(parent, Component.m_237113_(name),
                values, label, index, this::set));
    }

    @Override
    public boolean m_6050_(double x, double y, double delta) {
        if (!this.f_93623_ || !this.f_93624_) return false;
        set(index + (delta > 0 ? -1 : 1));
        return true;
    }
}
