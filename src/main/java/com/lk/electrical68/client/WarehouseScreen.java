/*
 * Draws a six-row chest-style view of a scrollable shelf menu, with a scrollbar to its right, and
 * turns wheel, click and drag input into a row number. Every scroll path ends in scroll, which
 * clamps the row, applies it to the menu and passes it on. The knob and the row label read the
 * menu's row back each frame, and the dragging flag links a bar click to later drags until a
 * button is released.
 */
package com.lk.electrical68.client;

import com.lk.electrical68.logistics.Warehouse;
import com.lk.electrical68.logistics.Warehouse.ShelfMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class WarehouseScreen extends AbstractContainerScreen<Warehouse.ShelfMenu> {
    private static final ResourceLocation CHEST =
            new ResourceLocation("textures/gui/container/generic_54.png");
    /** the scrollbar is being dragged */
    private boolean dragging;

    public WarehouseScreen(Warehouse.ShelfMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        /* generic_54 template with 6 visible rows */
        this.f_97727_ = 222;
        this.f_97731_ = this.f_97727_ - 94;
    }

    @Override
    protected void m_7286_(GuiGraphics g, float pt, int mx, int my) {
        int x = this.f_97735_, y = this.f_97736_;
        // The top part is 6*18+17 = 125 pixels tall; the next call copies 96 pixels from texture
        // row 126 directly below it.
        g.m_280218_(CHEST, x, y, 0, 0, this.f_97726_, 6 * 18 + 17);
        g.m_280218_(CHEST, x, y + 6 * 18 + 17, 0, 126, this.f_97726_, 96); /* player inventory */
        /* scrollbar track (right of the grid) with the knob placed by the current row */
        int bx = x + f_97726_ + 2, by = y + 18, bh = 6 * 18;
        g.m_280509_(bx, by, bx + 10, by + bh, 0xFF8B8B8B);
        g.m_280509_(bx + 1, by + 1, bx + 9, by + bh - 1, 0xFF373737);
        int max = ShelfMenu.maxRow();
        // The knob travels bh - 17 = 91 pixels; with maxRow 30 and row 15, 91*15/30 = 45, so the
        // knob top is at by + 46. The zero check avoids dividing by zero.
        int knob = by + 1 + (max == 0 ? 0 : (bh - 17) * this.f_97732_.row() / max);
        g.m_280509_(bx + 1, knob, bx + 9, knob + 15, 0xFFC6C6C6);
        g.m_280509_(bx + 1, knob + 14, bx + 9, knob + 15, 0xFF555555);
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mx, int my) {
        super.m_280003_(g, mx, my);
        // Shows a one-based six-row range out of a fixed 36, e.g. row 0 gives "Rows 1-6/36".
        String rows = "Rows " + (this.f_97732_.row() + 1) + "-"
                + (this.f_97732_.row() + 6) + "/36";
        g.m_280056_(this.f_96547_, rows, this.f_97726_ - 8 - this.f_96547_.m_92895_(rows),
                this.f_97729_, 0x404040, false);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        m_280273_(g);
        super.m_88315_(g, mx, my, pt);
        m_280072_(g, mx, my);
    }

    private void scroll(int r) {
        // An unchanged row returns early, so nothing is re-sent.
        r = Math.max(0, Math.min(ShelfMenu.maxRow(), r));
        if (r == this.f_97732_.row()) return;
        this.f_97732_.scrollTo(r);
        // The local menu has already moved; f_38840_ and the row go on only when both outer
        // objects are non-null.
        if (this.f_96541_ != null && this.f_96541_.f_91072_ != null)
            this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, r);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        // Only the sign of delta counts: positive moves up 1 row, or 6 when m_96638_() is true.
        scroll(this.f_97732_.row() - (int) Math.signum(delta) * (m_96638_() ? 6 : 1));
        return true;
    }

    private boolean onBar(double mx, double my) {
        int bx = f_97735_ + f_97726_ + 2, by = f_97736_ + 18;
        return mx >= bx && mx < bx + 10 && my >= by && my < by + 6 * 18;
    }

    private void dragTo(double my) {
        int by = f_97736_ + 18, bh = 6 * 18;
        // The 7-pixel offset centres the pointer on the knob and 93 = 108 - 15 is its travel: my =
        // by+7 gives row 0, by+100 gives maxRow, and points beyond are clamped.
        double f = (my - by - 7) / (bh - 15);
        scroll((int) Math.round(f * ShelfMenu.maxRow()));
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        /* click on the bar → jump there and start drag-scrolling */
        if (button == 0 && onBar(mx, my)) { dragging = true; dragTo(my); return true; }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        if (dragging) { dragTo(my); return true; }
        return super.m_7979_(mx, my, button, dx, dy);
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) {
        // Any button release ends drag-scrolling.
        dragging = false;
        return super.m_6348_(mx, my, button);
    }
}
