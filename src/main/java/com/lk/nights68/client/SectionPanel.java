/*
 * Stacks section headers and rows of up to two widgets into a vertical list that scrolls inside a
 * fixed box. header, row and section append entries at growing content offsets. place turns each
 * offset into a screen position for the current scroll and hides rows that lie wholly outside the
 * box. Rendering, presses and wheel input call place before they use child positions, then forward
 * to the child widgets, which only the panel reaches. The scroll offset lives in element 0 of a
 * caller-supplied array, so whoever holds that array keeps the position when a new panel is built
 * with it.
 */
package com.lk.nights68.client;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/** A scrollable, column-laid-out container of settings with simple section headers. */
public class SectionPanel extends AbstractWidget
{
    /**
     * COL is the width of each of the two columns and GAP the space between them. ROW and HEAD are
     * the content height used by each row and each header. BAR is the scrollbar width at the right
     * edge.
     */
    public static final int COL = 150, GAP = 8, ROW = 22, HEAD = 16;
    public static final int BAR = 6;

    /**
     * y is the entry's offset from the top of the content, fixed when it is added. title is set
     * only for headers, a and b only for rows, and either of a or b may be null.
     */
    private record Entry(String title, AbstractWidget a, AbstractWidget b, int y) {}

    private final List<Entry> entries = new ArrayList<>();
    /**
     * Kept in insertion order; the first visible child that accepts a press or wheel event wins.
     */
    private final List<AbstractWidget> kids = new ArrayList<>();
    private final int[] scrollRef;
    /**
     * Total content height: it grows by 16 per header and 22 per row.
     */
    private int content;
    private boolean draggingBar;
    /**
     * The child that accepted the last press; drags go only to it until the next press.
     */
    private AbstractWidget dragKid;

    public SectionPanel(int[] scrollRef)
    {
        // Starting size only; fit replaces the width, height and position.
        super(0, 0, 318, 100, Component.m_237119_());
        this.scrollRef = scrollRef;
    }

    public SectionPanel header(String title)
    {
        // The offset is recorded before content advances, so each entry's y is the sum of the
        // heights added before it.
        entries.add(new Entry(title, null, null, content));
        content += HEAD;
        return this;
    }

    public SectionPanel row(AbstractWidget a, AbstractWidget b)
    {
        entries.add(new Entry(null, a, b, content));
        // A null half leaves an empty slot that is never placed, drawn or given input.
        if (a != null) kids.add(a);
        if (b != null) kids.add(b);
        content += ROW;
        return this;
    }

    /** Convenience: a titled grid of switches/buttons/sliders, two per row. */
    public SectionPanel section(String title, List<AbstractWidget> settings)
    {
        header(title);
        // Pairs consecutive settings, so an odd count leaves the last one alone: for 5 settings
        // the rows are (0,1), (2,3) and (4,null).
        for (int i = 0; i < settings.size(); i += 2)
            row(settings.get(i), i + 1 < settings.size() ? settings.get(i + 1) : null);
        return this;
    }

    /**
     * Only the panel itself is reported, so children get input only through the panel's own
     * forwarding below.
     */
    public void visit(Consumer<AbstractWidget> consumer) { consumer.accept(this); }

    /**
     * Example: a header and three rows give content 16+66=82; with f_93619_ 60, maxScroll is
     * 82+4-60=26. Content that fits gives 0.
     */
    private int maxScroll() { return Math.max(0, content + 4 - f_93619_); }

    private int scroll()
    {
        // Clamping on every read writes a valid offset back, so a stale value left after content
        // or height changes never survives.
        scrollRef[0] = Mth.m_14045_(scrollRef[0], 0, maxScroll());
        return scrollRef[0];
    }

    private int left() { return m_252754_() + 2; }

    /** Position each entry's children for the current scroll position. */
    private void place()
    {
        int so = scroll();
        for (Entry e : entries)
        {
            // Same formula as in rendering. on is true when any part of the ROW-tall slot overlaps
            // the box, and hidden children are skipped by the press and wheel loops.
            int y = m_252907_() + 2 + e.y - so;
            boolean on = y + ROW > m_252907_() && y < m_252907_() + f_93619_;
            if (e.a != null) { e.a.m_252865_(left()); e.a.m_253211_(y); e.a.f_93624_ = on; }
            // The second widget starts COL+GAP, i.e. 158 px, right of the first.
            if (e.b != null) { e.b.m_252865_(left() + COL + GAP); e.b.m_253211_(y); e.b.f_93624_ = on; }
        }
    }

