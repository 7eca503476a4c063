/*
 * Shows a trader's offers from a TradePacket and turns Buy and Sell presses into
 * TradeActionPackets for the server. show builds a fresh screen for each packet, carrying the
 * scroll over when the same trader is already open, so init and render both read the one sheet it
 * holds. Init clamps the scroll and builds buttons only for the up to seven visible rows, and
 * render draws those rows at the same offsets. The wheel moves one row at a time, and m_86600_
 * closes the screen once the trader entity is gone.
 */
package com.lk.villages68.client;

import com.lk.villages68.money.Money;
import com.lk.villages68.net.TradeActionPacket;
import com.lk.villages68.net.TradePacket;
import com.lk.villages68.net.VNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

/** A trader's stall: one row per offer with its prices, today's stock and what you hold.
 *  Buy and Sell trade one lot, shift-click sixteen. Each new sheet from the server repaints it. */
public final class TradeScreen extends Screen {

    /**
     * Panel width, row height and the number of rows visible at once.
     */
    private static final int W = 340, ROW = 22, ROWS = 7;
    private final TradePacket t;
    /**
     * h is the panel height and scroll the index of the first visible row; init recomputes both.
     */
    private int left, top, h, scroll;

    private TradeScreen(TradePacket t, int scroll) {
        super(Component.m_237113_(t.title));
        this.t = t;
        this.scroll = scroll;
    }

    /** Opens the stall, or repaints the open one for the same trader at the same scroll. */
    public static void show(TradePacket t) {
        Minecraft mc = Minecraft.m_91087_();
        // A sheet for a different trader, or any other open screen, starts at the top.
        int scroll = mc.f_91080_ instanceof TradeScreen o && o.t.entity == t.entity ? o.scroll : 0;
        mc.m_91152_(new TradeScreen(t, scroll));
    }

    @Override
    public boolean m_7043_() { return false; }

    @Override
    protected void m_7856_() {
        // The full height is 62 for the header, 7 rows of 22 and 30 for the footer, 246 in all,
        // shrunk to fit short windows.
        h = Math.min(f_96544_ - 8, 62 + ROWS * ROW + 30);
        left = (f_96543_ - W) / 2;
        top = (f_96544_ - h) / 2;
        // This is the last start that still fills the view: with 10 rows the scroll runs 0 to 3,
        // and with 7 or fewer it stays 0.
        scroll = Math.max(0, Math.min(scroll, t.rows.size() - ROWS));
        // Rows start 62 below top, ROW apart, the same as in render.
        int y = top + 62;
        for (int i = scroll; i < Math.min(t.rows.size(), scroll + ROWS); i++) {
            // k is a per-row copy, so each button sends its own row index.
            final int k = i;
            TradePacket.Row r = t.rows.get(i);
            Button buy = Button.m_253074_(Component.m_237113_("Buy"), b -> send(k, true))
                    .m_252987_(left + W - 96, y + 2, 40, 18).m_253136_();
            // A negative price means the offer is absent; Buy also needs stock left today.
            buy.f_93623_ = r.buy() >= 0 && r.buyLeft() > 0;
            Button sell = Button.m_253074_(Component.m_237113_("Sell"), b -> send(k, false))
                    .m_252987_(left + W - 52, y + 2, 40, 18).m_253136_();
            // Selling also needs the player to hold some.
            sell.f_93623_ = r.sell() >= 0 && r.sellLeft() > 0 && r.have() > 0;
            m_142416_(buy);
            m_142416_(sell);
            y += ROW;
        }
        m_142416_(Button.m_253074_(Component.m_237113_("Close"),
                b -> m_7379_()).m_252987_(left + W / 2 - 30, top + h - 24, 60, 18).m_253136_());
    }

