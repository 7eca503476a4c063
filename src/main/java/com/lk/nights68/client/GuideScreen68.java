/*
 * Builds and runs an in-game guide screen whose content comes from JSON resources. load() reads
 * the sections and chapters once per screen instance, merges pages from a second guide where a
 * section asks for it, and chooses the starting chapter. From then on, the search box, section
 * toggles and chapter selection all feed buildRows(), which rebuilds the flat sidebar row list
 * that rendering and click handling index into. The selected chapter's text is wrapped lazily into
 * styled lines with per-line gap and indent values. Two static fields carry the last chapter and
 * the last search over to the next time the screen opens.
 */
package com.lk.nights68.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lk.nights68.Nights68;
import com.lk.nights68.WorldSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The 68 Guide: a searchable sidebar of sections and chapters beside the
 * selected chapter's text; /guide opens it.
 */
public final class GuideScreen68 extends Screen {

    private static final int GOLD = 0xFFE0B060;
    private static final int TEXT = 0xFFE6E0D6;
    private static final int DIM = 0xFF8A847A;
    private static final int PANEL = 0xF0161412;
    private static final int SIDE = 0xFF1E1B18;

    /**
     * A chapter stores its section's name as a string, not a reference; the icons list is the
     * strip drawn above the text and may be empty.
     */
    private record Chapter(String section, String name, ItemStack icon, List<ItemStack> icons, String text) {}

    private static final class Section {
        final String name;
        final ItemStack icon;
        final List<Chapter> chapters = new ArrayList<>();
        /**
         * Whether the sidebar lists this section's chapters when no search filter is active.
         */
        boolean open;

        Section(String name, ItemStack icon) {
            this.name = name;
            this.icon = icon;
        }
    }

    /** One row in the sidebar: either a section label (chapter == null) or a chapter button. */
    private record Row(Section section, Chapter chapter) {}

    /**
     * These are static, so they outlive the screen: a reopened guide selects the chapter with this
     * name and refills the search box.
     */
    private static String lastChapter = "Welcome to 68";
    private static String lastSearch = "";

    private final List<Section> sections = new ArrayList<>();
    /**
     * Every chapter in sidebar order; this is the sequence that Next/Prev and the "n / total"
     * position walk through.
     */
    private final List<Chapter> all = new ArrayList<>();
    /** The visible sidebar, rebuilt from search and the open sections. */
    private final List<Row> rows = new ArrayList<>();

    private Chapter current;
    /**
     * The wrapped lines of the current chapter, kept index-aligned with lineGap.
     */
    private List<FormattedCharSequence> lines = new ArrayList<>();
    /**
     * Each entry packs the pixel gap above its line in the low 8 bits and the x indent in the bits
     * above.
     */
    private List<Integer> lineGap = new ArrayList<>();

    private int x0, y0, w, h;
    private int listW;
    private int listScroll, textScroll, contentH;
    /**
     * -1 forces a rewrap on the next render; otherwise a rewrap happens only when the text pane's
     * width differs from this.
     */
    private int wrapW = -1;
    private EditBox search;
    private boolean dragBar; // grabbed the page scrollbar

    public GuideScreen68() {
        super(Component.m_237113_("68 Guide"));
        // Content loads in the constructor, before any layout has run, so the search box does not
        // yet exist.
        load();
    }

    public static void open() {
        Minecraft.m_91087_().m_91152_(new GuideScreen68());
    }

    // -- content ---------------------------------------------------------------

    public static void setup() {
        // /guide on the client dispatcher; the screen opens two client ticks later
        // instead of from inside the command.
        MinecraftForge.EVENT_BUS.addListener((RegisterClientCommandsEvent e) ->
                e.getDispatcher().register(Commands.m_82127_("guide").executes(c -> {
                    // Re-running /guide before the screen opens just restarts the two-tick
                    // countdown, so only one screen opens.
                    pendingOpen = 2;
                    return 1;
                })));
        MinecraftForge.EVENT_BUS.addListener((TickEvent.ClientTickEvent e) -> {
            // The pre-decrement fires open() only on the tick that moves the counter from 1 to 0,
            // so a counter of 2 opens on the second END phase.
            if (e.phase == TickEvent.Phase.END && pendingOpen > 0 && --pendingOpen == 0) open();
        });
    }