    private boolean inside(double mx, double my)
    {
        return mx >= m_252754_() && mx < m_252754_() + f_93618_ && my >= m_252907_() && my < m_252907_() + f_93619_;
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mx, int my, float pt)
    {
        // Placing first keeps the children's drawn positions in step with the current scroll.
        place();
        Font font = Minecraft.m_91087_().f_91062_;
        // When the pointer is outside the panel, children get -1000 coordinates, so a child
        // reaching past the panel's edge shows no hover from a pointer outside it.
        boolean hover = inside(mx, my);
        int so = scroll();
        g.m_280588_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_);
        for (Entry e : entries)
        {
            int y = m_252907_() + 2 + e.y - so;
            // Skips entries with no part inside the box, the same test place uses.
            if (y + ROW <= m_252907_() || y >= m_252907_() + f_93619_) continue;
            if (e.title != null)
            {
                // cx is the middle of the gap between the columns (left+154). The title is centred
                // on it with a one-pixel line on each side that stops 6 px from the text.
                int tw = font.m_92895_(e.title), cx = left() + COL + GAP / 2, ty = y + 5;
                g.m_280509_(left(), ty + 4, cx - tw / 2 - 6, ty + 5, 0x80FFFFFF);
                g.m_280509_(cx + tw / 2 + 6, ty + 4, left() + COL * 2 + GAP, ty + 5, 0x80FFFFFF);
                g.m_280430_(font, Component.m_237113_(e.title).m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD),
                    cx - tw / 2, ty, 0xFFFFFF);
            }
            else
            {
                if (e.a != null) e.a.m_88315_(g, hover ? mx : -1000, hover ? my : -1000, pt);
                if (e.b != null) e.b.m_88315_(g, hover ? mx : -1000, hover ? my : -1000, pt);
            }
        }
        g.m_280618_();
        if (maxScroll() > 0)
        {
            int bx = m_252754_() + f_93618_ - BAR, th = f_93619_;
            // Thumb height is proportional to the visible share, at least 16: with f_93619_ 60 and
            // content 82, bh = max(16, 3600/86) = 41.
            int bh = Math.max(16, th * f_93619_ / (content + 4));
            // Continuing the example, the thumb travels 60-41=19 px as so goes from 0 to 26; the
            // multiplication is done in long.
            int by = m_252907_() + (int) ((long) (th - bh) * so / maxScroll());
            g.m_280509_(bx, m_252907_(), bx + BAR, m_252907_() + f_93619_, 0x60000000);
            g.m_280509_(bx, by, bx + BAR, by + bh, 0xFF8B8B8B);
            g.m_280509_(bx, by, bx + BAR - 1, by + bh - 1, 0xFFC6C6C6);
        }
    }

    private boolean onBar(double mx, double my)
    {
        return maxScroll() > 0 && mx >= m_252754_() + f_93618_ - BAR && mx < m_252754_() + f_93618_
            && my >= m_252907_() && my < m_252907_() + f_93619_;
    }

    private void barTo(double my)
    {
        // Uses the same thumb height as rendering, and puts the thumb's middle under the pointer:
        // with bh 41 and travel 19, t = (my-top-20.5)/19, clamped to 0..1, then times maxScroll.
        int bh = Math.max(16, f_93619_ * f_93619_ / (content + 4));
        double t = (my - m_252907_() - bh / 2.0) / Math.max(1, f_93619_ - bh);
        scrollRef[0] = (int) Math.round(Mth.m_14008_(t, 0.0, 1.0) * maxScroll());
        place();
    }

    @Override
    public boolean m_6375_(double mx, double my, int button)
    {
        // Cleared first, so a drag left over from an earlier press can't continue after a press
        // the panel doesn't take.
        draggingBar = false;
        dragKid = null;
        if (!f_93624_ || !inside(mx, my)) return false;
        place();
        // The scrollbar takes priority over any child under it, and the press itself jumps the
        // thumb to the pointer.
        if (onBar(mx, my)) { draggingBar = true; barTo(my); return true; }
        for (AbstractWidget w : kids)
            if (w.f_93624_ && w.m_5953_(mx, my) && w.m_6375_(mx, my, button))
            { m_93692_(true); dragKid = w; return true; }
        return false;
    }

    @Override
    public boolean m_6348_(double mx, double my, int button)
    {
        draggingBar = false;
        // Every visible child hears the release whatever the pointer's position, and the panel
        // always reports it handled.
        for (AbstractWidget w : kids)
            if (w.f_93624_) w.m_6348_(mx, my, button);
        return true;
    }

    @Override
    public boolean m_7979_(double mx, double my, int button, double dx, double dy)
    {
        // Scroll-bar drags are handled here; other drags go to the child that took the press.
        if (draggingBar) { barTo(my); return true; }
        // A drag goes to the pressed child only while that child is still visible.
        if (dragKid != null && dragKid.f_93624_) return dragKid.m_7979_(mx, my, button, dx, dy);
        return false;
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta)
    {
        if (!f_93624_ || !inside(mx, my)) return false;
        place();
        // Children get the wheel first, so a child that uses it stops the panel from scrolling.
        for (AbstractWidget w : kids)
            if (w.f_93624_ && w.m_5953_(mx, my) && w.m_6050_(mx, my, delta)) return true;
        if (maxScroll() == 0) return false;
        // One notch of delta 1 lowers the offset by ROW, 22 px, moving the view up; delta -1 moves
        // it down, clamped to 0..maxScroll.
        scrollRef[0] = Mth.m_14045_(scrollRef[0] - (int) Math.round(delta * ROW), 0, maxScroll());
        place();
        return true;
    }

    @Override
    public boolean m_5953_(double mx, double my)
    {
        return f_93624_ && inside(mx, my);
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {}

    /** Lay out inside the given area: centred, at most 320 wide, with a small margin. */
    public void fit(ScreenRectangle r)
    {
        // Example: an area 400 wide at x 0 gives width 320 and x 40; the height is the area's less
        // 8, but never under 40.
        m_93674_(Math.min(r.f_263770_(), 320));
        m_252865_(r.m_274563_() + (r.f_263770_() - f_93618_) / 2);
        m_253211_(r.m_274449_() + 4);
        f_93619_ = Math.max(40, r.f_263800_() - 8);
        place();
    }
}
