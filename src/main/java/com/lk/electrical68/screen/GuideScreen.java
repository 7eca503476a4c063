/*
 * Loads guidebook chapters and pages once, in the constructor, from a JSON resource and shows one
 * page at a time beside a scrollable chapter list. Pages are stored flat in file order, each
 * tagged with its chapter name, so page is a single index and a chapter button jumps to the first
 * page whose chapter matches. Every navigation path (chapter buttons, arrows, mouse wheel) changes
 * page or chapterScroll and then rebuilds, and the layout disables the button of the current
 * page's chapter. Render draws the reading pane itself, with icons and their tooltips placed on
 * the same 18 px steps.
 */
package com.lk.electrical68.screen;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lk.electrical68.Electrical68;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The guidebook reader: a two-pane book (chapter list + pages) read from
 * assets/electrical68/guide/en_us.json. The centred panel is up to 420x250.
 */
public class GuideScreen extends Screen {

    private record Page(String chapter, String title, List<ItemStack> icons, String text) {}

    /**
     * pages is never empty after load, so pages.get(page) in layout and render always has an
     * entry.
     */
    private final List<Page> pages = new ArrayList<>();
    private final List<String> chapters = new ArrayList<>();
    /**
     * Index into pages, kept within 0..pages.size() - 1 by every navigation path.
     */
    private int page;
    /**
     * Index of the first chapter shown in the list.
     */
    private int chapterScroll;

    private int left, top, w, h;

    public GuideScreen() {
        super(Component.m_237113_("68 Electrical Guide"));
        load();
    }

