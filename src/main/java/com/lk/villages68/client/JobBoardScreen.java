/*
 * Shows one settlement's board from a BoardPacket and turns button presses into JobActionPackets
 * that carry the settlement, an action code and a list index. Widgets are built in init for the
 * current tab, and the render pass draws the matching text at the same offsets, so both places
 * must move together. The static tab survives between opens. Switching tabs rebuilds the widgets,
 * which also resizes the panel. When the packet has no town age, only the work tab exists; the
 * header and the four supply bars are drawn on both tabs.
 */
package com.lk.villages68.client;

import com.lk.villages68.net.BoardPacket;
import com.lk.villages68.net.JobActionPacket;
import com.lk.villages68.net.VNetwork;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/** The bulletin board. One panel, two tabs: the work tab — what's posted that
 *  day, the jobs you hold, how the town stands with you — and the town tab,
 *  where you bring what the town project needs. */
public class JobBoardScreen extends Screen {

    private static final int W = 320;
    /**
     * Height depends on the tab, so it is recomputed on every rebuild.
     */
    private int H = 236;

    private final BoardPacket b;
    private int left, top;
    private static int tab = 0; // remembered across opens, work is default

    public JobBoardScreen(BoardPacket b) {
        super(Component.m_237113_(b.name));
        this.b = b;
    }

    public static void show(BoardPacket b) {
        Minecraft.m_91087_().m_91152_(new JobBoardScreen(b));
    }

    @Override
    public boolean m_7043_() { return false; }

    @Override
    protected void m_7856_() {
        if (b.age.isEmpty()) tab = 0;
        // The town tab needs 262 px and the work tab 236, never more than the screen height minus
        // 8.
        H = Math.min(f_96544_ - 8, tab == 1 ? 262 : 236);
        left = (f_96543_ - W) / 2;
        top = (f_96544_ - H) / 2;
        // without a town age there is only the work tab
        if (!b.age.isEmpty()) {
            // Each tab button sets tab and rebuilds the widgets, so init runs again with the new
            // height and button set.
            Button wk = Button.m_253074_(Component.m_237113_("Work"),
                    x -> { tab = 0; m_232761_(); }).m_252987_(left + W - 112, top + 59, 50, 14).m_253136_();
            Button tn = Button.m_253074_(Component.m_237113_("Town"),
                    x -> { tab = 1; m_232761_(); }).m_252987_(left + W - 60, top + 59, 50, 14).m_253136_();
            // The button for the tab already shown is switched off.
            wk.f_93623_ = tab != 0;
            tn.f_93623_ = tab != 1;
            m_142416_(wk);
            m_142416_(tn);
        } else tab = 0;

        if (tab == 1) {
            // Bring rows start at top + 140 and sit 16 px apart, the same rows renderTown uses for
            // the needs.
            int ry = top + 140;
            for (int i = 0; i < b.needs.size(); i++) {
                final int k = i;
                // Action 3 with a need's index brings that item; the index -1 below asks for all
                // of them at once.
                Button bring = Button.m_253074_(Component.m_237113_("Bring"), x -> send(3, k))
                        .m_252987_(left + W - 54, ry, 44, 14).m_253136_();
                // Bring is switched off once a need is met, that is when have ≥ need.
                bring.f_93623_ = b.needs.get(i).have() < b.needs.get(i).need();
                m_142416_(bring);
                ry += 16;
            }
            if (!b.needs.isEmpty())
                m_142416_(Button.m_253074_(Component.m_237113_("Bring everything I can"),
                        x -> send(3, -1)).m_252987_(left + 10, ry + 2, 140, 16).m_253136_());
            m_142416_(Button.m_253074_(Component.m_237113_("Close"),
                    x -> m_7379_()).m_252987_(left + W - 70, top + H - 24, 60, 18).m_253136_());
            // The town tab stops here, so none of the work buttons below are added.
            return;
        }

        int y = top + 78;
        // One Take button per offer, 26 px per row from top + 78, sending action 0 with the
        // offer's index.
        for (int i = 0; i < b.offers.size(); i++) {
            final int k = i;
            m_142416_(Button.m_253074_(Component.m_237113_("Take"),
                    x -> send(0, k)).m_252987_(left + W - 58, y + 2, 48, 18).m_253136_());
            y += 26;
        }
        // 78 px is room for three offer rows of 26 px. The jobs list then begins at top + 174,
        // which matches the header that render draws at top + 160 plus its 14 px step.
        y = top + 78 + 78 + 18; // jobs block starts after the offers
        for (int i = 0; i < b.jobs.size(); i++) {
            final int k = i;
            Button turn = Button.m_253074_(Component.m_237113_("Turn in"),
                    x -> send(1, k)).m_252987_(left + W - 110, y + 2, 52, 18).m_253136_();
            // Turn in (action 1) is only enabled when the job's flag is set; Drop (action 2) is
            // always on.
            turn.f_93623_ = b.jobs.get(i).flag();
            m_142416_(turn);
            m_142416_(Button.m_253074_(Component.m_237113_("Drop"),
                    x -> send(2, k)).m_252987_(left + W - 54, y + 2, 44, 18).m_253136_());
            y += 26;
        }
        m_142416_(Button.m_253074_(Component.m_237113_("Close"),
                x -> m_7379_()).m_252987_(left + W / 2 - 30, top + H - 24, 60, 18).m_253136_());
    }

