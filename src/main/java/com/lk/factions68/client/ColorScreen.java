/*
 * Lets the player edit one colour, held as r, g and b, through three sliders, a hex box and a row
 * of swatches that keep each other in step. Done passes the packed colour to the callback and
 * returns to the parent screen; Cancel or closing returns without calling it. The swatch positions
 * are worked out from the same offsets in both the click and draw code.
 */
package com.lk.factions68.client;

import java.util.function.IntConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** A small colour picker: red/green/blue sliders, a hex field and quick swatches. Calls
 * {@link #done} with the 0xRRGGBB result and returns to the parent screen. */
public class ColorScreen extends Screen {
    /**
     * Sixteen swatches in one row with 12-pixel spacing; the click test and the drawing both
     * depend on this layout.
     */
    private static final int[] QUICK = {
            0xFFFFFF, 0xAAAAAA, 0x555555, 0x1A1A1A,
            0xE03030, 0xF08020, 0xF0D040, 0x60C040,
            0x30A0A0, 0x3070E0, 0x7040C0, 0xD050A0,
            0x8B5A2B, 0x2E5E2E, 0x1E3A6E, 0x6E1E1E
    };

    private final Screen parent;
    private final IntConsumer done;
    /**
     * Each channel is 0..255, and these three fields are the single source of the result.
     */
    private int r, g, b;
    private EditBox hex;
    private Slider sr, sg, sb;

    public ColorScreen(Screen parent, int start, IntConsumer done) {
        super(Component.m_237113_("Pick a colour"));
        this.parent = parent;
        this.done = done;
        // Anything above the low 24 bits of start, such as alpha, is dropped.
        this.r = (start >> 16) & 0xFF;
        this.g = (start >> 8) & 0xFF;
        this.b = start & 0xFF;
    }

    private int rgb() { return (r << 16) | (g << 8) | b; }

    private final class Slider extends AbstractSliderButton {
        private final int ch;

        /**
         * ch 0, 1 or 2 picks red, green or blue; the slider keeps its value in 0..1, so the
         * channel is divided by 255.
         */
        Slider(int x, int y, int ch, int v) {
            super(x, y, 200, 20, Component.m_237119_(), v / 255.0);
            this.ch = ch;
            m_5695_();
        }

        /**
         * Rounds back to 0..255, e.g. a stored 128/255 gives 128.
         */
        int v() { return (int) Math.round(f_93577_ * 255.0); }

        /**
         * Moves the slider and updates its label only, without writing r, g or b, so syncing from
         * the hex box or swatches doesn't loop.
         */
        void set(int v) { this.f_93577_ = v / 255.0; m_5695_(); }

        @Override
        protected void m_5695_() {
            m_93666_(Component.m_237113_((ch == 0 ? "Red " : ch == 1 ? "Green " : "Blue ") + v()));
        }

        @Override
        protected void m_5697_() {
            if (ch == 0) r = v();
            else if (ch == 1) g = v();
            else b = v();
            // The null check is needed because the sliders are created in init before the hex box
            // exists.
            if (ColorScreen.this.hex != null) hex.m_94144_(String.format("%06X", rgb()));
        }
    }

    @Override
    protected void m_7856_() {
        // Controls sit in a 200-pixel column centred on the screen.
        int x = f_96543_ / 2 - 100;
        int y = f_96544_ / 2 - 70;

        this.sr = m_142416_(new Slider(x, y, 0, r));
        this.sg = m_142416_(new Slider(x, y + 24, 1, g));
        this.sb = m_142416_(new Slider(x, y + 48, 2, b));

        this.hex = m_142416_(new EditBox(f_96547_, x + 40, y + 74, 70, 18, Component.m_237113_("Hex")));
        // Seven characters leaves room for "#" plus six hex digits.
        hex.m_94199_(7);
        hex.m_94144_(String.format("%06X", rgb()));
        hex.m_94151_(s -> {
            try {
                int v = Integer.parseInt(s.replace("#", "").trim(), 16);
                // Only a full six-digit value is applied, so partial input such as "FF" while
                // typing changes nothing, and text that isn't hex is ignored.
                if (s.replace("#", "").trim().length() == 6) {
                    r = (v >> 16) & 0xFF; g = (v >> 8) & 0xFF; b = v & 0xFF;
                    sr.set(r); sg.set(g); sb.set(b);
                }
            } catch (NumberFormatException ignored) {}
        });

        m_142416_(Button.m_253074_(Component.m_237113_("Done"),
                btn -> {
                    done.accept(rgb());
                    f_96541_.m_91152_(parent);
                }).m_252987_(x, y + 124, 98, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Cancel"),
                btn -> f_96541_.m_91152_(parent)).m_252987_(x + 102, y + 124, 98, 20).m_253136_());
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        int x = f_96543_ / 2 - 100;
        int y = f_96544_ / 2 - 70 + 98;
        // The swatch boxes are 10x10 at x + i*12 + 4 on the row 98 below the top, matching the
        // drawing, e.g. swatch 3 covers x+40 to x+49.
        for (int i = 0; i < QUICK.length; i++) {
            int qx = x + i * 12 + 4;
            int qy = y;
            if (mx >= qx && mx < qx + 10 && my >= qy && my < qy + 10) {
                r = (QUICK[i] >> 16) & 0xFF; g = (QUICK[i] >> 8) & 0xFF; b = QUICK[i] & 0xFF;
                sr.set(r); sg.set(g); sb.set(b); hex.m_94144_(String.format("%06X", rgb()));
                return true;
            }
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mx, int my, float pt) {
        m_280273_(gfx);
        int x = f_96543_ / 2 - 100;
        int y = f_96544_ / 2 - 70;
        gfx.m_280653_(f_96547_, f_96539_, f_96543_ / 2, y - 18, 0xFFFFFF);

        // preview
        gfx.m_280488_(f_96547_, "Hex #", x, y + 79, 0xCCCCCC);
        // A black box one pixel larger frames the preview, which is drawn opaque whatever the
        // colour.
        gfx.m_280509_(x + 120, y + 74, x + 200, y + 92, 0xFF000000);
        gfx.m_280509_(x + 121, y + 75, x + 199, y + 91, 0xFF000000 | rgb());

        // quick swatches
        for (int i = 0; i < QUICK.length; i++) {
            int qx = x + i * 12 + 4;
            int qy = y + 98;
            // Each swatch gets a one-pixel black frame under its opaque fill.
            gfx.m_280509_(qx - 1, qy - 1, qx + 11, qy + 11, 0xFF000000);
            gfx.m_280509_(qx, qy, qx + 10, qy + 10, 0xFF000000 | QUICK[i]);
        }
        super.m_88315_(gfx, mx, my, pt);
    }

    @Override
    public void m_7379_() { f_96541_.m_91152_(parent); }
}