    private static int pendingOpen;

    private static ItemStack item(String id) {
        // A null id becomes an empty string, and an id that fails to parse yields null here.
        var rl = ResourceLocation.m_135820_(id == null ? "" : id);
        var i = rl == null ? null : ForgeRegistries.ITEMS.getValue(rl);
        // The fallback item covers a missing id, an unparsable id, no registry value, and the one
        // excluded item.
        return new ItemStack(i != null && i != Items.f_41852_ ? i : Items.f_42517_);
    }

    /** "requires": "skillTree" gates a section/chapter by the client's world settings. */
    private static boolean allowed(JsonObject o) {
        // An unknown "requires" value does not hide anything; only "skillTree" is checked.
        if (!o.has("requires")) return true;
        String r = o.get("requires").getAsString();
        // With no client world settings, gated content is hidden.
        if (r.equals("skillTree"))
            return WorldSettings.client != null && WorldSettings.client.skillTree;
        return true;
    }

    private JsonObject json(ResourceLocation rl) {
        try {
            var res = Minecraft.m_91087_().m_91098_().m_213713_(rl);
            // A missing resource returns null quietly; only read or parse failures get logged.
            if (res.isEmpty()) return null;
            try (var r = res.get().m_215508_()) {
                return JsonParser.parseReader(r).getAsJsonObject();
            }
        } catch (Exception e) {
            Nights68.LOGGER.warn("68 Guide: couldn't read {}: {}", rl, e.toString());
            return null;
        }
    }

    private void load() {
        JsonObject root = json(new ResourceLocation("nights68", "guide68/en_us.json"));
        if (root != null) for (var se : root.getAsJsonArray("sections")) {
            var so = se.getAsJsonObject();
            // A skipped section also skips all of its chapters, whatever their own "requires"
            // values say.
            if (!allowed(so)) continue;
            Section sec = new Section(so.get("name").getAsString(),
                    item(so.has("icon") ? so.get("icon").getAsString() : null));
            for (var ce : so.getAsJsonArray("chapters")) {
                var co = ce.getAsJsonObject();
                if (!allowed(co)) continue;
                List<ItemStack> icons = new ArrayList<>();
                if (co.has("icons")) for (var ie : co.getAsJsonArray("icons")) icons.add(item(ie.getAsString()));
                sec.chapters.add(new Chapter(sec.name, co.get("name").getAsString(),
                        item(co.has("icon") ? co.get("icon").getAsString() : null),
                        icons, co.get("text").getAsString()));
            }
            // A section that asks for it also gets the chapters of the electrical68 guide.
            if (so.has("include") && so.get("include").getAsString().equals("electrical68"))
                electrical(sec);
            // A section left with no chapters after gating and inclusion is dropped entirely.
            if (!sec.chapters.isEmpty()) sections.add(sec);
        }
        // The placeholder chapter guarantees that all is non-empty, so all.get(0) below and the
        // floorMod in step() never see a size of zero.
        if (sections.isEmpty()) {
            Section s = new Section("Guide", new ItemStack(Items.f_42517_));
            s.chapters.add(new Chapter("Guide", "Missing", new ItemStack(Items.f_42517_),
                    List.of(), "The guide's content is missing (assets/nights68/guide68/en_us.json)."));
            sections.add(s);
        }
        for (Section s : sections) all.addAll(s.chapters);
        current = all.get(0);
        // There is no break, so if two chapters share the saved name, the later one wins; if none
        // match, the first chapter stays selected.
        for (Chapter c : all) if (c.name.equals(lastChapter)) current = c;
        // Only the section holding the starting chapter opens; all others start collapsed.
        for (Section s : sections) s.open = s.chapters.contains(current);
    }

