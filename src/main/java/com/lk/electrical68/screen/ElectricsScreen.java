/*
 * Client settings panel that reads sound volume, wire render distance, the infinite-distance flag
 * and lamp glow from E68ClientConfig and writes each change back as soon as its widget reports it.
 * Widgets sit in a fixed 250 px square, and render draws section labels at hard-coded offsets that
 * line up with those widget positions. Ticking the infinite checkbox saves the flag and rebuilds
 * the screen, which re-reads the config and disables the distance slider. Closing returns to the
 * screen passed in, such as the guide, which opens this panel with itself as parent.
 */
package com.lk.electrical68.screen;

import com.lk.electrical68.client.E68ClientConfig;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/** The "Electrics" settings panel: client-side audio + performance toggles. Opened from the guide.
 *  Server-side rules live in the server config file. */
public class ElectricsScreen extends Screen {

    /**
     * Screen to return to on close; may be null.
     */
    @Nullable
    private final Screen parent;
    private int left, top;
    private static final int SIZE = 250;

    public ElectricsScreen(@Nullable Screen parent) {
        super(Component.m_237113_("Electrics"));
        this.parent = parent;
    }

    /** Slider knob position <-> distance, on a squared scale. */
    private static int distFromValue(double v) { return (int) Math.round(v * v * 10000.0); }
    /**
     * Distance is the squared knob position times 10000: a knob at 0.5 gives 2500 blocks and 2500
     * maps back to 0.5, so the low end of the track moves in finer steps. Distances are clamped to
     * 0..10000 before the square root.
     */
    private static double valueFromDist(int d) { return Math.sqrt(Math.max(0, Math.min(10000, d)) / 10000.0); }

    private static Component volumeLabel(int p) { return Component.m_237113_("Electrical sounds: " + (p == 0 ? "OFF" : p + "%")); }
    private static Component distLabel(int d, boolean inf) {
        return Component.m_237113_("Wire render distance: " + (inf ? "Infinite" : d == 0 ? "OFF" : d + " blocks"));
    }

    @Override
    protected void m_7856_() {
        left = (f_96543_ - SIZE) / 2;
        top = (f_96544_ - SIZE) / 2;
        int x = left + 15, w = 220, y = top + 34;

        // Volume slider (0-100%).
        int vol = Math.round(E68ClientConfig.volume() * 100f);
        // The knob starts at the stored percent over 100, e.g. a stored volume of 0.75 rounds to
        // 75 and places the knob at 0.75. One override only relabels as the knob moves; the other
        // saves the rounded percent.
        m_142416_(new AbstractSliderButton(x, y, w, 20, volumeLabel(vol), vol / 100.0) {
            @Override protected void m_5695_() { m_93666_(volumeLabel((int) Math.round(f_93577_ * 100.0))); }
            @Override protected void m_5697_() { E68ClientConfig.setVolume((int) Math.round(f_93577_ * 100.0)); }
        });
        y += 40;

        // Wire render distance slider + infinite toggle.
        boolean inf = E68ClientConfig.WIRE_INFINITE.get();
        int dist = E68ClientConfig.WIRE_DISTANCE.get();
        AbstractSliderButton distSlider = new AbstractSliderButton(x, y, w, 20, distLabel(dist, inf), valueFromDist(dist)) {
            @Override protected void m_5695_() {
                // The label re-reads the infinite flag from config instead of using the captured
                // inf, so it reflects the current setting.
                m_93666_(distLabel(distFromValue(f_93577_), E68ClientConfig.WIRE_INFINITE.get()));
            }
            @Override protected void m_5697_() {
                E68ClientConfig.set(E68ClientConfig.WIRE_DISTANCE, distFromValue(f_93577_));
            }
        };
        // While infinite is on the slider is inactive; it only becomes active again because the
        // checkbox rebuilds the screen.
        distSlider.f_93623_ = !inf;
        distSlider.m_257544_(Tooltip.m_257550_(Component.m_237113_(
                "How far away you can see wires. Lower it for possibly better performance.")));
        m_142416_(distSlider);
        y += 24;
        Checkbox infinite = new Checkbox(x, y, w, 20, Component.m_237113_("Infinite wire render distance"), inf) {
            @Override public void m_5691_() {
                // The parent handler runs first so the checked state read next is the new one; the
                // rebuild afterwards re-creates the slider with its new enabled state and label.
                super.m_5691_();
                E68ClientConfig.set(E68ClientConfig.WIRE_INFINITE, m_93840_());
                ElectricsScreen.this.m_232761_();
            }
        };
        infinite.m_257544_(Tooltip.m_257550_(Component.m_237113_(
                "Draws every wire however far away. Leave it off for possibly better performance.")));
        m_142416_(infinite);
        // Widgets sit at top+34, top+74 and top+98; this 52 px step puts the glow box at top+150,
        // leaving room for the hint at top+122 and the Lights label at top+140.
        y += 52;

        // Coloured lamp glow.
        Checkbox glow = new Checkbox(x, y, w, 20, Component.m_237113_("Coloured light glow"), E68ClientConfig.glow()) {
            @Override public void m_5691_() {
                super.m_5691_();
                E68ClientConfig.set(E68ClientConfig.LIGHT_GLOW, m_93840_());
            }
        };
        glow.m_257544_(Tooltip.m_257550_(Component.m_237113_(
                "The soft coloured glow around lamps. Turn it off for possibly better performance.")));
        m_142416_(glow);

        // Done sits 30 px above the bottom edge, below the two config-path lines drawn at SIZE -
        // 58 and SIZE - 48.
        m_142416_(Button.m_253074_(Component.m_237113_("Done"), b -> m_7379_())
                .m_252987_(left + SIZE / 2 - 50, top + SIZE - 30, 100, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        m_280273_(g);
        E68Gui.panel(g, left, top, SIZE, SIZE);
        // Same colours as E68Gui HEADER and AMBER, but the strip is 18 px tall, two more than
        // E68Gui.header draws.
        g.m_280509_(left, top, left + SIZE, top + 18, 0xFF2B323C);
        g.m_280509_(left, top + 18, left + SIZE, top + 19, 0xFFE8B04A);
        g.m_280137_(f_96547_, "§6§lElectrics §r§7· 68 Electrical", left + SIZE / 2, top + 5, 0xFFFFFF);
        // Label y values are fixed: Sound at top+24 sits 10 px above the volume slider and Wires
        // at top+64 above the distance slider at top+74, so moving a widget means moving its label
        // too.
        g.m_280056_(f_96547_, "§7Sound", left + 15, top + 24, 0xFFFFFF, false);
        g.m_280056_(f_96547_, "§7Wires", left + 15, top + 64, 0xFFFFFF, false);
        g.m_280056_(f_96547_, "§8Lower for possibly better performance", left + 15, top + 122, 0xFFFFFF, false);
        g.m_280056_(f_96547_, "§7Lights", left + 15, top + 140, 0xFFFFFF, false);
        g.m_280056_(f_96547_, "§8Turn off for possibly better performance", left + 15, top + 174, 0xFFFFFF, false);
        g.m_280056_(f_96547_, "§8Server rules (costs, outputs, timers) are in", left + 15, top + SIZE - 58, 0xFFFFFF, false);
        g.m_280056_(f_96547_, "§8saves/<world>/serverconfig/electrical68-server.toml", left + 15, top + SIZE - 48, 0xFFFFFF, false);
        super.m_88315_(g, mx, my, partial);
    }

    @Override
    public void m_7379_() {
        // Returns to the parent given at construction; a null parent is passed on as null.
        if (f_96541_ != null) f_96541_.m_91152_(parent);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
