/*
 * Shows a client-side fabricator menu. On setup it collects the world's fabricator recipes that
 * are enabled on the client and have a non-empty result, sorts them by group and then by recipe id
 * path, and builds the group rail from the first result in each group. The search box, the
 * "All"/"Can make" toggle and clicks on the rail all call refilter, which rebuilds the shown list
 * from all, clamps the list scroll and keeps or replaces the selection. Drawing reads shown,
 * selected, scroll and detailScroll, and it also writes maxDetail, which the wheel handler uses as
 * the upper bound for detailScroll. The Fabricate button sends only the selected recipe's id and
 * the block position.
 */
package com.lk.thermal68.client.sea;

import com.lk.nights68.SeaTypes;
import com.lk.thermal68.net.ThermalNetwork;
import com.lk.thermal68.sea.abyss.Fabricator;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * The fabricator screen: a group rail on the left, the filtered recipe list
 * beside it, the selected recipe's result, needs and tooltip on the right, and
 * the fabricate button at the bottom. Recipes come from the recipe manager.
 */
public class FabricatorScreen extends Screen {

    /**
     * Block position sent with every fabricate packet.
     */
    private final BlockPos pos;
    private final List<Fabricator.FabRecipe> all = new ArrayList<>();
    /**
     * Subset of all that passes the group, search and can-make filters; list rows, scroll and
     * click indices all index into this list.
     */
    private final List<Fabricator.FabRecipe> shown = new ArrayList<>();
    /** group name to its first recipe's result, in order: the category rail. */
    private final Map<String, ItemStack> groups = new LinkedHashMap<>();
    /**
     * Null means the "*" tab, so no group filter is applied.
     */
    private String group = null;
    private boolean canOnly;
    /**
     * After refilter this is either null or an element of shown; a row click sets it directly.
     */
    private Fabricator.FabRecipe selected;
    /**
     * Index in shown of the first visible row, kept between 0 and shown.size() - visible().
     */
    private int scroll;
    /**
     * Pixel offset of the detail panel, bounded above by maxDetail from the last draw.
     */
    private int detailScroll;
    private boolean dragging;
    private Button make;
    private Button filter;
    private EditBox search;

    private static final int ROW = 20;
    private static final int LIST_W = 200;
    private static final int TAB = 22;

    FabricatorScreen(BlockPos pos) {
        super(Component.m_237113_("Fabricator"));
        this.pos = pos;
    }

    public static void open(BlockPos pos) {
        Minecraft.m_91087_().m_91152_(new FabricatorScreen(pos));
    }

    private int left() {
        // Centres the layout and pins it at 4 on narrow screens, e.g. width 854 gives 427 - 221 =
        // 206.
        return Math.max(4, f_96543_ / 2 - 221);
    }

    private int listX() {
        return left() + TAB + 4;
    }

    private int listY() {
        return 52;
    }

    private int visible() {
        // Number of rows that fit below the list top with a 14 px margin, e.g. height 240 gives
        // (240 - 52 - 14) / 20 = 8; never below 1.
        return Math.max(1, (f_96544_ - listY() - 14) / ROW);
    }

    private int detailX() {
        return listX() + LIST_W + 16;
    }

    @Override
    protected void m_7856_() {
        // Both collections are cleared first so that running this setup again does not duplicate
        // recipes or tabs.
        all.clear();
        groups.clear();
        Minecraft mc = Minecraft.m_91087_();
        // With no level the list stays empty, and the draw then shows the "switched off" message.
        if (mc.f_91073_ != null) {
            for (Fabricator.FabRecipe r : mc.f_91073_.m_7465_().m_44013_(Fabricator.TYPE.get())) {
                if (SeaTypes.onClient(r.feature) && !r.result.m_41619_()) all.add(r);
            }
        }
        all.sort(Comparator.<Fabricator.FabRecipe, String>comparing(r -> r.group)
                .thenComparing(r -> r.m_6423_().m_135815_()));
        // putIfAbsent keeps the first result per group in sorted order, and the LinkedHashMap
        // keeps that order for the rail.
        for (Fabricator.FabRecipe r : all) groups.putIfAbsent(r.group, r.result);

        search = m_142416_(new EditBox(f_96547_, listX(), 30, 136, 16, Component.m_237113_("Search")));
        search.m_257771_(Component.m_237113_("Search..."));
        search.m_94151_(s -> refilter());
        // The label is built from the current canOnly value so the toggle state survives a repeat
        // of setup.
        filter = m_142416_(Button.m_253074_(Component.m_237113_(canOnly ? "Can make" : "All"),
                b -> {
                    canOnly = !canOnly;
                    b.m_93666_(Component.m_237113_(canOnly ? "Can make" : "All"));
                    refilter();
                })
                .m_252987_(listX() + LIST_W - 60, 29, 60, 18).m_253136_());
        // The button's x is clamped to width - 108 so it stays on screen when the detail column
        // would run past the right edge.
        make = m_142416_(Button.m_253074_(Component.m_237113_("Fabricate"),
                b -> {
                    if (selected != null) ThermalNetwork.CHANNEL.sendToServer(new Fabricator.MakePacket(selected.m_6423_(), pos));
                })
                .m_252987_(Math.min(f_96543_ - 108, detailX()), f_96544_ - 30, 100, 20).m_253136_());
        // Runs last because refilter reads the search box created above.
        refilter();
    }

