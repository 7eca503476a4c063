/*
 * Shows the player's skill tree and turns clicks into skill purchases. The static helpers read the
 * client's cached state in SkillClient.last (XP, ranks and reset cooldown) on every call, so each
 * frame draws fresh data without this screen holding a copy. Init computes the panel geometry into
 * the layout fields; nodeX, nodeY, hovered and hoveredTab reuse those fields, so drawing and
 * hit-testing always agree and both need init to have run first. Clicks on a node send
 * SkillActionPacket action 0 with the node id, and the two-step Reset button sends action 1. The
 * static tab index is shared by drawing, hit-testing and every input handler.
 */
package com.lk.nights68.client;

import com.lk.nights68.net.SkillActionPacket;
import com.lk.nights68.skills.SkillTree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The skill tree screen: tabs across the top, the branch's nodes laid out as a tree below
 * them, an info panel on the side, and hover tooltips. Spending goes through {@link SkillActionPacket}.
 */
public final class SkillScreen extends Screen {

    /** Remembered across opens, so reopening puts you back on the branch you were reading. */
    private static int tab = 0;

    /**
     * Caches one ItemStack per item id so registry lookups happen once per id. It is static, so
     * the cache lasts across screen instances, and a fallback stack is cached like any other.
     */
    private static final Map<String, ItemStack> ICONS = new HashMap<>();

    /**
     * Outer panel bounds in screen pixels, set in init.
     */
    private int x0;
    private int y0;
    private int w;
    private int h;
    /**
     * Area where tier rows and node boxes are drawn; every node and tab position is derived from
     * these.
     */
    private int treeX;
    private int treeY;
    private int treeW;
    private int treeH;
    /**
     * infoW stays zero when the window is too narrow, and every info-panel step is skipped in that
     * case.
     */
    private int infoX;
    private int infoW;

    private Button resetButton;
    /**
     * Wall-clock millisecond deadline for the second Reset click; zero means the reset is not
     * armed.
     */
    private long confirmUntil;

    public SkillScreen() {
        super(Component.m_237113_("Skills"));
    }

