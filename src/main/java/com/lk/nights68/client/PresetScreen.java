/*
 * Lays out preset controls in m_7856_: one button per entry of BuiltinPresets.ALL, a name box with
 * a Save button, up to PER_PAGE load/delete rows from Presets.list(), page arrows when needed and
 * a final button that calls m_7379_. The quick, load and save handlers read or replace the static
 * WorldSettings.pending. Quick and a successful load also stamp WorldSettings.pendingAt, then call
 * m_7379_, which shows parent again. Save, delete and a failed load instead set status and call
 * m_232761_, and m_88315_ draws that status line under the list.
 */
package com.lk.nights68.client;

import com.lk.nights68.BuiltinPresets;
import com.lk.nights68.Presets;
import com.lk.nights68.WorldSettings;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/** Extra Customization presets: one-click built-in difficulty levels, plus
 *  user-saved presets that can be loaded or deleted. */
public class PresetScreen extends Screen {
    /**
     * Rows per page; the arrow row and status line are placed from this value, so they stay put
     * even when the last page is short.
     */
    private static final int PER_PAGE = 4;
    /**
     * Equals the y that m_7856_ reaches for the first list row (34, then 66, then 66 + 30 = 96).
     * The arrow row and status line are placed from this constant rather than from y.
     */
    private static final int LIST_Y = 96;
    private final Screen parent;
    private EditBox name;
    /**
     * Zero-based page index kept across rebuilds; m_7856_ clamps it to the current page count.
     * Deleting the only preset on the last page therefore drops back one page.
     */
    private int page;
    /**
     * Message drawn under the list; it survives later runs of m_7856_ until another action
     * replaces it.
     */
    private Component status = Component.m_237119_();

