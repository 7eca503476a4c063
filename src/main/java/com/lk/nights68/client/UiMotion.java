package com.lk.nights68.client;

import com.lk.nights68.NightClientConfig;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.WeakHashMap;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;

/** Open animations for the pause menu and Prototype Pain screens (a slide plus
 *  a scanning beam), and hover outlines for vanilla buttons. The whole feature
 *  switches off with one config option. */
public final class UiMotion {
    private UiMotion() {}

    private static final WeakHashMap<AbstractWidget, float[]> STATE = new WeakHashMap<>();
    private static final WeakHashMap<AbstractWidget, long[]> TIMES = new WeakHashMap<>();

    public static void init() {
        MinecraftForge.EVENT_BUS.addListener(UiMotion::opening);
        // LOWEST priority: the pose push runs after the other Pre listeners and the pop runs after
        // the other Post listeners, so both wrap what those listeners draw.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, UiMotion::pre);
        MinecraftForge.EVENT_BUS.addListener(UiMotion::background);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, UiMotion::post);
    }

    private static boolean on() {
        // If reading the option throws, the animations stay on.
        try { return NightClientConfig.UI_ANIMATIONS.get(); } catch (Exception e) { return true; }
    }

    private static boolean animates(Screen s) {
        return s instanceof PauseScreen || pain(s);
    }

    // ---------------- buttons: grow on hover ----------------

    public static final float GROW = 0.06f;

    static final int OUTLINE = 0x8FD3FF;

    public static boolean grows(AbstractWidget w) {
        // Only classes in the net.minecraft. package count, so a mod's own subclass of
        // AbstractButton is left alone.
        return w instanceof AbstractButton
            && w.getClass().getName().startsWith("net.minecraft.") // never touch mods' own buttons
            && on();
    }

    /** Draws a 1px outline around the widget's box in the accent colour, with
     *  alpha p (clamped to 1). */
    public static void outline(net.minecraft.client.gui.GuiGraphics g, AbstractWidget w, float p) {
        // The sides run from y+1 to y+h-1, so each corner is covered once and a translucent colour
        // isn't doubled there.
        int x = w.m_252754_(), y = w.m_252907_(), wd = w.m_5711_(), h = w.m_93694_();
        int c = argb(Math.min(1f, p), OUTLINE);
        g.m_280509_(x, y, x + wd, y + 1, c);
        g.m_280509_(x, y + h - 1, x + wd, y + h, c);
        g.m_280509_(x, y + 1, x + 1, y + h - 1, c);
        g.m_280509_(x + wd - 1, y + 1, x + wd, y + h - 1, c);
    }

    // ---------------- screens: fade + slide ----------------

    static final float FADE_MS       = 500f;

    /** Length of the beam/slide animation. */
    static final float PAIN_OPEN_MS  = FADE_MS * 2.6f;

    /** Slide distance in px. */
    static final float SLIDE = 18f;

    private static Screen opened;
    private static long openedAt;
    private static boolean pushed, scissored;
    private static boolean painAnim; // this frame runs the drop (not the plain fade)

    /**
     * Only the most recently opened screen animates, and opening it again restarts the clock.
     */
    private static void opening(ScreenEvent.Opening e) {
        opened = e.getNewScreen();
        openedAt = System.currentTimeMillis();
    }

    private static float progress(Screen s) {
        // A screen that wasn't the last one opened, or one drawn with the option off, shows at
        // once (t = 1).
        if (s != opened || !on() || !animates(s)) return 1f; // per open, per screen
        float length = monitor(s) ? PAIN_OPEN_MS : FADE_MS;
        // The length is 1300 ms for the slide (500 × 2.6) and 500 ms for the fade. For example,
        // 650 ms after opening the slide is at t = 0.5.
        return Math.min(1f, (System.currentTimeMillis() - openedAt) / length);
    }

    private static boolean pain(Screen s) {
        return s != null && s.getClass().getName().startsWith("net.adinvas.prototype_pain.");
    }

    /** Screens that get the slide and beam instead of the plain fade. */
    private static boolean monitor(Screen s) {
        return pain(s) || s instanceof PauseScreen;
    }

    private static void pre(ScreenEvent.Render.Pre e) {
        // Cleared every frame, so Post never pops a pose that this frame didn't push.
        pushed = false;
        Screen s = e.getScreen();
        float t = progress(s);
        if (t >= 1f) return;
        var g = e.getGuiGraphics();
        g.m_280168_().m_85836_();
        pushed = true;
        painAnim = monitor(s);
        if (painAnim) {
            // Cubic ease-out. At t = 0.5, k = 0.875 and the screen sits 18 × 0.125 = 2.25 px above
            // its place.
            float k = 1f - (1f - t) * (1f - t) * (1f - t);   // ease for the fall
            g.m_280168_().m_252880_(0f, -SLIDE * (1f - k), 0f);
            // Draw only the part of the screen the beam has reached.
            g.m_280588_(0, 0, s.f_96543_, Math.max(0, beamY(s, t)));
            // Post removes the scissor only when this flag is set.
            scissored = true;
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            // Alpha never drops below 0.02. At t = 0.5 it is 1 − 0.25 = 0.75.
            RenderSystem.setShaderColor(1f, 1f, 1f, Math.max(0.02f, 1f - (1f - t) * (1f - t)));
        } else {
            // Plain fade in.
            float fade = 1f - (1f - t) * (1f - t);       // ease-out
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.setShaderColor(1f, 1f, 1f, Math.max(0.02f, fade));
        }
    }

    /** Re-enables blending after the background is drawn while an animation
     *  is running, so the rest of the screen is still drawn faded. */
    private static void background(ScreenEvent.BackgroundRendered e) {
        if (!pushed) return;
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
    }

    private static void post(ScreenEvent.Render.Post e) {
        var g = e.getGuiGraphics();
        if (pushed) {
            // Flush, drop the scissor, restore the shader colour and undo the
            // slide, then draw the beam on top.
            g.m_280262_();
            if (scissored) g.m_280618_();
            // Reset whether or not a scissor was set, ready for the next frame.
            scissored = false;
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
            g.m_280168_().m_85849_();
            pushed = false;
            // Drawn after the pose is popped, so the beam and wash don't slide with the screen.
            if (painAnim) monitor(e.getScreen(), g, progress(e.getScreen()));
        }
    }

    /** A bar sweeping down the screen over a dark wash. Purely decorative. */
    private static void monitor(Screen s, net.minecraft.client.gui.GuiGraphics g, float t) {
        int w = s.f_96543_, h = s.f_96544_;
        int y = beamY(s, t);

        // The dark wash covers what the beam hasn't reached yet.
        float wash = 1f - t * 0.5f;
        // The wash goes from 0.85 alpha at t = 0 to 0.425 at t = 1 and only covers the rows below
        // the beam.
        if (y < h) g.m_280509_(0, Math.max(0, y), w, h, argb(Math.min(1f, wash * 0.85f), 0x0A1016));

        // The bar: a tail that fades up and a bright leading line, in the accent.
        float a = 1f - t * 0.6f;
        // A 14 px tail above the line, going from transparent at the top to 0.16 × a at the beam.
        g.m_280024_(0, y - 14, w, y, argb(0f, OUTLINE), argb(0.16f * a, OUTLINE));
        g.m_280509_(0, y, w, y + 1, argb(0.75f * a, OUTLINE));
        g.m_280262_();
    }

    /** Where the beam is, with ease-in-out. */
    private static int beamY(Screen s, float t) {
        // Quadratic ease-in-out. At t = 0.5, k = 0.5.
        float k = t < 0.5f ? 2f * t * t : 1f - (float) Math.pow(-2f * t + 2f, 2) / 2f;
        // Runs from 6 px above the top (t = 0) to 6 px below the bottom (t = 1). On a 240 px
        // screen, t = 0.5 gives −6 + 252 × 0.5 = 120.
        return Math.round(-6f + (s.f_96544_ + 12) * k);
    }

    private static int argb(float a, int rgb) {
        // Alpha is clamped to 0..255, so 0.5 gives 128. Only the low 24 bits of rgb are kept.
        return (Math.max(0, Math.min(255, Math.round(a * 255)))) << 24 | (rgb & 0xFFFFFF);
    }
}