    private void refilter() {
        Minecraft mc = Minecraft.m_91087_();
        // A null search box, before setup, counts as an empty query; the query is lower-cased and
        // trimmed for a case-insensitive substring match on the displayed name.
        String q = search == null ? "" : search.m_94155_().toLowerCase(Locale.ROOT).trim();
        shown.clear();
        for (Fabricator.FabRecipe r : all) {
            if (group != null && !r.group.equals(group)) continue;
            if (!q.isEmpty() && !r.result.m_41786_().getString().toLowerCase(Locale.ROOT).contains(q)) continue;
            // With no local player, "Can make" hides every recipe.
            if (canOnly && !(mc.f_91074_ != null && Fabricator.canMake(mc.f_91074_, r))) continue;
            shown.add(r);
        }
        // Clamps scroll to the new list, e.g. 30 shown with 8 visible allows 0 to 22, and a drop
        // to 5 shown forces 0.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, shown.size() - visible())));
        // An existing selection is kept if it is still shown; otherwise the first shown recipe is
        // taken and the detail scroll is reset.
        if (selected == null || !shown.contains(selected)) {
            selected = shown.isEmpty() ? null : shown.get(0);
            detailScroll = 0;
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        m_280273_(g);
        Minecraft mc = Minecraft.m_91087_();
        int x0 = left();
        // The detail column is 210 px wide but is cut at 4 px from the screen edge.
        int x1 = Math.min(f_96543_ - 4, detailX() + 210);
        // The frame.
        g.m_280509_(x0 - 4, 4, x1 + 4, f_96544_ - 4, 0xE0101418);
        g.m_280509_(x0 - 4, 4, x1 + 4, 5, 0xFF3A5060);
        ItemStack icon = new ItemStack(Fabricator.BLOCK_ITEM.get());
        g.m_280480_(icon, x0, 9);
        g.m_280488_(f_96547_, "Fabricator", x0 + 20, 13, 0xFFE0A0);
        g.m_280488_(f_96547_, shown.size() + " of " + all.size() + " recipes", x0 + 90, 13, 0x8899AA);

        // The category rail: "*" for everything, each group with its first result's icon.
        int ty = listY();
        tab(g, mx, my, x0, ty, null, null);
        ty += TAB + 2;
        for (Map.Entry<String, ItemStack> e : groups.entrySet()) {
            // Tabs that would pass the bottom edge are not drawn.
            if (ty + TAB > f_96544_ - 8) break;
            tab(g, mx, my, x0, ty, e.getKey(), e.getValue());
            ty += TAB + 2;
        }

        // The list.
        int lx = listX();
        int ly = listY();
        if (shown.isEmpty()) {
            g.m_280488_(f_96547_, all.isEmpty() ? "Nothing to make: switched off in this world." : "Nothing matches.",
                    lx + 4, ly + 6, 0xAAAAAA);
        }
        // Only rows scroll to scroll + visible() - 1 are drawn.
        for (int i = scroll; i < shown.size() && i < scroll + visible(); i++) {
            Fabricator.FabRecipe r = shown.get(i);
            int y = ly + (i - scroll) * ROW;
            boolean can = mc.f_91074_ != null && Fabricator.canMake(mc.f_91074_, r);
            boolean hover = mx >= lx && mx < lx + LIST_W - 8 && my >= y && my < y + ROW - 2;
            g.m_280509_(lx, y, lx + LIST_W - 8, y + ROW - 2,
                    r == selected ? 0xC0405060 : hover ? 0x80303844 : 0x80202228);
            g.m_280480_(r.result, lx + 2, y + 1);
            String name = r.result.m_41786_().getString() + (r.result.m_41613_() > 1 ? " x" + r.result.m_41613_() : "");
            // Names wider than 160 px are cut to 154 px and given "...".
            if (f_96547_.m_92895_(name) > 160) name = f_96547_.m_92834_(name, 154) + "...";
            g.m_280488_(f_96547_, name, lx + 22, y + 5, can ? 0x9CFF9C : 0xDDDDDD);
            if (can) g.m_280488_(f_96547_, "\u2714", lx + LIST_W - 20, y + 5, 0x9CFF9C);
        }
        // The scrollbar: the thumb only when there are more recipes than rows.
        int bx = lx + LIST_W - 6;
        int bh = visible() * ROW - 2;
        g.m_280509_(bx, ly, bx + 5, ly + bh, 0x60000000);
        if (shown.size() > visible()) {
            // The thumb is proportional with a 16 px minimum, e.g. 8 rows (bh 158) and 32 recipes
            // gives 158 * 8 / 32 = 39.
            int th = Math.max(16, bh * visible() / shown.size());
            // Thumb offset follows scroll, e.g. scroll 12 of a maximum of 24 puts it at ly + (158
            // - 39) * 12 / 24 = ly + 59.
            int tyy = ly + (bh - th) * scroll / Math.max(1, shown.size() - visible());
            g.m_280509_(bx, tyy, bx + 5, tyy + th, dragging ? 0xFFA0C0D0 : 0xFF6A8494);
        }

        // The selected recipe's result large, then needs, then text.
        if (selected != null) {
            Fabricator.FabRecipe r = selected;
            int dx = detailX();
            int top = 30;
            int bottom = f_96544_ - 36;
            // Detail drawing is confined to this rectangle until the matching call after the
            // tooltip lines.
            g.m_280588_(dx - 2, top, x1, bottom);
            int dy = top - detailScroll;
            // The push and pop around the 2x scale keep it from affecting the text drawn after it.
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(dx, dy, 0);
            g.m_280168_().m_85841_(2f, 2f, 1f);
            g.m_280480_(r.result, 0, 0);
            g.m_280168_().m_85849_();
            g.m_280554_(f_96547_, Component.m_237113_(r.result.m_41786_().getString()
                    + (r.result.m_41613_() > 1 ? " x" + r.result.m_41613_() : "")), dx + 38, dy + 4, x1 - dx - 42, 0xFFFFFF);
            // Skips past the 32 px doubled icon plus a gap.
            dy += 40;
            g.m_280488_(f_96547_, "Needs (blocks count as 9):", dx, dy, 0xAAAAAA);
            dy += 12;
            for (Fabricator.Part part : r.parts) {
                ItemStack[] opts = part.ing().m_43908_();
                ItemStack show = opts.length == 0 ? ItemStack.f_41583_
                        : opts[(int) (mc.f_91073_.m_46467_() / 30 % opts.length)];
                int have = mc.f_91074_ == null ? 0 : Fabricator.have(mc.f_91074_, part);
                g.m_280480_(show, dx, dy);
                // The shown count is capped at the needed count, and the colour turns green once
                // have reaches it.
                String t = (show.m_41619_() ? "?" : show.m_41786_().getString()) + ": " + Math.min(have, part.count())
                        + " / " + part.count();
                g.m_280488_(f_96547_, f_96547_.m_92834_(t, x1 - dx - 24), dx + 20, dy + 4,
                        have >= part.count() ? 0x9CFF9C : 0xFF8080);
                dy += 18;
            }
            dy += 6;
            // The rest of the tooltip as text: enchants and the like.
            for (Component line : r.result.m_41651_(mc.f_91074_, TooltipFlag.f_256752_).subList(1,
                    Math.max(1, r.result.m_41651_(mc.f_91074_, TooltipFlag.f_256752_).size()))) {
                for (FormattedCharSequence seq : f_96547_.m_92923_(line, x1 - dx - 6)) {
                    g.m_280648_(f_96547_, seq, dx, dy, 0xB0B8C0);
                    dy += 10;
                }
            }
            // Content height beyond the panel plus an 8 px margin, e.g. content ending at 300 with
            // detailScroll 0 and bottom 204 gives 104.
            maxDetail = Math.max(0, dy + detailScroll - bottom + 8);
            g.m_280618_();
            // The button is enabled only while the local player can make the selected recipe.
            make.f_93623_ = mc.f_91074_ != null && Fabricator.canMake(mc.f_91074_, r);
        } else {
            make.f_93623_ = false;
        }
        // Widgets are drawn after the panels so they sit on top.
        super.m_88315_(g, mx, my, pt);
        // The tab tooltips: drawn last so they're over everything.
        int tyy = listY();
        if (mx >= x0 && mx < x0 + TAB && my >= tyy && my < tyy + TAB) {
            g.m_280557_(f_96547_, Component.m_237113_("Everything"), mx, my);
        }
        tyy += TAB + 2;
        for (String k : groups.keySet()) {
            if (tyy + TAB > f_96544_ - 8) break;
            if (mx >= x0 && mx < x0 + TAB && my >= tyy && my < tyy + TAB) {
                g.m_280557_(f_96547_, Component.m_237113_(nice(k)), mx, my);
            }
            tyy += TAB + 2;
        }
    }

    private void tab(GuiGraphics g, int mx, int my, int x, int y, String key, ItemStack icon) {
        // A null key is the "*" tab, highlighted when no group is chosen.
        boolean on = key == null ? group == null : key.equals(group);
        boolean hover = mx >= x && mx < x + TAB && my >= y && my < y + TAB;
        g.m_280509_(x, y, x + TAB, y + TAB, on ? 0xFF405870 : hover ? 0xC0303844 : 0xA0202228);
        if (icon != null) g.m_280480_(icon, x + 3, y + 3);
        else g.m_280137_(f_96547_, "*", x + 11, y + 7, 0xFFE0A0);
    }

    private static String nice(String k) {
        String s = k.replace('_', ' ');
        // Underscores become spaces and the first letter is capitalised, e.g. "deep_tools" gives
        // "Deep tools"; an empty key gives "Other".
        return s.isEmpty() ? "Other" : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        int x0 = left();
        // The rail first: the group buttons.
        int ty = listY();
        // Hit-testing follows the drawing layout: the "*" tab first, then each group every TAB + 2
        // px.
        if (mx >= x0 && mx < x0 + TAB) {
            if (my >= ty && my < ty + TAB) {
                // This branch does not reset scroll as the group branch does; refilter still
                // clamps it.
                group = null;
                refilter();
                return true;
            }
            ty += TAB + 2;
            for (String k : groups.keySet()) {
                if (my >= ty && my < ty + TAB) {
                    group = k;
                    scroll = 0;
                    refilter();
                    return true;
                }
                ty += TAB + 2;
            }
        }
        // The scrollbar: jump and drag along it.
        int lx = listX();
        int ly = listY();
        // The scrollbar strip is the last 8 px of the list width, over the visible rows.
        if (mx >= lx + LIST_W - 8 && mx < lx + LIST_W && my >= ly && my < ly + visible() * ROW) {
            dragging = true;
            drag(my);
            return true;
        }
        if (mx >= lx && mx < lx + LIST_W - 8 && my >= ly) {
            // Row from the y offset, e.g. my = ly + 45 gives row 2 after scroll.
            int i = scroll + (int) ((my - ly) / ROW);
            if (i < shown.size() && i < scroll + visible()) {
                selected = shown.get(i);
                detailScroll = 0;
                return true;
            }
        }
        return super.m_6375_(mx, my, button);
    }

    private void drag(double my) {
        int ly = listY();
        int bh = visible() * ROW;
        // Fraction of the track, mapped onto the scroll range, e.g. halfway with 30 shown and 8
        // visible gives round(0.5 * 22) = 11.
        float f = (float) ((my - ly) / bh);
        scroll = Math.max(0, Math.min(Math.max(0, shown.size() - visible()),
                Math.round(f * (shown.size() - visible()))));
    }

    @Override
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        if (dragging) {
            drag(my);
            return true;
        }
        return super.m_7979_(mx, my, button, dx, dy);
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) {
        // Any release ends a thumb drag.
        dragging = false;
        return super.m_6348_(mx, my, button);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        if (mx >= detailX()) {
            // Right of the list, the detail panel moves 12 px per wheel unit up to maxDetail;
            // otherwise the list moves two rows per notch whatever the delta's size.
            detailScroll = Math.max(0, Math.min(maxDetail, detailScroll - (int) (delta * 12)));
        } else {
            scroll = Math.max(0, Math.min(Math.max(0, shown.size() - visible()), scroll - (int) Math.signum(delta) * 2));
        }
        return true;
    }

    /**
     * Written by each draw of a selected recipe and read by the wheel handler.
     */
    private int maxDetail;

    @Override
    public boolean m_7043_() {
        return false;
    }
}