    /** The index is the row in the sheet, which is the server's list of offers shown. */
    private void send(int index, boolean buy) {
        VNetwork.CHANNEL.sendToServer(new TradeActionPacket(t.entity, index, buy, m_96638_() ? 16 : 1));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        m_280273_(g);
        g.m_280509_(left, top, left + W, top + h, 0xEE2A2118);
        g.m_280509_(left + 2, top + 2, left + W - 2, top + h - 2, 0xEE3B2F22);
        g.m_280056_(f_96547_, t.title, left + 10, top + 9, 0xFFFFFF, true);
        // The standing colour gets full alpha added so it is drawn opaque.
        g.m_280056_(f_96547_, t.standing, left + W - 10 - f_96547_.m_92895_(t.standing), top + 9,
                0xFF000000 | t.standingRgb, true);
        // A positive deal is a discount, a negative one a surcharge.
        String money = "Your money: " + Money.fmt(t.balance) + "   Their purse: " + Money.fmt(t.purse)
                + (t.deal > 0 ? "   Deal: " + t.deal + "% off" : t.deal < 0 ? "   " + -t.deal + "% dearer" : "");
        g.m_280056_(f_96547_, money, left + 10, top + 21, 0xBBBBBB, false);
        int ny = top + 33;
        for (FormattedCharSequence line : f_96547_.m_92923_(Component.m_237113_(t.note), W - 20)) {
            // Two lines of note at most, clear of the rows.
            if (ny > top + 43) break;
            g.m_280649_(f_96547_, line, left + 10, ny, 0xFFCF9A4A, false);
            ny += 10;
        }

        int y = top + 62;
        if (t.rows.isEmpty()) g.m_280056_(f_96547_, "Nothing to trade today.", left + 14, y + 6, 0x999999, false);
        ItemStack hovered = null;
        for (int i = scroll; i < Math.min(t.rows.size(), scroll + ROWS); i++) {
            TradePacket.Row r = t.rows.get(i);
            g.m_280480_(r.stack(), left + 10, y + 3);
            // The item icon spans 16 pixels from (left+10, y+3); hovering it picks the stack for
            // the tooltip.
            if (mx >= left + 10 && mx < left + 26 && my >= y + 3 && my < y + 19) hovered = r.stack();
            String name = (r.stack().m_41613_() > 1 ? r.stack().m_41613_() + "x " : "") + r.stack().m_41786_().getString();
            g.m_280056_(f_96547_, f_96547_.m_92834_(name, W - 136), left + 30, y + 2, 0xFFFFFF, false);
            String detail = (r.buy() >= 0 ? "Buy " + Money.fmt(r.buy()) + " (" + r.buyLeft() + ")" : "Not for sale")
                    + " \u00b7 " + (r.sell() >= 0 ? "Sell " + Money.fmt(r.sell()) + " (" + r.sellLeft() + ")" : "Not wanted")
                    + " \u00b7 Have " + r.have();
            g.m_280056_(f_96547_, f_96547_.m_92834_(detail, W - 136), left + 30, y + 12, 0xA0A0A0, false);
            y += ROW;
        }
        g.m_280056_(f_96547_, "Shift-click: 16 lots", left + 10, top + h - 18, 0x8A8A8A, false);
        if (t.rows.size() > ROWS) {
            // For example, 10 rows scrolled to 3 read "4-10 of 10, scroll".
            String more = (scroll + 1) + "-" + Math.min(t.rows.size(), scroll + ROWS) + " of " + t.rows.size() + ", scroll";
            g.m_280056_(f_96547_, more, left + W - 10 - f_96547_.m_92895_(more), top + h - 18, 0x8A8A8A, false);
        }

        super.m_88315_(g, mx, my, pt);
        // The tooltip is drawn after the widgets so it lies over them.
        if (hovered != null) g.m_280153_(f_96547_, hovered, mx, my);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        // A positive delta scrolls up one row; the target is clamped as in init.
        int to = Math.max(0, Math.min(scroll - (int) Math.signum(delta), t.rows.size() - ROWS));
        if (to != scroll) {
            scroll = to;
            m_232761_();
        }
        // The wheel event is always consumed here.
        return true;
    }

    @Override
    public void m_86600_() {
        // The trader walked off, died or is out of reach: the stall closes.
        Minecraft mc = Minecraft.m_91087_();
        Entity e = mc.f_91073_ == null ? null : mc.f_91073_.m_6815_(t.entity);
        if (e == null || !e.m_6084_() || mc.f_91074_ == null || e.m_20280_(mc.f_91074_) > 64.0) m_7379_();
    }
}
