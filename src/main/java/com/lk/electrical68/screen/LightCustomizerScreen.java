/*
 * Lets a player recolour linked lights using a CompoundTag sent by the server. parse() turns the
 * tag's "lights" list into entries and drops selected positions that are no longer listed. The
 * layout method builds the list buttons, RGB and brightness sliders and a hex box from the working
 * colour held in r, g, b and bright. The click, scroll and draw handlers read these same fields.
 * Each action is sent to the server as an ActionPacket with an "lc:" action name and a tag holding
 * the selected positions. update() swaps in new data and parses it again, but the working colour
 * is seeded from "current" only on the first parse.
 */
package com.lk.electrical68.screen;

import com.lk.electrical68.network.ActionPacket;
import com.lk.electrical68.network.E68Network;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;

/**
 * Two-panel UI: light list (left) with multi-select, colour controls (right): RGB
 * sliders, hex entry, brightness, saved palette.
 */
public class LightCustomizerScreen extends Screen {

    /**
     * Last tag received; its "palette" int array is read again on every click and draw rather than
     * kept in a field.
     */
    private CompoundTag data;
    // working colour
    private int r = 255, g = 255, b = 255, bright = 100;
    /**
     * Block positions as packed longs; insertion order is kept, so the "targets" array lists
     * lights in the order they were clicked.
     */
    private final Set<Long> selected = new LinkedHashSet<>();
    /**
     * Index of the first visible list row; the scroll handler clamps it to 0..entries.size() -
     * rows().
     */
    private int scroll;

    private int left, top, w, h, listW;
    private EditBox hex;
    private final List<Entry> entries = new ArrayList<>();

    /**
     * rgb is -1 when the light's tag has no "rgb" key; the draw code shows state 1 as no power, 2
     * as off, 3 as on and -1 as gone.
     */
    private record Entry(long pos, String name, int rgb, int state) {}

    public LightCustomizerScreen(CompoundTag data) {
        super(Component.m_237113_("Light Customizer"));
        this.data = data;
        parse();
    }

    public void update(CompoundTag tag) {
        this.data = tag;
        parse();
        m_232761_();
    }

    /**
     * Guards the one-time seeding in parse(), so later server updates do not overwrite a colour
     * the player is editing.
     */
    private boolean syncedCurrent;

    private void parse() {
        entries.clear();
        // Type id 10 asks for compound elements, which is what lets the cast below hold for each
        // element returned.
        for (Tag t : data.m_128437_("lights", 10)) {
            CompoundTag c = (CompoundTag) t;
            entries.add(new Entry(c.m_128454_("pos"), E68Gui.tr(c.m_128461_("name")),
                    c.m_128441_("rgb") ? c.m_128451_("rgb") : -1, c.m_128451_("state")));
        }
        // Keeps targets() from sending a position that the refreshed list no longer contains.
        selected.removeIf(p -> entries.stream().noneMatch(e -> e.pos() == p));
        // seed the working colour once from the "current" colour so the screen
        // opens on it rather than the default
        if (!syncedCurrent) {
            // A missing "current" reads as 0, so the colour opens as black; a missing "brightness"
            // falls back to 100.
            int cur = data.m_128451_("current");
            this.bright = data.m_128441_("brightness") ? data.m_128451_("brightness") : 100;
            this.r = (cur >> 16) & 0xFF;
            this.g = (cur >> 8) & 0xFF;
            this.b = cur & 0xFF;
            syncedCurrent = true;
        }
    }

    private int rgb() { return (r << 16) | (g << 8) | b; }

    private void setRgb(int v) {
        r = (v >> 16) & 0xFF;
        g = (v >> 8) & 0xFF;
        b = v & 0xFF;
        m_232761_();
    }

    /**
     * An empty selection gives an empty array, which the screen labels as applying to all lights.
     */
    private CompoundTag targets() {
        CompoundTag tag = new CompoundTag();
        tag.m_128388_("targets", selected.stream().mapToLong(Long::longValue).toArray());
        return tag;
    }