    /**
     * Indexes are positions in this packet's lists, so they refer to the board as it was when the
     * screen was opened.
     */
    private void send(int action, int index) {
        VNetwork.CHANNEL.sendToServer(new JobActionPacket(b.settlement, action, index));
    }

    /**
     * Draws a labelled 70 px bar that reads value as a percent: value 45 fills 70*45/100 = 31 px,
     * and values below 0 or above 100 give an empty or full bar.
     */
    private void bar(GuiGraphics g, int x, int y, String label, int value, String text, int color) {
        g.m_280056_(f_96547_, label, x, y, 0xD0D0D0, false);
        int bx = x + 52, bw = 70;
        g.m_280509_(bx, y + 1, bx + bw, y + 8, 0xFF202020);
        g.m_280509_(bx, y + 1, bx + Math.max(0, Math.min(bw, bw * value / 100)), y + 8, color);
        g.m_280056_(f_96547_, text, bx + bw + 4, y, 0xA0A0A0, false);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        m_280273_(g);
        g.m_280509_(left, top, left + W, top + H, 0xEE2A2118);
        g.m_280509_(left + 2, top + 2, left + W - 2, top + H - 2, 0xEE3B2F22);

        g.m_280056_(f_96547_, b.name, left + 10, top + 9, 0xFF000000 | b.factionRgb, true);
        String stand = b.standing + " (" + b.rep + ")";
        // The standing text is right-aligned by measuring its width.
        g.m_280056_(f_96547_, stand, left + W - 10 - f_96547_.m_92895_(stand), top + 9, 0xFF000000 | b.standingRgb, true);
        g.m_280056_(f_96547_, b.faction + " " + b.size.toLowerCase(Locale.ROOT) + " · " + b.state,
                left + 10, top + 21, 0xBBBBBB, false);
        // The status text appears only when it is non-empty.
        if (!b.status.isEmpty()) {
            g.m_280056_(f_96547_, b.status, left + W - 10 - f_96547_.m_92895_(b.status), top + 21, 0xFFCF6A4A, false);
        }

        // how they're holding up
        bar(g, left + 10, top + 34, "Food", b.food, b.foodDays + (b.foodDays == 1 ? " day" : " days"), 0xFF7FB24A);
        bar(g, left + 165, top + 34, "Water", b.water, b.water + "%", 0xFF4A8FD0);
        bar(g, left + 10, top + 46, "Fuel", b.fuel, b.fuel + "%", 0xFFD08A2E);
        bar(g, left + 165, top + 46, "Medicine", b.medicine, b.medicine + "%", 0xFFC8504A);

        // renderTown draws the rest of the town tab and calls super itself on both of its return
        // paths.
        if (tab == 1) { renderTown(g, mx, my, pt); return; }

        g.m_280056_(f_96547_, "Work posted today", left + 10, top + 64, 0xFFE0B060, false);
        int y = top + 78;
        // An empty list shows a placeholder, and the row position still starts at top + 78.
        if (b.offers.isEmpty()) {
            g.m_280056_(f_96547_, "Nothing today.", left + 14, y + 6, 0x999999, false);
        }
        for (BoardPacket.Line l : b.offers) {
            g.m_280056_(f_96547_, f_96547_.m_92834_(l.title(), 240), left + 14, y + 2, 0xFFFFFF, false);
            g.m_280056_(f_96547_, l.detail(), left + 14, y + 12, 0x9AD17A, false);
            y += 26;
        }

        // The jobs block has a fixed position, so it does not move with the number of offers. The
        // /3 in its header is fixed text.
        y = top + 78 + 78 + 4;
        g.m_280056_(f_96547_, "Your jobs (" + b.jobs.size() + "/3)", left + 10, y, 0xFFE0B060, false);
        y += 14;
        if (b.jobs.isEmpty()) {
            g.m_280056_(f_96547_, "None. Take one above.", left + 14, y + 6, 0x999999, false);
        }
        for (BoardPacket.Line l : b.jobs) {
            g.m_280056_(f_96547_, f_96547_.m_92834_(l.title(), 190), left + 14, y + 2, 0xFFFFFF, false);
            g.m_280056_(f_96547_, f_96547_.m_92834_(l.detail(), 190), left + 14, y + 12, 0xA0A0A0, false);
            y += 26;
        }

        super.m_88315_(g, mx, my, pt);
    }

