// Stand-in for Minecraft's ObjectSelectionList: its entries in rows and the selected one; clicks reach the entries.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public abstract class ObjectSelectionList<E extends ObjectSelectionList.Entry<E>> extends AbstractWidget {
    private final List<E> entries = new ArrayList<>();
    private final int itemHeight;
    private E selected;

    public ObjectSelectionList(Minecraft minecraft, int width, int height, int y0, int y1, int itemHeight) {
        super(0, y0, width, y1 - y0, Component.m_237119_());
        this.itemHeight = itemHeight;
    }

    /** addEntry */
    protected int m_7085_(E entry) {
        entries.add(entry);
        entry.f_93521_ = this;
        return entries.size() - 1;
    }

    /** centerScrollOn */
    protected void m_93494_(E entry) {}

    /** getRowWidth */
    public int m_5759_() { return 220; }

    /** getSelected */
    public E m_93511_() { return selected; }

    /** setSelected */
    public void m_6987_(E entry) { selected = entry; }

    private E entryAt(double mx, double my) {
        int half = m_5759_() / 2, center = m_252754_() + f_93618_ / 2;
        // The row ignores any scroll offset, unlike Minecraft's list, which adds its scroll amount
        // before dividing by the item height.
        int row = (int) Math.floor((my - m_252907_() - 4) / itemHeight);
        return mx >= center - half && mx < center + half && row >= 0 && row < entries.size() ? entries.get(row) : null;
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        E e = entryAt(mx, my);
        // A hit entry is neither focused nor marked as dragging here, unlike Minecraft's list,
        // which focuses the entry that took the click.
        return e != null && e.m_6375_(mx, my, button);
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {}

    @Override
    protected void m_168797_(NarrationElementOutput output) {}

    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {
        /** list */
        protected ObjectSelectionList<E> f_93521_;

        /** render */
        public abstract void m_6311_(GuiGraphics g, int index, int top, int left, int width, int height, int mouseX, int mouseY, boolean hovered, float partialTick);

        /** getNarration */
        public abstract Component m_142172_();
    }
}