    private void send(String action, CompoundTag args) {
        // BlockPos.f_121853_ is the packet position for every action here; the actual targets
        // travel inside args.
        E68Network.sendToServer(new ActionPacket(BlockPos.f_121853_, action, args));
    }

    /** Slider whose value is a 0-255 channel; draws a coloured label. */
    private abstract class Channel extends AbstractSliderButton {
        private final String label;

        Channel(int x, int y, int width, String label, int start) {
            // Slider value is start/255, e.g. 128 gives about 0.502, and v() rounds it back to
            // 128.
            super(x, y, width, 20, Component.m_237119_(), start / 255.0);
            this.label = label;
            m_5695_();
        }

        int v() { return (int) Math.round(f_93577_ * 255); }

        @Override protected void m_5695_() {
            m_93666_(Component.m_237113_(label + ": " + v()));
        }

        @Override protected void m_5697_() {
            set(v());
            // Rewrites the hex text from the three channels, e.g. r=255, g=128, b=0 gives FF8000.
            // The null check covers sliders that exist before hex is assigned in the layout
            // method.
            if (hex != null && !hex.m_93696_()) {
                hex.m_94144_(String.format(Locale.ROOT, "%06X", LightCustomizerScreen.this.rgb()));
            }
        }

        abstract void set(int v);
    }