    public PresetScreen(Screen parent) {
        super(Component.m_237113_("Extra Customization Presets"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        int cx = f_96543_ / 2;
        int y = 34;
        // Quick-difficulty row: one click applies a built-in difficulty level.
        List<BuiltinPresets.Preset> quick = BuiltinPresets.ALL;
        // Splits a 308-pixel row among the buttons with 4-pixel gaps: with 4 presets, (308 - 12) /
        // 4 = 74 each. Integer division can leave a few pixels unused at the right end.
        int bw = (308 - 4 * (quick.size() - 1)) / quick.size();
        for (int i = 0; i < quick.size(); i++) {
            BuiltinPresets.Preset q = quick.get(i);
            // The & 0xFFFFFF keeps only the RGB bits of the preset colour, dropping any alpha
            // byte.
            m_142416_(Button.m_253074_(
                            Component.m_237113_(q.name()).m_130938_(s -> s.m_178520_(q.colour() & 0xFFFFFF)),
                            b -> quick(q))
                    .m_252987_(cx - 154 + i * (bw + 4), y, bw, 20)
                    .m_257505_(Tooltip.m_257550_(Component.m_237113_(q.name() + ": " + q.blurb()
                            + "\n\nOnly changes the difficulty settings; chat, factions, commands and seasons stay as they are.")))
                    .m_253136_());
        }
        y = 66;
        // Keeps the typed text when m_7856_ runs again on this instance; name is null only on the
        // first run.
        String typed = name == null ? "" : name.m_94155_();
        name = new EditBox(f_96547_, cx - 154, y, 230, 20, Component.m_237113_("Preset name"));
        name.m_94199_(32);
        name.m_257771_(Component.m_237113_("Name for the current settings").m_130940_(ChatFormatting.DARK_GRAY));
        name.m_94144_(typed);
        m_142416_(name);
        m_142416_(Button.m_253074_(Component.m_237113_("Save"), b -> save())
                .m_252987_(cx + 80, y, 74, 20)
                .m_257505_(Tooltip.m_257550_(Component.m_237113_(
                        "Save every setting on both tabs under this name (replaces a preset with the same name).")))
                .m_253136_());
        y += 30;
        List<String> all = Presets.list();
        // Ceiling division with a floor of one page: 5 presets give (5 + 3) / 4 = 2 pages, and 0
        // presets give 1.
        int pages = Math.max(1, (all.size() + PER_PAGE - 1) / PER_PAGE);
        page = Math.max(0, Math.min(page, pages - 1));
        // Sets the hint only when status is empty, so a "Deleted" message for the last preset is
        // not overwritten.
        if (all.isEmpty() && status.getString().isEmpty()) {
            status = Component.m_237113_("No presets yet: name your current settings above and save them.")
                    .m_130940_(ChatFormatting.GRAY);
        }
        // Shows indices from page * 4 up to the end of the page or the list: page 1 of 6 presets
        // shows indices 4 and 5.
        for (int i = page * PER_PAGE; i < Math.min(all.size(), (page + 1) * PER_PAGE); i++) {
            String n = all.get(i);
            m_142416_(Button.m_253074_(Component.m_237113_("Load: " + n), b -> load(n))
                    .m_252987_(cx - 154, y, 230, 20)
                    .m_257505_(Tooltip.m_257550_(Component.m_237113_(
                            "Replace every setting on both tabs with \"" + n + "\".")))
                    .m_253136_());
            // Deletes at once without confirmation, then rebuilds so the rows and page count
            // reflect the removal.
            m_142416_(Button.m_253074_(Component.m_237113_("Delete"), b -> {
                    Presets.delete(n);
                    status = Component.m_237113_("Deleted \"" + n + "\".")
                            .m_130940_(ChatFormatting.YELLOW);
                    m_232761_();
            }).m_252987_(cx + 80, y, 74, 20).m_253136_());
            y += 22;
        }
        if (pages > 1) {
            // Arrows sit where a full page would end (96 + 4 * 22 + 4 = 188), whatever the current
            // page's length.
            int py = LIST_Y + PER_PAGE * 22 + 4;
            // Each arrow's f_93623_ flag is set from the page bounds: "<" is false on the first
            // page and ">" is false on the last.
            m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> {
                page--;
                m_232761_();
            }).m_252987_(cx - 154, py, 20, 20).m_253136_()).f_93623_ = page > 0;
            m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> {
                page++;
                m_232761_();
            }).m_252987_(cx + 134, py, 20, 20).m_253136_()).f_93623_ = page < pages - 1;
        }
        m_142416_(Button.m_253074_(CommonComponents.f_130655_, b -> m_7379_())
                .m_252987_(cx - 100, f_96544_ - 28, 200, 20).m_253136_());
    }

    private void save() {
        // The check runs on the result of Presets.clean, so input that it reduces to an empty
        // string is refused with a hint.
        String n = Presets.clean(name.m_94155_());
        if (n.isEmpty()) {
            status = Component.m_237113_("Type a name first (letters, numbers, spaces, - and _).")
                    .m_130940_(ChatFormatting.RED);
            return;
        }
        // With no pending settings there is nothing to save; this returns with no message and
        // leaves the typed name in place.
        if (WorldSettings.pending == null) return;
        status = Presets.save(n, WorldSettings.pending)
                ? Component.m_237113_("Saved \"" + n + "\".").m_130940_(ChatFormatting.GREEN)
                : Component.m_237113_("Couldn't save it (see the log).").m_130940_(ChatFormatting.RED);
        // Clears the box before the rebuild, because m_7856_ copies the old box's text into the
        // new one.
        name.m_94144_("");
        m_232761_();
    }

    /** Apply a built-in difficulty level on top of the current settings, then
     *  return to the previous screen. */
    private void quick(BuiltinPresets.Preset q) {
        // Falls back to new WorldSettings() when nothing is pending. The copy on the next line
        // means the built-in preset changes only the copy, which then replaces pending.
        WorldSettings w = WorldSettings.pending != null ? WorldSettings.pending : new WorldSettings();
        w = w.copy();
        q.apply().accept(w);
        WorldSettings.pending = w;
        WorldSettings.pendingAt = System.currentTimeMillis();
        m_7379_();
    }

    private void load(String n) {
        // A null result keeps this screen open with a red message instead of returning to parent.
        WorldSettings w = Presets.load(n);
        if (w == null) {
            status = Component.m_237113_("Couldn't read \"" + n + "\".")
                    .m_130940_(ChatFormatting.RED);
            m_232761_();
            return;
        }
        // Replaces pending outright, unlike quick, which layers its changes onto a copy of it.
        WorldSettings.pending = w;
        WorldSettings.pendingAt = System.currentTimeMillis();
        m_7379_();
    }

    @Override
    public void m_7379_() {
        f_96541_.m_91152_(parent);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        m_280273_(g);
        g.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 10, 0xFFFFFF);
        super.m_88315_(g, mx, my, pt);

        g.m_280653_(f_96547_, Component.m_237113_("Quick difficulty").m_130940_(ChatFormatting.GRAY),
                f_96543_ / 2, 25, 0xFFFFFF);

        // Status sits 30 pixels below a full page (96 + 88 + 30 = 214), but never lower than 40
        // pixels above the bottom edge.
        g.m_280653_(f_96547_, status, f_96543_ / 2, Math.min(LIST_Y + PER_PAGE * 22 + 30, f_96544_ - 40),
                0xFFFFFF);
    }
}