    private void renderTown(GuiGraphics g, int mx, int my, float pt) {
        int y = top + 64;
        g.m_280056_(f_96547_, b.age, left + 10, y, 0xFF000000 | b.ageRgb, true);
        // The development bar sits right after the age label and is 90 px wide; devPct 60 fills 54
        // px, and devPct is clamped to 0-100.
        int bx = left + 14 + f_96547_.m_92895_(b.age), bw = 90;
        g.m_280509_(bx, y + 1, bx + bw, y + 8, 0xFF202020);
        g.m_280509_(bx, y + 1, bx + bw * Math.max(0, Math.min(100, b.devPct)) / 100, y + 8, 0xFFB08A3E);
        y += 12;
        g.m_280056_(f_96547_, f_96547_.m_92834_(b.devText, 300), left + 10, y, 0xA0A0A0, false);
        y += 11;
        if (!b.buildings.isEmpty()) {
            for (FormattedCharSequence line : f_96547_.m_92923_(
                    Component.m_237113_("Built: " + b.buildings), 300)) {
                g.m_280649_(f_96547_, line, left + 10, y, 0x8A8A8A, false);
                y += 10;
            }
        }

        // The project section starts no higher than top + 108, however short the text above it is.
        y = Math.max(y, top + 108);
        // With no project, the need rows are not drawn.
        if (b.project.isEmpty()) {
            g.m_280056_(f_96547_, "No project on the board right now.", left + 10, y + 4, 0x999999, false);
            super.m_88315_(g, mx, my, pt);
            return;
        }
        g.m_280056_(f_96547_, "Town project: " + b.project, left + 10, y, 0xFFE0B060, false);
        y += 11;
        for (FormattedCharSequence line : f_96547_.m_92923_(
                Component.m_237113_(b.blurb), 300)) {
            // Blurb lines stop past top + 136 so they don't run into the need rows at top + 140.
            if (y > top + 136) break;
            g.m_280649_(f_96547_, line, left + 10, y, 0xB0B0B0, false);
            y += 10;
        }

        // what's still owed, and what you brought
        int ny = top + 140;
        ItemStack hovered = null;
        for (BoardPacket.Need n : b.needs) {
            g.m_280480_(n.icon(), left + 10, ny - 1);
            // The hover test covers the 16 px icon; if more than one matches, the last need
            // checked wins.
            if (mx >= left + 10 && mx < left + 26 && my >= ny - 1 && my < ny + 15) hovered = n.icon();
            g.m_280056_(f_96547_, f_96547_.m_92834_(n.label(), 120), left + 30, ny + 3, 0xFFFFFF, false);
            int px = left + 156, pw = 70;
            g.m_280509_(px, ny + 4, px + pw, ny + 10, 0xFF202020);
            // Progress caps have at need and divides by at least 1, so need 0 causes no division
            // by zero. For example, have 12 of need 40 fills 70*12/40 = 21 px, and the bar turns
            // green once have reaches need.
            g.m_280509_(px, ny + 4, px + pw * Math.min(n.need(), n.have()) / Math.max(1, n.need()), ny + 10,
                    n.have() >= n.need() ? 0xFF7FB24A : 0xFFB08A3E);
            g.m_280056_(f_96547_, n.have() + "/" + n.need(), px + pw + 4, ny + 3, 0xA0A0A0, false);
            ny += 16;
        }

        super.m_88315_(g, mx, my, pt);
        // The item tooltip is drawn after super so it sits above the buttons.
        if (hovered != null) g.m_280153_(f_96547_, hovered, mx, my);
    }
}