    @Override
    protected void m_7856_() {
        // The panel is at most 430x270 and keeps a 6 px margin on smaller windows; the list takes
        // at most 200 px or half the panel.
        w = Math.min(f_96543_ - 12, 430);
        h = Math.min(f_96544_ - 12, 270);
        left = (f_96543_ - w) / 2;
        top = (f_96544_ - h) / 2;
        listW = Math.min(200, w / 2 - 6);
        int rx = left + listW + 12;
        int rw = w - listW - 18;

        // The label is fixed when the widgets are built, so the selection count shown changes only
        // after a rebuild.
        m_142416_(Button.m_253074_(Component.m_237113_(
                selected.isEmpty() ? "All lights" : "Clear (" + selected.size() + ")"), b -> {
            selected.clear();
            m_232761_();
        }).m_252987_(left + 6, top + h - 24, 76, 18).m_253136_());
        // Unlink is active only when something is selected, whereas On/Off also sends an empty
        // targets array.
        m_142416_(Button.m_253074_(Component.m_237113_("Unlink"),
                b -> send("lc:unlink", targets())).m_252987_(left + 86, top + h - 24, 50, 18)
                .m_253136_()).f_93623_ = !selected.isEmpty();
        m_142416_(Button.m_253074_(Component.m_237113_("On/Off"),
                b -> send("lc:toggle", targets())).m_252987_(left + 140, top + h - 24,
                Math.max(40, listW - 134), 18).m_253136_());

        // RGB channels
        int y = top + 58;
        m_142416_(new Channel(rx, y, rw, "§cRed", r) { @Override void set(int v) { r = v; } });
        m_142416_(new Channel(rx, y + 22, rw, "§aGreen", g) { @Override void set(int v) { g = v; } });
        m_142416_(new Channel(rx, y + 44, rw, "§9Blue", b) { @Override void set(int v) { b = v; } });

        // hex entry
        hex = new EditBox(f_96547_, rx + 74, top + 26, 60, 18, Component.m_237113_("Hex"));
        hex.m_94199_(6);
        hex.m_94144_(String.format(Locale.ROOT, "%06X", rgb()));
        // The filter allows at most six hex digits, so parseInt below only sees valid input, and
        // 0xFFFFFF fits in an int.
        hex.m_94153_(s -> s.matches("[0-9a-fA-F]{0,6}"));
        hex.m_94151_(s -> {
            if (s.length() == 6) {
                int v = Integer.parseInt(s, 16);
                // Only the fields change here; the sliders show the new values after the Set
                // button calls m_232761_.
                if (v != rgb()) { r = (v >> 16) & 0xFF; g = (v >> 8) & 0xFF; b = v & 0xFF; }
            }
        });
        m_142416_(hex);
        m_142416_(Button.m_253074_(Component.m_237113_("Set"),
                b -> m_232761_()).m_252987_(rx + 138, top + 25, 34, 20).m_253136_());

        // brightness
        m_142416_(new AbstractSliderButton(rx, y + 66, rw, 20, Component.m_237119_(),
                (bright - 5) / 95.0) {
            { m_5695_(); }
            @Override protected void m_5695_() {
                m_93666_(Component.m_237113_("§eBrightness: " + (5 + (int) Math.round(f_93577_ * 95)) + "%"));
            }
            // Maps the 0..1 slider back to 5..100 percent; e.g. (52-5)/95 ≈ 0.4947, and 5 +
            // round(0.4947*95) = 52, so values round-trip.
            @Override protected void m_5697_() { bright = 5 + (int) Math.round(f_93577_ * 95); }
        });

        int by = y + 92;
        int half = (rw - 4) / 2;
        // Apply sends the targets together with colour and brightness, while the palette save
        // below sends only the colour.
        m_142416_(Button.m_253074_(Component.m_237113_("§bApply"), b -> {
            CompoundTag tag = targets();
            tag.m_128405_("rgb", rgb());
            tag.m_128405_("brightness", bright);
            send("lc:apply", tag);
        }).m_252987_(rx, by, half, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("White (reset)"),
                b -> send("lc:reset", targets())).m_252987_(rx + half + 4, by, half, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Save to palette"), b -> {
            CompoundTag tag = new CompoundTag();
            tag.m_128405_("rgb", rgb());
            send("lc:save", tag);
        }).m_252987_(rx, by + 24, rw, 18).m_253136_());
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Widgets get the click first; the list and palette hit-tests run only when no widget
        // consumed it.
        if (super.m_6375_(mx, my, button)) return true;
        // light list
        int lx = left + 6, ly = top + 24;
        if (mx >= lx && mx < lx + listW && my >= ly && my < ly + rows() * 16) {
            // Rows are 16 px tall, e.g. my = ly + 40 gives row 2, offset by scroll.
            int i = (int) ((my - ly) / 16) + scroll;
            if (i >= 0 && i < entries.size()) {
                long p = entries.get(i).pos();
                // Clicking a row toggles its membership in the selection.
                if (!selected.remove(p)) selected.add(p);
                // load that light's colour into sliders so finetuning starts here
                if (entries.get(i).rgb() >= 0 && selected.size() == 1) {
                    // Loads the clicked light's colour only when exactly one light is selected and
                    // the light has a stored rgb.
                    setRgb(entries.get(i).rgb());
                } else {
                    m_232761_();
                }
                return true;
            }
        }
        // palette
        int[] pal = data.m_128465_("palette");
        int px = left + listW + 12, py = paletteY();
        for (int i = 0; i < pal.length; i++) {
            // Swatches are 16 px on an 18 px grid, 8 per row; e.g. index 10 sits at column 2, row
            // 1.
            int sx = px + (i % 8) * 18, sy = py + (i / 8) * 18;
            if (mx >= sx && mx < sx + 16 && my >= sy && my < sy + 16) {
                // When m_96638_() is true, the swatch index is sent for deletion; otherwise its
                // colour becomes the working colour.
                if (m_96638_()) {
                    CompoundTag tag = new CompoundTag();
                    tag.m_128405_("index", i);
                    send("lc:delete", tag);
                } else {
                    setRgb(pal[i]);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Sits below the save button: top+58 is the Red slider, +92 the Apply row, +24 the save row,
     * and +30 leaves room for the label drawn 11 px above.
     */
    private int paletteY() { return top + 58 + 92 + 24 + 30; }

    /**
     * Visible list rows, never fewer than 1; e.g. h=270 gives (270-52)/16 = 13.
     */
    private int rows() { return Math.max(1, (h - 52) / 16); }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        // Scrolls only while the pointer is over the list side, one row per event by the sign of
        // delta; e.g. 20 entries with 13 rows clamps scroll to 0..7.
        if (mx < left + listW + 8) {
            scroll = Math.max(0, Math.min(Math.max(0, entries.size() - rows()),
                    scroll - (int) Math.signum(delta)));
            return true;
        }
        return super.m_6050_(mx, my, delta);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        m_280273_(g);
        E68Gui.panel(g, left, top, w, h);
        E68Gui.header(g, f_96547_, left, top, w, "Light Customizer",
                entries.size() + " linked", 0xFF8C95A3);

        // list
        int lx = left + 6, ly = top + 24;
        g.m_280509_(lx - 2, ly - 2, lx + listW + 2, ly + rows() * 16 + 2, 0xFF20252D);
        if (entries.isEmpty()) {
            g.m_280056_(f_96547_, "§7No lights linked yet.", lx + 4, ly + 6, 0xFFFFFF, false);
            g.m_280056_(f_96547_, "§8Right-click your lights", lx + 4, ly + 20, 0xFFFFFF, false);
            g.m_280056_(f_96547_, "§8with the customizer.", lx + 4, ly + 30, 0xFFFFFF, false);
        }
        for (int i = 0; i < rows() && i + scroll < entries.size(); i++) {
            Entry e = entries.get(i + scroll);
            int y = ly + i * 16;
            boolean sel = selected.contains(e.pos());
            if (sel) g.m_280509_(lx - 1, y, lx + listW + 1, y + 15, 0x60E8B04A);
            // Lights without a stored colour get a fixed off-white swatch.
            int sw = e.rgb() >= 0 ? 0xFF000000 | e.rgb() : 0xFFF4F1E6;
            g.m_280509_(lx + 2, y + 3, lx + 12, y + 13, 0xFF000000);
            g.m_280509_(lx + 3, y + 4, lx + 11, y + 12, sw);
            String st = switch (e.state()) {
                case 1 -> "§cno power";
                case 3 -> "§eon";
                case 2 -> "§7off";
                case -1 -> "§4gone";
                default -> "§8?";
            };
            String line = E68Gui.trim(f_96547_, "§f" + e.name(), listW - 70) + " " + st;
            g.m_280056_(f_96547_, line, lx + 16, y + 4, 0xFFFFFF, false);
        }

        // right pane
        int rx = left + listW + 12, rw = w - listW - 18;
        // colour preview (shows brightness applied)
        g.m_280509_(rx - 1, top + 23, rx + 67, top + 51, 0xFF000000);
        // Scales each channel by the brightness percent with integer division, e.g. 255 at 52%
        // gives 132; this.g is needed because the parameter g shadows the field.
        int pr = r * bright / 100, pg = this.g * bright / 100;
        int pb = b * bright / 100;
        g.m_280509_(rx, top + 24, rx + 66, top + 50, 0xFF000000 | (pr << 16) | (pg << 8) | pb);
        g.m_280056_(f_96547_, "§7#", rx + 70 - 2, top + 31, 0xFFFFFF, false);

        // target summary
        String target = selected.isEmpty() ? "§7Applies to §fall " + entries.size() + " §7lights"
                : "§7Applies to §f" + selected.size() + " §7selected";
        // Drawn right of the preview, between the hex row and the Red slider at top + 58.
        g.m_280056_(f_96547_, E68Gui.trim(f_96547_, target, rw - 70), rx + 70, top + 48, 0xFFFFFF, false);

        // palette
        int[] pal = data.m_128465_("palette");
        int py = paletteY();
        g.m_280056_(f_96547_, "§7Saved colours §8(click: load · shift-click: delete)", rx, py - 11,
                0xFFFFFF, false);
        // All 16 frames are drawn, but only the first pal.length get a colour, while the click
        // handler tests every palette entry.
        for (int i = 0; i < 16; i++) {
            int sx = rx + (i % 8) * 18, sy = py + (i / 8) * 18;
            g.m_280509_(sx, sy, sx + 16, sy + 16, 0xFF0B0E11);
            if (i < pal.length) g.m_280509_(sx + 1, sy + 1, sx + 15, sy + 15, 0xFF000000 | pal[i]);
        }

        super.m_88315_(g, mx, my, partial);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