    private void load() {
        ResourceLocation rl = new ResourceLocation("electrical68", "guide/en_us.json");
        try {
            Optional<Resource> res = Minecraft.m_91087_().m_91098_().m_213713_(rl);
            // A missing resource is raised as an exception so it takes the same logged path as a
            // parse error.
            if (res.isEmpty()) throw new FileNotFoundException(rl.toString());
            try (BufferedReader r = res.get().m_215508_()) {
                JsonObject root = JsonParser.parseReader(r).getAsJsonObject();
                // Parsing stops at the first malformed entry; chapters and pages read before it
                // are kept.
                for (JsonElement ce : root.getAsJsonArray("chapters")) {
                    JsonObject c = ce.getAsJsonObject();
                    String chapter = c.get("name").getAsString();
                    chapters.add(chapter);
                    for (JsonElement pe : c.getAsJsonArray("pages")) {
                        JsonObject p = pe.getAsJsonObject();
                        List<ItemStack> icons = new ArrayList<>();
                        if (p.has("icons")) {
                            JsonArray arr = p.getAsJsonArray("icons");
                            for (JsonElement ie : arr) {
                                Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(ie.getAsString()));
                                // Icon ids with no registry item are skipped instead of failing
                                // the page.
                                if (item != null) icons.add(new ItemStack(item));
                            }
                        }
                        pages.add(new Page(chapter, p.get("title").getAsString(), icons, p.get("text").getAsString()));
                    }
                }
            }
        } catch (Exception e) {
            Electrical68.LOGGER.warn("68 Electrical: couldn't read guidebook: {}", e.toString());
        }
        // Fallback page keeps the screen usable when nothing was read, e.g. a missing file or
        // chapters that hold no pages.
        if (pages.isEmpty()) pages.add(new Page("Guide", "Guide", List.of(), "The guide content is missing."));
    }

    @Override
    protected void m_7856_() {
        // On small windows the panel shrinks to leave 8 px on each side; otherwise it is 420 x
        // 250.
        w = Math.min(f_96543_ - 16, 420);
        h = Math.min(f_96544_ - 16, 250);
        left = (f_96543_ - w) / 2;
        top = (f_96544_ - h) / 2;

        int listW = 110;
        // Chapter buttons are 18 px apart below the header; at full height (250 - 30) / 18 = 12
        // chapters fit.
        int rows = (h - 30) / 18;
        for (int i = 0; i < rows && i + chapterScroll < chapters.size(); i++) {
            String ch = chapters.get(i + chapterScroll);
            Button b = Button.m_253074_(Component.m_237113_(E68Gui.trim(f_96547_, ch, listW - 10)), btn -> {
                // A chapter with no pages leaves page unchanged.
                for (int p = 0; p < pages.size(); p++) if (pages.get(p).chapter().equals(ch)) { page = p; break; }
                m_232761_();
            }).m_252987_(left + 6, top + 22 + i * 18, listW, 16).m_253136_();
            // The button for the current page's chapter is inactive, marking where the reader is.
            b.f_93623_ = !pages.get(page).chapter().equals(ch);
            m_142416_(b);
        }

        m_142416_(Button.m_253074_(Component.m_237113_("Settings"), b -> {
            if (f_96541_ != null) f_96541_.m_91152_(new ElectricsScreen(this));
        }).m_252987_(left + 124, top + h - 24, 64, 18).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> {
            page = Math.max(0, page - 1);
            m_232761_();
        }).m_252987_(left + w - 66, top + h - 24, 28, 18).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> {
            page = Math.min(pages.size() - 1, page + 1);
            m_232761_();
        }).m_252987_(left + w - 34, top + h - 24, 28, 18).m_253136_());
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        // The wheel over the chapter column (left 120 px) scrolls the list and elsewhere turns
        // pages; a positive delta moves back.
        if (mx < left + 120) {
            // Scroll can reach chapters.size() - 1, so the list can be scrolled until only the
            // last chapter shows.
            chapterScroll = Math.max(0, Math.min(Math.max(0, chapters.size() - 1), chapterScroll - (int) Math.signum(delta)));
        } else {
            page = Math.max(0, Math.min(pages.size() - 1, page - (int) Math.signum(delta)));
        }
        m_232761_();
        return true;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        m_280273_(g);
        E68Gui.panel(g, left, top, w, h);
        Page p = pages.get(page);

        E68Gui.header(g, f_96547_, left, top, w, "68 Electrical Guide", (page + 1) + " / " + pages.size(), E68Gui.DIM);

        // Right reading pane.
        int cx = left + 124, cw = w - 132;
        g.m_280509_(cx - 4, top + 20, left + w - 4, top + h - 4, 0xFF20252D);
        int y = top + 26;
        int ix = cx;
        for (ItemStack icon : p.icons()) {
            g.m_280480_(icon, ix, y);
            ix += 18;
        }
        // Icons take a 20 px band, and the title moves down only when the page has icons.
        if (!p.icons().isEmpty()) y += 20;
        g.m_280056_(f_96547_, "\u00A7l" + p.title(), cx, y, E68Gui.AMBER, false);
        y += 13;
        for (String para : p.text().split("\n")) {
            for (FormattedCharSequence line : f_96547_.m_92923_(FormattedText.m_130775_(para), cw)) {
                // Lines that would start below top + h - 30 are dropped to keep text above the
                // footer; the break only leaves the current paragraph, so later paragraphs are
                // dropped line by line too.
                if (y > top + h - 30) break;
                g.m_280649_(f_96547_, line, cx, y, E68Gui.TEXT, false);
                y += 10;
            }
            y += 3;
        }

        // Page footer: chapter name.
        g.m_280056_(f_96547_, "§8" + p.chapter(), cx + 70, top + h - 18, 0xFFFFFF, false);

        // Widgets are drawn after the pane so buttons stay on top, and the icon tooltips after the
        // widgets.
        super.m_88315_(g, mx, my, partial);
        // Tooltip for item squares.
        int tx = cx;
        for (ItemStack icon : p.icons()) {
            // Hit boxes repeat the icon layout: 16 px squares every 18 px from cx at top + 26, the
            // y the icons are drawn at.
            if (mx >= tx && mx < tx + 16 && my >= top + 26 && my < top + 42) g.m_280153_(f_96547_, icon, mx, my);
            tx += 18;
        }
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
