/*
 * Builds a device control panel from a CompoundTag for the block at pos, and sends the player's
 * edits back to the server as ActionPacket messages. The layout pass reads the tag's lines, fields
 * and toggles lists and its canEdit flag, sizes the panel, then places the rename row, one number
 * box per field and one button per toggle. It also records each field's row so the render pass can
 * draw the label beside its box. update swaps in a new tag and rebuilds, so the widgets follow the
 * latest sync.
 */
package com.lk.electrical68.screen;

import com.lk.electrical68.network.ActionPacket;
import com.lk.electrical68.network.E68Network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;

/**
 * The shared 68 Electrical control panel. Every device interface is built from the synced tag:
 * info lines, number fields and toggles. Widgets are only enabled when the tag says we can edit.
 */
public class DeviceScreen extends Screen {

    private final BlockPos pos;
    private CompoundTag data;

    private int left, top, w = 250, h;

    private final List<String> lines = new ArrayList<>();
    /**
     * Each entry keeps a field's label text and row y so render can draw the label level with its
     * box; both lists are cleared at the start of every layout pass so a rebuild does not stack
     * duplicate rows.
     */
    private final List<FieldRow> fieldRows = new ArrayList<>();

    private EditBox nameBox;

    private record FieldRow(String key, String label, int min, int max, EditBox box, int y) {}

    public DeviceScreen(BlockPos pos, CompoundTag data) {
        super(Component.m_237113_("Device"));
        this.pos = pos;
        this.data = data;
    }

    public BlockPos pos() {
        return pos;
    }

    /** Apply a fresh sync packet and rebuild. */
    public void update(CompoundTag tag) {
        this.data = tag;
        // data must be replaced before the rebuild, because the layout reads every size and widget
        // from it, so a tag with more toggles also gets a taller panel.
        m_232761_();
    }

