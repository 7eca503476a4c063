package com.lk.thermal68.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

/**
 * Scales and centres the body on Prototype Pain's health screen to fit the window, lets it be
 * dragged by any empty part of the background, and lets the mouse wheel zoom it.
 *
 * The widgets keep their own clicking (unX/unY correct where a click lands), and the body is
 * drawn by transforming the screen's graphics pose rather than moving the widgets.
 */
public final class LimbLayout {

    private LimbLayout() {}

    static final String HEALTH_SCREEN = "net.adinvas.prototype_pain.client.gui.HealthScreen";
    static final String LIMB = "net.adinvas.prototype_pain.client.gui.LimbWidget";

    /** Largest the body is allowed to grow on open, before the player zooms it themselves. */
    public static final float SCALE = 1.5f;

    /** Limits of the mouse-wheel zoom. */
    public static final float MIN_ZOOM = 0.5f;

    public static final float MAX_ZOOM = 3.0f;

    /** The base scale, the body's centre and the screen's centre. */
    public static float scale = 1, bx, by, cx, cy;

    /** The current drag offset from centre, and the zoom on top of the fit. */
    public static float panX, panY, zoom = 1;

    private static boolean on;

    /** Dragging bookkeeping: only treat the mouse-up as an end of drag if the mouse actually moved. */
    private static boolean dragging, moved;

    /** The body's size before scaling, used to keep it from being panned off screen. */
    private static float bodyW, bodyH;

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(LimbLayout::init);
        MinecraftForge.EVENT_BUS.addListener(LimbLayout::pressed);
        MinecraftForge.EVENT_BUS.addListener(LimbLayout::dragged);
        MinecraftForge.EVENT_BUS.addListener(LimbLayout::released);
        MinecraftForge.EVENT_BUS.addListener(LimbLayout::scrolled);
    }

    private static boolean health(Screen s) {
        return s != null && s.getClass().getName().equals(HEALTH_SCREEN);
    }

    /**
     * State is reset on every screen init, so a reopened or resized screen starts fitted, unpanned
     * and unzoomed. On any other screen `on` stays false, and unX/unY pass coordinates through
     * unchanged.
     */
    private static void init(ScreenEvent.Init.Post e) {
        scale = 1;
        on = false;
        panX = panY = 0;
        zoom = 1;
        moved = dragging = false;
        if (!health(e.getScreen())) return;

        // Bound the limb widgets, found by class name among the screen's children.
        int x0 = Integer.MAX_VALUE, y0 = Integer.MAX_VALUE, x1 = Integer.MIN_VALUE, y1 = Integer.MIN_VALUE;
        for (GuiEventListener l : e.getScreen().m_6702_()) {
            if (l instanceof AbstractWidget w
                    && w.getClass().getName().equals(LIMB)) {
                x0 = Math.min(x0, w.m_252754_());
                y0 = Math.min(y0, w.m_252907_());
                x1 = Math.max(x1, w.m_252754_() + w.m_5711_());
                y1 = Math.max(y1, w.m_252907_() + w.m_93694_());
            }
        }
        // No limb widgets were found, so the layout stays off.
        if (x0 == Integer.MAX_VALUE) return;

        int h = e.getScreen().f_96544_;
        // Floored at 1 so the fit below never divides by zero.
        bodyW = Math.max(1, x1 - x0);
        bodyH = Math.max(1, y1 - y0);

        // Only ever enlarge it, up to SCALE, leaving a margin above and below.
        scale = Math.max(1f, Math.min(SCALE, (h - 24f) / bodyH));
        bx = (x0 + x1) / 2f;
        by = (y0 + y1) / 2f;
        cx = e.getScreen().f_96543_ / 2f;
        cy = h / 2f;
        on = true;
    }

    private static float s() {
        return scale * zoom;
    }

    /** Maps a screen position back to where it lies in the unscaled layout. */
    public static double unX(double x) {
        // Inverse of apply(). With cx 200, panX 10, s 2 and bx 100, a click at x 250 maps to 100 +
        // 40 / 2 = 120.
        return on ? bx + (x - cx - panX) / s() : x;
    }

    public static double unY(double y) {
        return on ? by + (y - cy - panY) / s() : y;
    }

    /**
     * Transforms the pose so that drawing in the body's own layout coordinates lands scaled,
     * zoomed and panned to match.
     */
    public static void apply(GuiGraphics g) {
        if (!on) return;
        // Pose steps act on drawing in reverse order. The body centre moves to the origin, is
        // scaled, and then lands at the screen centre plus the pan.
        g.m_280168_().m_252880_(cx + panX, cy + panY, 0);
        g.m_280168_().m_85841_(s(), s(), 1);
        g.m_280168_().m_252880_(-bx, -by, 0);
    }

    private static void clamp(Screen s) {
        float hw = bodyW * s() / 2f, hh = bodyH * s() / 2f;
        // Panning stops when 30 px of the body are left inside each edge. With panX = maxX, the
        // left edge sits at width - 30.
        float maxX = s.f_96543_ / 2f + hw - 30, maxY = s.f_96544_ / 2f + hh - 30;
        panX = Math.max(-maxX, Math.min(maxX, panX));
        panY = Math.max(-maxY, Math.min(maxY, panY));
    }

    /** Whether the cursor is over any of the screen's children. */
    private static boolean overSomething(Screen s, double mx, double my) {
        for (GuiEventListener l : s.m_6702_())
            if (l.m_5953_(mx, my)) return true;
        return false;
    }

    private static void pressed(ScreenEvent.MouseButtonPressed.Pre e) {
        if (!on || !health(e.getScreen()) || e.getButton() != 0) return;
        // A click on empty background grabs the body; one that lands on a widget does the widget's thing.
        dragging = !overSomething(e.getScreen(), e.getMouseX(), e.getMouseY());
        moved = false;
    }

    private static void dragged(ScreenEvent.MouseDragged.Pre e) {
        if (!dragging || !health(e.getScreen())) return;
        panX += e.getDragX();
        panY += e.getDragY();
        moved = true;
        clamp(e.getScreen());
        e.setCanceled(true); // keep the drag from reaching the screen's widgets
    }

    private static void released(ScreenEvent.MouseButtonReleased.Pre e) {
        // The release is processed on any screen so that `dragging` is always cleared.
        if (!dragging) return;
        dragging = false;
        // Eat the release after a drag so it cannot also click a widget.
        if (moved && health(e.getScreen())) e.setCanceled(true);
        moved = false;
    }

    private static void scrolled(ScreenEvent.MouseScrolled.Pre e) {
        if (!on || !health(e.getScreen())) return;
        float old = zoom;
        // Each wheel notch multiplies the zoom by 1.12, and a negative delta divides by it.
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom * (float) Math.pow(1.12, e.getScrollDelta())));
        if (zoom != old) {
            // Keep the point under the cursor fixed while the body scales around it.
            float mx = (float) e.getMouseX() - cx, my = (float) e.getMouseY() - cy;
            float k = zoom / old;
            // Holds the point under the cursor still. With mx 100, panX 0 and k 2, the new panX is
            // -100, so the layout point that was at 100 stays at 100.
            panX = mx - k * (mx - panX);
            panY = my - k * (my - panY);
            clamp(e.getScreen());
        }
        // Own the scroll so it does not also reach the screen's other widgets.
        e.setCanceled(true);
    }
}