    /** Turns electrical68's paged chapters into guide chapters, one heading per page. */
    private void electrical(Section sec) {
        // A missing or unreadable second guide adds nothing, and the section keeps only its own
        // chapters.
        JsonObject root = json(new ResourceLocation("electrical68", "guide/en_us.json"));
        if (root == null) return;
        for (var ce : root.getAsJsonArray("chapters")) {
            var c = ce.getAsJsonObject();
            StringBuilder text = new StringBuilder();
            List<ItemStack> icons = new ArrayList<>();
            for (var pe : c.getAsJsonArray("pages")) {
                var p = pe.getAsJsonObject();
                // Pages are joined by a blank line, which wrap() turns into a gap, and each page
                // title becomes a "# " heading.
                if (text.length() > 0) text.append("\n\n");
                text.append("# ").append(p.get("title").getAsString()).append("\n\n").append(p.get("text").getAsString());
                // The cap of 10 counts icons across all of a chapter's pages, not per page.
                if (p.has("icons")) for (var ie : p.getAsJsonArray("icons"))
                    if (icons.size() < 10) icons.add(item(ie.getAsString()));
            }
            String name = c.get("name").getAsString();
            // The first collected icon doubles as the chapter icon; with none, a guidebook item
            // stands in.
            sec.chapters.add(new Chapter(sec.name, name,
                    icons.isEmpty() ? item("electrical68:guidebook") : icons.get(0),
                    icons, text.toString()));
        }
    }

    // -- layout ----------------------------------------------------------------