    @Override
    protected void m_7856_() {
        lines.clear();
        fieldRows.clear();
        for (Tag t : data.m_128437_("lines", 8)) lines.add(t.m_7916_());
        ListTag fields = data.m_128437_("fields", 10);
        ListTag toggles = data.m_128437_("toggles", 10);
        boolean edit = data.m_128471_("canEdit");

        // Layout: header lines, optional rename box, fields, toggle grid, done button.
        // More than four toggles are laid out two per row.
        boolean grid = toggles.size() > 4;
        // With 5 toggles the grid needs (5 + 1) / 2 = 3 rows; with 4 or fewer each toggle takes
        // its own full-width row.
        int toggleRows = grid ? (toggles.size() + 1) / 2 : toggles.size();
        // Height is the 22 px header, 10 px per line, an 8 px gap, 24 px per rename, field and
        // toggle row, 28 px for Done, and 12 px for the owner notice. Example: 2 lines, editing, 1
        // field, 3 toggles gives 22+20+8+24+24+72+28 = 198.
        h = 22 + lines.size() * 10 + 8 + (edit ? 24 : 0) + fields.size() * 24 + toggleRows * 24 + 28
                + (!edit && !data.m_128461_("device").isEmpty() ? 12 : 0);
        left = (f_96543_ - w) / 2;
        top = Math.max(8, (f_96544_ - h) / 2);

        int y = top + 22 + lines.size() * 10 + 8;

        if (edit) {
            nameBox = new EditBox(f_96547_, left + 8, y, w - 76, 18, Component.m_237113_("Name"));
            nameBox.m_94199_(32);
            String title = data.m_128461_("title");
            // Titles starting with # are shown through a translation lookup, so the box starts
            // empty instead of offering the raw key as a name.
            nameBox.m_94144_(title.startsWith("#") ? "" : title);
            nameBox.m_257771_(Component.m_237113_("Rename…").m_130940_(ChatFormatting.DARK_GRAY));
            m_142416_(nameBox);
            m_142416_(Button.m_253074_(Component.m_237113_("Rename"), b -> {
                CompoundTag args = new CompoundTag();
                args.m_128359_("text", nameBox.m_94155_());
                send("rename", args);
            }).m_252987_(left + w - 64, y - 1, 56, 20).m_253136_());
            y += 24;
        }

        for (Tag t : fields) {
            CompoundTag f = (CompoundTag) t;
            EditBox box = new EditBox(f_96547_, left + w - 120, y, 52, 18,
                    Component.m_237113_(f.m_128461_("label")));
            box.m_94144_(Integer.toString(f.m_128451_("value")));
            // Typing is limited to an optional minus and at most seven digits, so accepted text
            // always fits in an int; a lone minus still passes here and is dropped when Set parses
            // it.
            box.m_94153_(s -> s.isEmpty() || s.matches("-?\\d{0,7}"));
            box.m_94186_(edit);
            m_142416_(box);
            FieldRow row = new FieldRow(f.m_128461_("key"), f.m_128461_("label"),
                    f.m_128451_("min"), f.m_128451_("max"), box, y);
            fieldRows.add(row);
            if (edit) {
                // Sends the entered number clamped to the field's range; unparsable input is ignored.
                m_142416_(Button.m_253074_(Component.m_237113_("Set"), b -> {
                    int value;
                    try { value = Integer.parseInt(row.box().m_94155_()); }
                    catch (NumberFormatException e) { return; }
                    // Example: with min 0 and max 100, entering 250 sends 100 and entering -5
                    // sends 0.
                    value = Math.max(row.min(), Math.min(row.max(), value));
                    CompoundTag args = new CompoundTag();
                    args.m_128405_("value", value);
                    send("set:" + row.key(), args);
                }).m_252987_(left + w - 62, y - 1, 54, 20).m_253136_());
            }
            y += 24;
        }

        int col = 0;
        for (Tag t : toggles) {
            CompoundTag tg = (CompoundTag) t;
            String key = tg.m_128461_("key");
            boolean value = tg.m_128471_("value");
            String label = key.equals("reset") || tg.m_128471_("button")
                    ? tg.m_128461_("label")
                    : tg.m_128461_("label") + ": " + (value ? "§aON" : "§cOFF");
            int bw = grid ? (w - 20) / 2 : w - 16;
            int bx = grid ? left + 8 + col * (bw + 4) : left + 8;
            Button b = Button.m_253074_(Component.m_237113_(label), btn -> send("toggle:" + key, new CompoundTag()))
                    .m_252987_(bx, y - 1, bw, 20).m_253136_();
            // Toggle buttons are always added but only active when editing, so a read-only viewer
            // still sees each toggle's state.
            b.f_93623_ = edit;
            m_142416_(b);
            // After a left-column button y stays put so the next toggle lands beside it; after the
            // right column, or outside grid mode, y moves down one row.
            if (grid && col == 0) { col = 1; continue; }
            col = 0;
            y += 24;
        }
        if (col == 1) y += 24;

        m_142416_(Button.m_253074_(Component.m_237113_("Done"), b -> m_7379_())
                .m_252987_(left + w / 2 - 40, top + h - 26, 80, 20).m_253136_());
    }

    private void send(String action, CompoundTag args) {
        // Every action goes out with this screen's block position; data is not changed here, so
        // the panel keeps showing the old values until update brings a new tag.
        E68Network.sendToServer(new ActionPacket(pos, action, args));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        m_280273_(g);
        E68Gui.panel(g, left, top, w, h);
        String dev = data.m_128461_("device");
        E68Gui.header(g, f_96547_, left, top, w, E68Gui.tr(data.m_128461_("title")), "", 0);

        int y = top + 22;
        for (String l : lines) {
            g.m_280056_(f_96547_, E68Gui.trim(f_96547_, l, w - 16), left + 8, y, E68Gui.TEXT, false);
            y += 10;
        }
        for (FieldRow r : fieldRows) {
            g.m_280056_(f_96547_, r.label(), left + 8, r.y() + 5, E68Gui.DIM, false);
        }
        super.m_88315_(g, mx, my, partial);
        // Shown only for a tag with a device name that the viewer cannot edit, which is exactly
        // when the layout added 12 px to h.
        if (!dev.isEmpty() && !data.m_128471_("canEdit")) {
            g.m_280137_(f_96547_, "§8Only the owner can change settings", left + w / 2, top + h - 38, 0xFFFFFF);
        }
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
