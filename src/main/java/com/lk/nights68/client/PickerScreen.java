/*
 * Full-screen chooser: init fills a PickList with one Choice per value, preselects and centres the
 * initial index, and adds a confirm button. Confirming by that button or by a double click on a
 * row goes through choose, which passes the selected index to done and returns to the parent.
 * Closing returns without reporting.
 */
package com.lk.nights68.client;

import java.util.List;
import java.util.function.Function;
import java.util.function.IntConsumer;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/** Full-screen list for picking one value; reports the chosen index and returns to the parent. */
public class PickerScreen<T> extends Screen {

    private final Screen parent;
    private final List<T> values;
    private final Function<T, String> label;
    private final int initial;
    private final IntConsumer done;
    private PickerScreen<T>.PickList list;

    public PickerScreen(Screen parent, Component title, List<T> values,
                        Function<T, String> label, int initial,
                        IntConsumer done) {
        super(title);
        this.parent = parent;
        this.values = values;
        this.label = label;
        this.initial = initial;
        this.done = done;
    }

    @Override
    protected void m_7856_() {
        // Built fresh on each init, so resizing rebuilds the rows; an initial index outside the
        // list leaves nothing selected.
        list = new PickList();
        Choice sel = null;
        for (int i = 0; i < values.size(); i++) {
            Choice e = new Choice(i, label.apply(values.get(i)));
            list.add(e);
            if (i == initial) sel = e;
        }
        if (sel != null) { list.m_6987_(sel); list.center(sel); }
        m_7787_(list);
        // 200 wide, centred at x = width/2 − 100 and 28 px above the bottom, below the list's
        // lower edge at height − 36.
        m_142416_(Button.m_253074_(CommonComponents.f_130655_,
                b -> choose()).m_252987_(f_96543_ / 2 - 100, f_96544_ - 28, 200, 20).m_253136_());
    }

    private void choose() {
        Choice e = list.m_93511_();
        // With no selection nothing is reported, but the screen still returns to the parent.
        if (e != null) done.accept(e.index);
        f_96541_.m_91152_(parent);
    }

    @Override public void m_7379_() { f_96541_.m_91152_(parent); }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Drawn in order: background, list, title at y 12, then super draws the button on top.
        m_280273_(g);
        list.m_88315_(g, mouseX, mouseY, partialTick);
        g.m_280653_(this.f_96547_, this.f_96539_, f_96543_ / 2, 12, 0xFFFFFF);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    private final class PickList extends ObjectSelectionList<PickerScreen<T>.Choice> {
        PickList() {
            // The list spans the full width between y 28 and height − 36 with 18 px rows; the
            // override below fixes the row width at 240.
            super(PickerScreen.this.f_96541_, PickerScreen.this.f_96543_,
                    PickerScreen.this.f_96544_, 28, PickerScreen.this.f_96544_ - 36, 18);
        }
        void add(PickerScreen<T>.Choice e) { this.m_7085_(e); }
        void center(PickerScreen<T>.Choice e) { this.m_93494_(e); }
        @Override public int m_5759_() { return 240; }
    }

    private final class Choice extends ObjectSelectionList.Entry<PickerScreen<T>.Choice> {
        final int index;
        final String text;
        private long lastClick;

        Choice(int index, String text) { this.index = index; this.text = text; }

        @Override
        public void m_6311_(GuiGraphics g, int i, int top, int left, int w, int h, int mouseX, int mouseY, boolean hovered, float pt) {
            boolean sel = f_93521_.m_93511_() == this;
            // Selected row is yellow, hovered white, others grey.
            int color = sel ? 0xFFFF55 : hovered ? 0xFFFFFF : 0xC8C8C8;
            g.m_280137_(PickerScreen.this.f_96547_, this.text, left + w / 2, top + 4, color);
        }

        @Override
        public boolean m_6375_(double x, double y, int button) {
            // A click selects; a quick second click confirms.
            f_93521_.m_6987_(this);
            long now = Util.m_137550_();
            // lastClick is per row and starts at 0, so the first click only selects and two quick
            // clicks on different rows do not confirm.
            if (now - lastClick < 300L) PickerScreen.this.choose();
            lastClick = now;
            return true;
        }

        @Override public Component m_142172_() { return Component.m_237113_(text); }
    }
}