    @Override
    protected void m_7856_() {
        // The window is at most 540 by 330 and 12 pixels under the screen size; for a screen 1000
        // wide, w = 540 and x0 = 230.
        w = Math.min(f_96543_ - 12, 540);
        h = Math.min(f_96544_ - 12, 330);
        x0 = (f_96543_ - w) / 2;
        y0 = (f_96544_ - h) / 2;
        // The sidebar takes a third of the window, kept between 120 and 170: w = 540 gives 180,
        // capped to 170.
        listW = Math.max(120, Math.min(170, w / 3));

        search = new EditBox(f_96547_, x0 + 8, y0 + 24, listW - 8, 14,
                Component.m_237113_("Search"));
        search.m_257771_(Component.m_237113_("Search...").m_130940_(ChatFormatting.DARK_GRAY));
        // The saved text is set before the responder is attached, so restoring it does not trigger
        // a rebuild by itself; the buildRows() call below covers that.
        search.m_94144_(lastSearch);
        // Each edit resets the sidebar scroll to the top, because the row count can shrink below
        // the old offset.
        search.m_94151_(s -> {
            lastSearch = s;
            listScroll = 0;
            buildRows();
        });
        m_142416_(search);

        // Close, Next and Prev along the bottom-right edge.
        int bx = x0 + w - 8;
        m_142416_(Button.m_253074_(Component.m_237113_("Close"), b -> m_7379_())
                .m_252987_(bx - 50, y0 + h - 22, 50, 16).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Next >"), b -> step(1))
                .m_252987_(bx - 106, y0 + h - 22, 52, 16).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("< Prev"), b -> step(-1))
                .m_252987_(bx - 162, y0 + h - 22, 52, 16).m_253136_());
        buildRows();
        // A layout pass may change the pane width, so the next render must rewrap.
        wrapW = -1;
    }

    /**
     * Callers pass q already lower-cased, so the match ignores case on both sides.
     */
    private boolean matches(Chapter c, String q) {
        return c.name.toLowerCase(Locale.ROOT).contains(q)
                || c.text.toLowerCase(Locale.ROOT).contains(q);
    }

    /** Rebuild the sidebar rows from the search box and the open sections: each section
     *  with a match gets its label, then its chapters if it is open or a filter is active
     *  (matches only). */
    private void buildRows() {
        rows.clear();
        // Before the search box exists, this acts as no filter.
        String q = search == null ? "" : search.m_94155_().trim().toLowerCase(Locale.ROOT);
        for (Section s : sections) {
            List<Chapter> shown = new ArrayList<>();
            for (Chapter c : s.chapters)
                if (q.isEmpty() || matches(c, q)) shown.add(c);
            // A section with no matching chapter gets no header either, which is how "Nothing
            // found." ends up with zero rows.
            if (shown.isEmpty()) continue;
            rows.add(new Row(s, null));
            // With an active filter, every section's matches are listed even if the section is
            // collapsed.
            if (!s.open && q.isEmpty()) continue;
            for (Chapter c : shown) rows.add(new Row(s, c));
        }
    }

    private int listTop() {
        return y0 + 44;
    }

    /**
     * The number of whole 12-pixel rows that fit between the list top and 8 pixels above the
     * window bottom.
     */
    private int listRows() {
        return (y0 + h - 8 - listTop()) / 12;
    }

    // -- text ------------------------------------------------------------------

    private int textX() {
        return x0 + listW + 18;
    }

    /**
     * The text starts 20 pixels lower when the chapter has an icon strip to make room for it.
     */
    private int textTop() {
        return y0 + 50 + (current.icons.isEmpty() ? 0 : 20);
    }

    private int textBottom() {
        return y0 + h - 28;
    }

    /** Select a chapter and open its section. */
    private void select(Chapter c) {
        current = c;
        lastChapter = c.name;
        textScroll = 0;
        wrapW = -1;
        // This only opens the chapter's section; other open sections stay open.
        for (Section s : sections)
            if (s.chapters.contains(c)) s.open = true;
        buildRows();
    }

    private void step(int d) {
        int i = all.indexOf(current);
        // floorMod wraps around at both ends: with 12 chapters, stepping back from index 0 lands
        // on index 11.
        select(all.get(Math.floorMod(i + d, all.size())));
    }

    /**
     * Splits the text on newlines and styles each line by its prefix: "# " heading, "> " quote, "
     * - " sub-bullet, "- " bullet. Each styled line is then wrapped to the pane width minus its
     * indent.
     */
    private void wrap(int width) {
        lines = new ArrayList<>();
        lineGap = new ArrayList<>();
        // Blank lines do not render; they only set a 5-pixel gap on the next real line, and
        // several blank lines in a row still give one gap.
        boolean gap = false;
        for (String raw : current.text.split("\n")) {
            String t = raw.stripTrailing();
            if (t.isBlank()) {
                gap = true;
                continue;
            }
            int indent = 0;
            MutableComponent c;
            if (t.startsWith("# ")) {
                c = Component.m_237113_(t.substring(2))
                        .m_130948_(Style.f_131099_.m_178520_(0xE0B060).m_131136_(true));
                // A heading always gets a gap above it, except when it is the first line.
                gap = gap || !lines.isEmpty();
            } else if (t.startsWith("> ")) {
                c = styled(t.substring(2), Style.f_131099_.m_178520_(0x8FC8D8).m_131155_(true));
            } else if (t.startsWith("  - ")) {
                // The "  - " test must come before "- ", because a line starting with "  - " would
                // never reach this branch otherwise.
                indent = 18;
                c = Component.m_237113_("◦ ").m_130948_(Style.f_131099_.m_178520_(0x8A847A))
                        .m_7220_(styled(t.substring(4), Style.f_131099_.m_178520_(0xE6E0D6)));
            } else if (t.startsWith("- ")) {
                indent = 8;
                c = Component.m_237113_("• ").m_130948_(Style.f_131099_.m_178520_(0xE0B060))
                        .m_7220_(styled(t.substring(2), Style.f_131099_.m_178520_(0xE6E0D6)));
            } else {
                c = styled(t, Style.f_131099_.m_178520_(0xE6E0D6));
            }
            var split = f_96547_.m_92923_(c, width - indent);
            for (int i = 0; i < split.size(); i++) {
                // A "- " bullet whose first line follows a blank gets 5 | 8<<8 = 2053. Its
                // continuation lines get (8+9)<<8, an x offset of 17, so they hang under the text
                // after the bullet.
                lines.add(split.get(i));
                // low byte: the top gap; high byte: the indent (wrap continuations hang under it)
                lineGap.add((i == 0 && gap ? 5 : 0) | (indent + (i > 0 && indent > 0 ? 9 : 0)) << 8);
            }
            gap = false;
        }
        // Each line is 10 pixels tall plus its gap; contentH drives both scroll clamping and the
        // scrollbar.
        contentH = 0;
        for (int g : lineGap) contentH += 10 + (g & 255);
        wrapW = width;
    }

    /** Text between ** pairs renders bold and brighter. */
    private static MutableComponent styled(String s, Style base) {
        MutableComponent out = Component.m_237119_();
        boolean bold = false;
        // The -1 limit keeps trailing empty parts, so the bold flag toggles once per marker. "a
        // **b** c" gives plain "a ", bold "b", plain " c", and an unpaired "**x" leaves x bold.
        for (String part : s.split("\\*\\*", -1)) {
            if (!part.isEmpty())
                out.m_7220_(Component.m_237113_(part)
                        .m_130948_(bold ? base.m_131136_(true).m_178520_(0xFFF2D8) : base));
            // Empty parts are skipped, but the flag still flips for them, so adjacent markers
            // cancel out.
            bold = !bold;
        }
        return out;
    }

    // -- rendering ---------------------------------------------------------------

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        m_280273_(g);
        g.m_280509_(x0, y0, x0 + w, y0 + h, PANEL);
        g.m_280637_(x0, y0, w, h, 0xFF4A3F30);
        g.m_280509_(x0, y0, x0 + w, y0 + 2, 0xFFB03A2E);

        // "68: The Redo" in bold gold; "The Guide" muted, after it
        g.m_280430_(f_96547_, Component.m_237113_("68: The Redo").m_130938_(s -> s.m_131136_(true)),
                x0 + 8, y0 + 8, GOLD);
        g.m_280056_(f_96547_, "The Guide",
                x0 + 12 + f_96547_.m_92852_(Component.m_237113_("68: The Redo").m_130938_(s -> s.m_131136_(true))) + 4, y0 + 8, DIM, false);
        // the author's signature, at the window's right frame
        String by = "by lanternkeeper";
        g.m_280056_(f_96547_, by, x0 + w - 8 - f_96547_.m_92895_(by), y0 + 8, 0xFF6A645A, false);

        // -- the sidebar --
        g.m_280509_(x0 + 6, y0 + 42, x0 + 6 + listW, y0 + h - 6, SIDE);
        int ly = listTop();
        int n = listRows();
        // Clamping here keeps the last screen of rows full, and it absorbs any overshoot from
        // scrolling or a shrinking filter.
        listScroll = Mth.m_14045_(listScroll, 0, Math.max(0, rows.size() - n));
        // Unlike buildRows, this uses the trimmed text without lower-casing it; only its emptiness
        // matters here.
        String q = search.m_94155_().trim();
        // Row i is drawn at listTop + (i - listScroll) * 12, the same mapping the click handler
        // inverts.
        for (int i = listScroll; i < Math.min(rows.size(), listScroll + n); i++) {
            Row r = rows.get(i);
            boolean hover = mx >= x0 + 6 && mx < x0 + 6 + listW
                    && my >= ly && my < ly + 12;
            if (r.chapter == null) { // a section header: icon and name in gold, tinted on hover
                if (hover) g.m_280509_(x0 + 6, ly, x0 + 6 + listW, ly + 12, 0x30FFFFFF);
                g.m_280168_().m_85836_();
                g.m_280168_().m_252880_(x0 + 8, ly - 1, 0);
                g.m_280168_().m_85841_(0.75f, 0.75f, 1);
                g.m_280480_(r.section.icon, 0, 0);
                g.m_280168_().m_85849_();
                // While searching everything is open; the mark means nothing then.
                String arrow = q.isEmpty() ? (r.section.open ? "▾ " : "▸ ") : "";
                g.m_280056_(f_96547_, f_96547_.m_92834_(arrow + r.section.name, listW - 24),
                        x0 + 22, ly + 2, GOLD, false);
            } else {
                boolean sel = r.chapter == current;
                if (sel) g.m_280509_(x0 + 6, ly, x0 + 6 + listW, ly + 12, 0x50B08A3E);
                else if (hover) g.m_280509_(x0 + 6, ly, x0 + 6 + listW, ly + 12, 0x25FFFFFF);
                g.m_280056_(f_96547_, f_96547_.m_92834_(r.chapter.name, listW - 20),
                        x0 + 18, ly + 2, sel ? 0xFFFFF0D0 : 0xFFC8C0B0, false);
            }
            ly += 12;
        }
        if (rows.isEmpty())
            g.m_280056_(f_96547_, "Nothing found.", x0 + 12, listTop() + 2, DIM, false);
        else if (!q.isEmpty()) {
            // Only chapter rows are counted, so section headers do not inflate the result count.
            int count = 0;
            for (Row r : rows) if (r.chapter != null) count++;
            String res = count + " chapter" + (count == 1 ? "" : "s");
            g.m_280056_(f_96547_, res, x0 + 6 + listW - f_96547_.m_92895_(res), y0 + h - 16 + 8, DIM, false);
        }

        // -- the text side --
        int tx = textX();
        // The pane width, which is also the width lines are wrapped to, spans from textX to 16
        // pixels short of the window's right edge.
        int tw = x0 + w - 16 - tx;
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(tx, y0 + 24, 0);
        g.m_280480_(current.icon, 0, 0);
        g.m_280168_().m_85849_();
        g.m_280430_(f_96547_, Component.m_237113_(current.name).m_130938_(s -> s.m_131136_(true)),
                tx + 20, y0 + 25, 0xFFFFF0D0);
        g.m_280056_(f_96547_, current.section, tx + 20, y0 + 36, DIM, false);

        ItemStack tipItem = null;
        if (!current.icons.isEmpty()) {
            int ix = tx;
            for (ItemStack it : current.icons) {
                // Icons that would run past the window's right edge are not drawn and cannot show
                // a tooltip.
                if (ix > x0 + w - 24) break;
                g.m_280480_(it, ix, y0 + 50);
                if (mx >= ix && mx < ix + 16 && my >= y0 + 50 && my < y0 + 66) tipItem = it;
                ix += 18;
            }
        }

        // Rewrap happens here, at the first render after a chapter change or resize, because the
        // width is only known once layout has run.
        if (wrapW != tw) wrap(tw);
        int top = textTop(), bottom = textBottom(), view = bottom - top;
        // The scroll is clamped to [0, contentH - view]; that makes it the only upper bound for
        // scrolling, paging and dragging, which all overshoot freely.
        textScroll = Mth.m_14045_(textScroll, 0, Math.max(0, contentH - view));
        // The clip rectangle stops lines that are partly scrolled out from drawing over the header
        // or the buttons.
        g.m_280588_(tx, top, tx + tw + 6, bottom);
        int y = top - textScroll;
        for (int i = 0; i < lines.size(); i++) {
            int gp = lineGap.get(i);
            y += gp & 255;
            // Lines are skipped unless they are at least partly inside the view; gp >> 8 recovers
            // the indent packed by wrap().
            if (y > top - 12 && y < bottom) g.m_280649_(f_96547_, lines.get(i), tx + (gp >> 8), y, TEXT, false);
            y += 10;
        }
        g.m_280618_();
        if (contentH > view) { // a scrollbar, so the scroll's extent is visible
            int bx = x0 + w - 10;
            g.m_280509_(bx, top, bx + 3, bottom, 0xFF2A2622);
            // The thumb is proportional but at least 16 pixels tall: view 200 and contentH 400
            // give 100.
            int bh = Math.max(16, view * view / contentH);
            // Continuing that example, textScroll 100 out of a maximum of 200 places the thumb 50
            // pixels down.
            int by0 = top + (view - bh) * textScroll / Math.max(1, contentH - view);
            g.m_280509_(bx, by0, bx + 3, by0 + bh, 0xFF8A7A5A);
        }
        // page position, bottom-left of the text pane
        String pos = (all.indexOf(current) + 1) + " / " + all.size();
        g.m_280056_(f_96547_, pos, tx, y0 + h - 18, DIM, false);

        super.m_88315_(g, mx, my, pt);
        // The tooltip is drawn after the widgets so it sits on top of the buttons.
        if (tipItem != null) g.m_280153_(f_96547_, tipItem, mx, my);
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // A click on the search box goes straight to the default handling so the box can take
        // focus.
        if (search.m_5953_(mx, my)) return super.m_6375_(mx, my, button);
        if (button == 0 && mx >= x0 + 6 && mx < x0 + 6 + listW && my >= listTop()) {
            // This inverts the row drawing: a click 30 pixels below listTop with listScroll 4 hits
            // row 4 + 2 = 6.
            int i = listScroll + (int) ((my - listTop()) / 12);
            // The last condition ignores clicks below the last visible row even when more rows
            // exist off-screen.
            if (i >= 0 && i < rows.size() && i < listScroll + listRows()) {
                Row r = rows.get(i);
                if (r.chapter == null) {
                    // a section: toggle it (the filter opens all, matches only)
                    r.section.open = !r.section.open || !search.m_94155_().isBlank();
                    // Opening a section that does not hold the current chapter jumps to that
                    // section's first chapter.
                    if (r.section.open && !r.section.chapters.contains(current))
                        select(r.section.chapters.get(0));
                    buildRows();
                } else {
                    select(r.chapter);
                }
                // Both header and chapter clicks play the same click sound.
                Minecraft.m_91087_().m_91106_().m_120367_(
                        SimpleSoundInstance.m_119755_(SoundEvents.f_11713_, 1, 0.6f));
                return true;
            }
        }
        // Clicking the scrollbar strip at the text pane's right edge jumps there and starts a drag.
        if (button == 0 && mx >= x0 + w - 12 && mx < x0 + w - 6
                && my >= textTop() && my < textBottom()) {
            dragBar = true;
            dragTo(my);
            return true;
        }
        return super.m_6375_(mx, my, button);
    }

    /** Map the bar's y onto the content's scroll. */
    private void dragTo(double my) {
        // The strip's height maps linearly onto the scroll range: with view 200 and contentH 500,
        // a click halfway down gives 0.5 × 300 = 150.
        int view = textBottom() - textTop();
        double f = (my - textTop()) / (double) Math.max(1, view);
        // Dragging above or below the strip produces an out-of-range value here; render clamps it.
        textScroll = (int) Math.round(f * Math.max(0, contentH - view));
    }

    @Override
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        // Once the bar is grabbed, every drag event follows the pointer, even outside the strip,
        // until the button is released.
        if (dragBar) {
            dragTo(my);
            return true;
        }
        return super.m_7979_(mx, my, button, dx, dy);
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) {
        // Any button release ends the drag, not only the left button.
        dragBar = false;
        return super.m_6348_(mx, my, button);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        // Which pane scrolls depends on the pointer x: the sidebar moves 3 rows per notch, the
        // text 24 pixels per unit of delta.
        if (mx < x0 + 6 + listW) listScroll = Math.max(0, listScroll - (int) Math.signum(delta) * 3);
        else textScroll = Math.max(0, textScroll - (int) (delta * 24));
        return true;
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        // Ctrl + F focuses the sidebar search, even while it already has focus.
        if (key == 70 && m_96637_()) {
            m_7522_(search);
            search.m_93692_(true);
            return true;
        }
        // Arrow keys and the close key act only while the search box lacks focus, so typing in it
        // is not swallowed.
        if (!search.m_93696_()) {
            if (key == 262) { step(1); return true; } // right
            if (key == 263) { step(-1); return true; } // left
            // A key matching this game option's key mapping also closes the guide.
            if (Minecraft.m_91087_().f_91066_.f_92092_.m_90832_(key, scan)) {
                m_7379_();
                return true;
            }
        }
        // A page step is the view height minus 20 pixels, so 20 pixels of the previous page stay
        // visible.
        if (key == 267) { textScroll += textBottom() - textTop() - 20; return true; }  // page down
        if (key == 266) { textScroll = Math.max(0, textScroll - (textBottom() - textTop() - 20)); return true; } // page up
        return super.m_7933_(key, scan, mods);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