    /**
     * Resolves an item id through the Forge registry. A null result or the one specific item
     * compared here is replaced by another fixed item, so an icon is still drawn.
     */
    private static ItemStack icon(String id) {
        return ICONS.computeIfAbsent(id, k -> {
            Item it = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(k));
            return new ItemStack(it != null && it != Items.f_41852_ ? it : Items.f_42517_);
        });
    }

    private static Map<String, Integer> ranks() {
        return SkillClient.ranks();
    }

    private static int level() {
        return SkillTree.level(SkillClient.last.xp);
    }

    /**
     * Points earned at the current level minus points already placed in all branches; the header,
     * node states and click simulation all start from this value.
     */
    private static int unspent() {
        return SkillTree.points(level()) - SkillTree.spent(ranks());
    }

    // ------------------------------------------------------------------
    // Layout
    // ------------------------------------------------------------------

    @Override
    protected void m_7856_() {
        // Clamps the panel to 480x300 with a 6px margin and centres it. For example, an 800x600
        // window gives w=480, h=300, x0=160, y0=150, while 300x200 gives w=288, h=188, x0=y0=6.
        w = Math.min(this.f_96543_ - 12, 480);
        h = Math.min(this.f_96544_ - 12, 300);
        x0 = (this.f_96543_ - w) / 2;
        y0 = (this.f_96544_ - h) / 2;

        // The info panel is shown only at 400px or wider. At w=480, infoW=150 and
        // treeW=480-16-158=306, so infoX=x0+322 and the panel ends at x0+472, leaving the same 8px
        // margin as on the left.
        infoW = w >= 400 ? 150 : 0;
        treeX = x0 + 8;
        treeY = y0 + 60;
        treeW = w - 16 - (infoW > 0 ? infoW + 8 : 0);
        // 60px above the tree holds the header, XP bar and tab row; 24px below holds the buttons.
        treeH = h - 60 - 24;
        infoX = treeX + treeW + 8;

        this.m_142416_(Button.m_253074_(Component.m_237113_("Done"), b -> m_7379_())
                .m_252987_(x0 + w - 58, y0 + h - 20, 50, 16).m_253136_());

        // Also checks the cooldown and empty ranks here, because the tick-driven active flag can
        // lag a click by one tick.
        this.resetButton = this.m_142416_(Button.m_253074_(Component.m_237113_("Reset"), b -> {
            if (SkillClient.last.resetIn > 0 || ranks().isEmpty()) {
                return;
            }
            // First click arms the reset, a second one within four seconds sends it.
            if (System.currentTimeMillis() < confirmUntil) {
                // Clearing the deadline after sending means that a third click starts a new
                // confirmation instead of sending again.
                SkillActionPacket.send(1, "");
                confirmUntil = 0L;
            } else {
                // The first click only arms the reset; tick relabels the button in red until the
                // four seconds pass.
                confirmUntil = System.currentTimeMillis() + 4000L;
            }
        }).m_252987_(x0 + 8, y0 + h - 20, 120, 16).m_253136_());
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_86600_() {
        // Closes the screen when SkillClient.on() reports false.
        if (!SkillClient.on()) {
            m_7379_();
        }
        // Label precedence: the armed confirmation, then the cooldown, then the idle text. For
        // example, resetIn=5,430,000 ms gives 5,430,000/3,600,000=1 hour and
        // (5,430,000/60,000)%60=90%60=30 minutes, shown as "Reset in 1h 30m".
        long left = SkillClient.last.resetIn;
        if (System.currentTimeMillis() < confirmUntil) {
            this.resetButton.m_93666_(Component.m_237113_("Click again to reset").m_130940_(ChatFormatting.RED));
        } else if (left > 0) {
            this.resetButton.m_93666_(Component.m_237113_("Reset in " + left / 3_600_000 + "h "
                    + (left / 60_000) % 60 + "m"));
        } else {
            this.resetButton.m_93666_(Component.m_237113_("Reset (once a day)"));
        }
        // Recomputed every tick, so the button becomes active on its own once the cooldown ends
        // and at least one rank is owned.
        this.resetButton.f_93623_ = left <= 0 && !ranks().isEmpty();
    }

    /** Pixel position of a node's box on screen. */
    private int nodeX(SkillTree.Node n) {
        // col*2+1 over 6 puts columns 0, 1 and 2 at one, three and five sixths of the width after
        // a 34px label gutter; subtracting 11 centres the 22px box. With treeX=168 and treeW=306,
        // col 1 gives 168+34+272*3/6-11=327.
        return treeX + 34 + (treeW - 34) * (n.col * 2 + 1) / 6 - 11;
    }

    private int nodeY(SkillTree.Node n) {
        // Each tier gets a sixth of the tree height, and the box is centred within it when the row
        // is taller than 22px. With treeH=216, the row is 36px, the offset is 7, and tier 2 sits
        // at treeY+79.
        return treeY + treeH * n.tier / 6 + Math.max(0, (treeH / 6 - 22) / 2);
    }

    private SkillTree.Node hovered(double mx, double my) {
        // Checks only the current branch's nodes, using the same 22px square that drawing uses;
        // the first match in list order wins.
        for (SkillTree.Node n : SkillTree.BY_BRANCH.get(SkillTree.Branch.values()[tab])) {
            int x = nodeX(n);
            int y = nodeY(n);
            if (mx >= x && mx < x + 22 && my >= y && my < y + 22) {
                return n;
            }
        }
        return null;
    }

    /**
     * Tabs sit in one row 22px tall starting at y0+34, each tw wide with a 2px gap. Returns -1
     * when the pointer is over none of them.
     */
    private int hoveredTab(double mx, double my) {
        int tw = tabW();
        for (int i = 0; i < SkillTree.Branch.values().length; i++) {
            int x = treeX + i * (tw + 2);
            if (mx >= x && mx < x + tw && my >= y0 + 34 && my < y0 + 56) {
                return i;
            }
        }
        return -1;
    }

    private int tabW() {
        // Divides the tree width eight ways and caps the result at 48. For example, treeW=306
        // gives (306-14)/8=36.
        return Math.min(48, (treeW - 14) / 8);
    }

    // ------------------------------------------------------------------
    // Drawing
    // ------------------------------------------------------------------

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        this.m_280273_(g);
        SkillTree.Branch b = SkillTree.Branch.values()[tab];
        // Forces full alpha onto the branch colour so that it can serve as a solid fill.
        int accent = 0xFF000000 | b.color;

        g.m_280509_(x0, y0, x0 + w, y0 + h, 0xF0101014);
        g.m_280637_(x0, y0, w, h, 0xFF3A3A44);
        g.m_280509_(x0, y0, x0 + w, y0 + 2, accent);

        // Header: level, XP toward next, points you have to place.
        int lvl = level();
        long xp = SkillClient.last.xp;
        // XP thresholds of the current and next level. For example, from=1000, to=1500 and xp=1250
        // give frac=0.5 and a half-width bar. Math.max(1, ...) prevents division by zero, and the
        // clamp keeps the bar inside its track.
        long from = SkillTree.xpFor(lvl);
        long to = SkillTree.xpFor(lvl + 1);
        g.m_280430_(this.f_96547_, Component.m_237113_("Skill Tree").m_130940_(ChatFormatting.BOLD),
                x0 + 8, y0 + 7, 0xFFE8E8F0);
        String lv = "Level " + lvl + (lvl >= 500 ? " (max)" : "");
        g.m_280488_(this.f_96547_, lv, x0 + 8 + this.f_96547_.m_92895_("Skill Tree") + 14, y0 + 7, 0xFFC9A0FF);
        int pts = unspent();
        String pt1 = pts + " point" + (pts == 1 ? "" : "s") + " to spend";
        g.m_280488_(this.f_96547_, pt1, x0 + w - 8 - this.f_96547_.m_92895_(pt1), y0 + 7,
                pts > 0 ? 0xFF7CFC9A : 0xFF8A8A96);

        int barX = x0 + 8;
        int barY = y0 + 20;
        int barW = w - 16;
        g.m_280509_(barX, barY, barX + barW, barY + 5, 0xFF26262E);
        double frac = lvl >= 500 ? 1.0
                : (double) (xp - from) / Math.max(1L, to - from);
        g.m_280509_(barX, barY, barX + (int) (barW * Math.max(0, Math.min(1, frac))), barY + 5, 0xFF9B6CF0);
        String xpText = lvl >= 500
                ? String.format("%,d XP", xp)
                : String.format("%,d / %,d XP", xp - from, to - from);
        // Text is drawn under a 0.75 scale, so positions are divided by 0.75 to land at the
        // intended unscaled pixels. barX=168 becomes 224, which the scale maps back to 168; right
        // alignment subtracts the scaled text width.
        g.m_280168_().m_85836_();
        g.m_280168_().m_85841_(0.75F, 0.75F, 1F);
        g.m_280488_(this.f_96547_, xpText, (int) ((barX + barW - this.f_96547_.m_92895_(xpText) * 0.75F) / 0.75F),
                (int) ((barY + 7) / 0.75F), 0xFF8A8A96);
        g.m_280488_(this.f_96547_, "Die to earn XP: each life's score becomes skill XP.", (int) (barX / 0.75F),
                (int) ((barY + 7) / 0.75F), 0xFF6A6A76);
        g.m_280168_().m_85849_();

        // Branch tabs, on one row.
        int tw = tabW();
        for (int i = 0; i < SkillTree.Branch.values().length; i++) {
            SkillTree.Branch br = SkillTree.Branch.values()[i];
            int x = treeX + i * (tw + 2);
            int y = y0 + 34;
            boolean sel = i == tab;
            boolean hov = hoveredTab(mx, my) == i;
            g.m_280509_(x, y, x + tw, y + 22, sel ? 0xFF24242E : hov ? 0xFF1C1C24 : 0xFF16161C);
            g.m_280509_(x, y + 20, x + tw, y + 22, sel ? 0xFF000000 | br.color : 0xFF2A2A32);
            g.m_280480_(icon(br.icon), x + (tw - 16) / 2, y + 2);
            // The count badge is moved forward 200 in z so that it draws over the item icon
            // instead of under it.
            int in = SkillTree.spent(ranks(), br);
            if (in > 0) {
                String s = String.valueOf(in);
                g.m_280168_().m_85836_();
                g.m_280168_().m_252880_(0, 0, 200);
                g.m_280488_(this.f_96547_, s, x + tw - 1 - this.f_96547_.m_92895_(s), y + 11, 0xFFFFFFFF);
                g.m_280168_().m_85849_();
            }
        }

        // The tree: one gridline and label per tier.
        Map<String, Integer> r = ranks();
        int inBranch = SkillTree.spent(r, b);
        // Six tier rows, the last labelled Cap. A row counts as open once the branch's spent
        // points reach that tier's requirement, and tiers that need zero points get no "pts"
        // caption.
        for (int t = 0; t < 6; t++) {
            int y = treeY + treeH * t / 6;
            boolean open = inBranch >= SkillTree.TIER_NEEDS[t];
            if (t > 0) {
                g.m_280509_(treeX, y - 1, treeX + treeW, y, 0xFF1E1E26);
            }
            String label = t == 5 ? "Cap" : "T" + (t + 1);
            g.m_280488_(this.f_96547_, label, treeX + 2, y + 4, open ? 0xFFB8B8C4 : 0xFF4A4A54);
            if (SkillTree.TIER_NEEDS[t] > 0) {
                g.m_280168_().m_85836_();
                g.m_280168_().m_85841_(0.7F, 0.7F, 1F);
                g.m_280488_(this.f_96547_, SkillTree.TIER_NEEDS[t] + " pts", (int) ((treeX + 2) / 0.7F),
                        (int) ((y + 14) / 0.7F), open ? 0xFF7A7A86 : 0xFF3E3E48);
                g.m_280168_().m_85849_();
            }
        }

        // Parent links first, so the boxes land on top of them.
        List<SkillTree.Node> nodes = SkillTree.BY_BRANCH.get(b);
        for (SkillTree.Node n : nodes) {
            if (n.parent == null) {
                continue;
            }
            // The parent is looked up by id across all nodes. The link is lit once the parent owns
            // a rank, and it forms an elbow: down from the parent's bottom centre to the midpoint,
            // across, then down to the child's top centre.
            SkillTree.Node p = SkillTree.NODES.get(n.parent);
            boolean lit = r.getOrDefault(p.id, 0) > 0;
            int col = lit ? (0xC0000000 | b.color) : 0xFF33333C;
            int px = nodeX(p) + 11, py = nodeY(p) + 22;
            int cx = nodeX(n) + 11, cy = nodeY(n);
            int mid = (py + cy) / 2;
            vline(g, px, py, mid, col);
            hline(g, Math.min(px, cx), Math.max(px, cx), mid, col);
            vline(g, cx, mid, cy, col);
        }

        // Computed once per frame and passed to blocked, which returns null when the node can be
        // learned now and a reason string otherwise.
        int un = unspent();
        SkillTree.Node hov = hovered(mx, my);
        for (SkillTree.Node n : nodes) {
            int x = nodeX(n);
            int y = nodeY(n);
            int have = r.getOrDefault(n.id, 0);
            String why = SkillTree.blocked(n, r, un);
            boolean maxed = have >= n.max;
            boolean can = why == null;
            // Border precedence: gold when maxed, the branch accent when partly owned, light when
            // learnable, dim otherwise.
            int border = maxed ? 0xFFF0C040 : have > 0 ? accent : can ? 0xFFE0E0E8 : 0xFF3A3A44;
            int fill = have > 0 ? 0xFF262632 : can ? 0xFF20202A : 0xFF141418;
            if (n == hov) {
                fill = 0xFF30303C;
            }
            g.m_280509_(x, y, x + 22, y + 22, fill);
            g.m_280637_(x, y, 22, 22, border);
            if (n.capstone()) {
                // Capstones get an outer ring 2px out. Its alpha is halved with the 0x80FFFFFF
                // mask unless the capstone is maxed.
                g.m_280637_(x - 2, y - 2, 26, 26, maxed ? 0xFFF0C040 : 0x80FFFFFF & border);
            }
            g.m_280480_(icon(n.icon), x + 3, y + 3);
            // A dark translucent overlay marks nodes that are neither owned nor learnable.
            if (have == 0 && !can) {
                g.m_280509_(x + 1, y + 1, x + 21, y + 21, 0xA0101014);
            }
            String rk = have + "/" + n.max;
            // Rank text is raised in z, scaled to 0.7 and right-aligned to the box's lower-right
            // corner, using the same divide-by-scale placement as the XP text.
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(0, 0, 200);
            g.m_280168_().m_85841_(0.7F, 0.7F, 1F);
            g.m_280488_(this.f_96547_, rk, (int) ((x + 22 - this.f_96547_.m_92895_(rk) * 0.7F) / 0.7F),
                    (int) ((y + 16) / 0.7F), maxed ? 0xFFF0C040 : have > 0 ? 0xFFFFFFFF : 0xFF9A9AA6);
            g.m_280168_().m_85849_();
        }

        // Info panel: what this branch does, how deep you are in it, and what you have learned so far.
        if (infoW > 0) {
            g.m_280509_(infoX, treeY - 4, infoX + infoW, treeY + treeH, 0xFF16161C);
            int ty = treeY;
            g.m_280430_(this.f_96547_, Component.m_237113_(b.title).m_130940_(ChatFormatting.BOLD),
                    infoX + 5, ty, accent);
            ty += 11;
            for (net.minecraft.util.FormattedCharSequence line : this.f_96547_.m_92923_(
                    Component.m_237113_(b.blurb), infoW - 10)) {
                g.m_280648_(this.f_96547_, line, infoX + 5, ty, 0xFF9A9AA6);
                ty += 9;
            }
            ty += 3;
            g.m_280488_(this.f_96547_, inBranch + " points in " + b.title, infoX + 5, ty, 0xFFD0D0DA);
            ty += 10;
            // Finds the first tier whose requirement exceeds the branch's points. Spent points
            // equal to a requirement count as reached, and -1 means every tier, capstone included,
            // is open.
            int nextTier = -1;
            for (int t = 0; t < 6; t++) {
                if (inBranch < SkillTree.TIER_NEEDS[t]) {
                    nextTier = t;
                    break;
                }
            }
            if (nextTier >= 0) {
                g.m_280488_(this.f_96547_, (nextTier == 5 ? "Capstone" : "Tier " + (nextTier + 1))
                        + " at " + SkillTree.TIER_NEEDS[nextTier], infoX + 5, ty, 0xFF7A7A86);
                ty += 12;
            } else {
                ty += 2;
            }
            // The stats array is indexed by Stat ordinal. Only stats touched by this branch's
            // nodes are listed, and zero values are skipped.
            double[] stats = SkillTree.stats(r);
            boolean any = false;
            for (SkillTree.Stat s : statsOf(b)) {
                double v = stats[s.ordinal()];
                if (v == 0) {
                    continue;
                }
                any = true;
                for (net.minecraft.util.FormattedCharSequence line : this.f_96547_.m_92923_(
                        Component.m_237113_(s.title + ": ").m_130940_(ChatFormatting.GRAY)
                                .m_7220_(Component.m_237113_(s.fmt(v)).m_130940_(ChatFormatting.WHITE)),
                        infoW - 10)) {
                    // Keeps 22px at the bottom free for the ranks total. The break leaves only the
                    // inner loop, but every later stat hits the same check and draws nothing.
                    if (ty > treeY + treeH - 22) {
                        break;
                    }
                    g.m_280648_(this.f_96547_, line, infoX + 5, ty, 0xFFFFFFFF);
                    ty += 9;
                }
            }
            // The hint appears only when every listed stat is zero, including a branch whose nodes
            // touch no stats.
            if (!any) {
                for (net.minecraft.util.FormattedCharSequence line : this.f_96547_.m_92923_(
                        Component.m_237113_("Nothing learned here yet. Click a skill to learn it."), infoW - 10)) {
                    g.m_280648_(this.f_96547_, line, infoX + 5, ty, 0xFF6A6A76);
                    ty += 9;
                }
            }
            int bought = 0;
            // Sums ranks from every branch, not only the one shown, and compares them with the
            // tree-wide total.
            for (int v : r.values()) {
                bought += v;
            }
            String tot = bought + " / " + SkillTree.totalRanks() + " ranks";
            g.m_280488_(this.f_96547_, tot, infoX + 5, treeY + treeH - 10, 0xFF6A6A76);
        }

        // Draws the added buttons after the custom panel so that they sit on top; tooltips follow
        // so they cover everything.
        super.m_88315_(g, mx, my, pt);

        int ht = hoveredTab(mx, my);
        // A tab tooltip takes precedence over a node tooltip. hov was computed before the buttons
        // were drawn, from the same pointer position.
        if (ht >= 0) {
            SkillTree.Branch br = SkillTree.Branch.values()[ht];
            g.m_280666_(this.f_96547_, List.of(
                    Component.m_237113_(br.title).m_130938_(s -> s.m_178520_(br.color).m_131136_(true)),
                    Component.m_237113_(br.blurb).m_130940_(ChatFormatting.GRAY),
                    Component.m_237113_(SkillTree.spent(r, br) + " points spent")
                            .m_130940_(ChatFormatting.DARK_GRAY)), mx, my);
        } else if (hov != null) {
            tooltip(g, hov, r, un, mx, my);
        }
    }

    private static void vline(GuiGraphics g, int x, int y1, int y2, int col) {
        // Accepts its y values in either order and covers both ends inclusively; hline needs x1 <=
        // x2, which is why its caller passes min and max.
        g.m_280509_(x, Math.min(y1, y2), x + 1, Math.max(y1, y2) + 1, col);
    }

    private static void hline(GuiGraphics g, int x1, int x2, int y, int col) {
        g.m_280509_(x1, y, x2 + 1, y + 1, col);
    }

    /** The stats worth showing for a branch, in the order its skills affect them. */
    private static java.util.List<SkillTree.Stat> statsOf(SkillTree.Branch b) {
        // Collects each branch node's stats without duplicates, keeping first-seen order, so the
        // panel lists stats in node order.
        java.util.List<SkillTree.Stat> out = new java.util.ArrayList<>();
        for (SkillTree.Node n : SkillTree.BY_BRANCH.get(b)) {
            for (SkillTree.Stat s : n.stats) {
                if (!out.contains(s)) {
                    out.add(s);
                }
            }
        }
        return out;
    }

    private void tooltip(GuiGraphics g, SkillTree.Node n, Map<String, Integer> r, int un, int mx, int my) {
        // Builds the lines in this order: name, rank and cost, current effect if owned, next-rank
        // effect if not maxed, extra text, then the action or block reason.
        int have = r.getOrDefault(n.id, 0);
        List<Component> lines = new ArrayList<>();
        lines.add(Component.m_237113_(n.name)
                .m_130938_(s -> s.m_178520_(n.branch.color).m_131136_(true))
                .m_7220_(Component.m_237113_(n.capstone() ? "  capstone" : "").m_130940_(ChatFormatting.GOLD)));
        lines.add(Component.m_237113_("Rank " + have + "/" + n.max + " \u00b7 " + n.cost + " point"
                + (n.cost == 1 ? "" : "s") + " a rank").m_130940_(ChatFormatting.DARK_GRAY));

        if (have > 0) {
            lines.add(Component.m_237113_("Now:").m_130940_(ChatFormatting.GRAY));
            for (String s : n.effect(have)) {
                lines.add(Component.m_237113_("  " + s).m_130940_(ChatFormatting.WHITE));
            }
        }
        if (have < n.max) {
            lines.add(Component.m_237113_(have > 0 ? "Next rank:" : "Learn it:").m_130940_(ChatFormatting.GRAY));
            for (String s : n.effect(have + 1)) {
                lines.add(Component.m_237113_("  " + s).m_130940_(ChatFormatting.AQUA));
            }
            // The full-rank summary appears only when the next rank is not already the last, which
            // avoids repeating the "Next rank" text.
            if (n.max > 1 && have + 1 < n.max) {
                MutableComponent all = Component.m_237113_("At " + n.max + "/" + n.max + ": ")
                        .m_130940_(ChatFormatting.DARK_GRAY);
                all.m_7220_(Component.m_237113_(String.join(", ", n.effect(n.max)))
                        .m_130940_(ChatFormatting.DARK_GRAY));
                lines.add(all);
            }
        }
        // The node's extra description, wrapped to short lines.
        List<Component> extra = new ArrayList<>();
        if (!n.extra.isEmpty()) {
            // Wraps at 40 characters using the local word wrapper, independent of font width.
            for (String part : wrap(n.extra, 40)) {
                extra.add(Component.m_237113_(part).m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
            }
        }
        lines.addAll(extra);

        String why = SkillTree.blocked(n, r, un);
        if (why == null) {
            lines.add(Component.m_237113_("Click to learn"
                    + (n.max - have > 1 ? " (shift-click: as many as you can)" : ""))
                    .m_130940_(ChatFormatting.GREEN));
        } else {
            // Gold when the reason is that the node is maxed, red for any other block.
            lines.add(Component.m_237113_(why)
                    .m_130940_(have >= n.max ? ChatFormatting.GOLD : ChatFormatting.RED));
        }
        g.m_280666_(this.f_96547_, lines, mx, my);
    }

    private static List<String> wrap(String text, int width) {
        List<String> out = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        // Greedy wrap by character count. With width 10, "alpha beta gamma" gives "alpha beta"
        // (5+4+1=10 is not over 10) and then "gamma". A word longer than the width stays whole on
        // its own line, and split(" ") turns double spaces into empty words that keep the extra
        // space.
        for (String word : text.split(" ")) {
            if (line.length() > 0 && line.length() + word.length() + 1 > width) {
                out.add(line.toString());
                line.setLength(0);
            }
            if (line.length() > 0) {
                line.append(' ');
            }
            line.append(word);
        }
        if (line.length() > 0) {
            out.add(line.toString());
        }
        return out;
    }

    // ------------------------------------------------------------------
    // Input
    // ------------------------------------------------------------------

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Tab clicks switch the branch with any mouse button; node purchases need button 0, and
        // other buttons over a node fall through to the parent handler.
        int t = hoveredTab(mx, my);
        if (t >= 0) {
            tab = t;
            click(1.2F);
            return true;
        }
        SkillTree.Node n = hovered(mx, my);
        if (n != null && button == 0) {
            // Shift buys as many ranks as the points allow. Spending is tracked locally so the
            // loop stops once the node is maxed or the points run out.
            Map<String, Integer> r = new HashMap<>(ranks());
            int un = unspent();
            int times = m_96638_() ? n.max : 1;
            int sent = 0;
            for (int i = 0; i < times && SkillTree.blocked(n, r, un) == null; i++) {
                SkillActionPacket.send(0, n.id);
                r.merge(n.id, 1, Integer::sum);
                un -= n.cost;
                sent++;
            }
            if (sent > 0) {
                // A purchase plays a different, quieter sound than the low click used when nothing
                // could be bought.
                Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119755_(SoundEvents.f_12275_, 1.6F, 0.35F));
            } else {
                click(0.6F);
            }
            return true;
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        if (delta != 0) {
            // floorMod wraps in both directions; scrolling up from tab 0 goes to the last branch.
            tab = Math.floorMod(tab + (delta > 0 ? -1 : 1), SkillTree.Branch.values().length);
            return true;
        }
        return super.m_6050_(mx, my, delta);
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        if (key == 263 || key == 65) { // left, A
            tab = Math.floorMod(tab - 1, SkillTree.Branch.values().length);
            return true;
        }
        if (key == 262 || key == 68) { // right, D
            tab = Math.floorMod(tab + 1, SkillTree.Branch.values().length);
            return true;
        }
        // 1 to 8 jump straight to a branch.
        if (key >= 49 && key <= 56) {
            tab = key - 49;
            return true;
        }
        // A key that matches this one client key mapping also closes the screen.
        if (Minecraft.m_91087_().f_91066_.f_92092_.m_90832_(key, scan)) {
            m_7379_();
            return true;
        }
        return super.m_7933_(key, scan, mods);
    }

    private static void click(float pitch) {
        // Shared click sound at volume 0.4; callers vary only the pitch, higher for tab switches
        // and lower for failed purchases.
        Minecraft.m_91087_().m_91106_()
                .m_120367_(SimpleSoundInstance.m_119755_(SoundEvents.f_12490_.m_203334_(), pitch, 0.4F));
    }
}
