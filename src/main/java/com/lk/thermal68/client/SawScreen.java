package com.lk.thermal68.client;

import com.lk.thermal68.medical.LodgedBullets;
import com.lk.thermal68.medical.PainData;
import com.lk.thermal68.net.SawPacket;
import com.lk.thermal68.net.ThermalNetwork;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;

/**
 * Client minigame for amputation. Hold the left button and drag sideways across the cut line;
 * each direction reversal after a long enough pull counts as a stroke and deepens the cut.
 * Pulling too fast or drifting too far up or down slips (blood, red flash, server notified).
 * When the cut reaches full depth the limb is severed and the screen closes shortly after.
 * The saw follows the mouse and jitters with pain; passing out closes the screen. Esc cancels.
 */
public class SawScreen extends Screen {
    private static final ResourceLocation SAW =
            new ResourceLocation("thermal68", "textures/gui/saw.png");
    private static final int DEPTH = 60;

    private final Screen parent;
    private final int target;
    private final String limb;
    private final Random rng = new Random();

    private double depth;
    private double mx, my;
    private double lastMx, strokeStartY; // previous x; y where the current feed began
    private double travel;               // how far this feed has gone in the current direction
    private int dir;                     // current feed direction: -1 left, +1 right, 0 none
    private int strokes, slips, flash;
    private int doneTicks = -1;
    private boolean down;

    private final List<float[]> drops = new ArrayList<>(); // {x,y,vx,vy,ttl}
    private float pool;
    private int sever;


    private static final int OUTLINE = 0xFF1E120C;
    private static final int SKIN = 0xFFC98D6C;
    private static final int LIGHT = 0xFFDDA585;
    private static final int SHADE = 0xFFA86F55;
    private static final int BLOOD = 0xFF8A0A0A;
    private static final int DARK = 0xFF3A0508;

    public SawScreen(Screen parent, int target, String limb) {
        super(Component.m_237113_("Amputation"));
        this.parent = parent;
        this.target = target;
        this.limb = limb;
    }

    public static void open(SawPacket p) {
        // Only kind 1 opens this screen; other kinds are ignored.
        if (p.kind != 1) return; // only the amputate minigame (SAW)
        Minecraft mc = Minecraft.m_91087_();
        mc.m_91152_(new SawScreen(mc.f_91080_, p.target, p.limb));
    }

    private int cx() { return f_96543_ / 2; }
    private int top() { return f_96544_ / 2 - limbH() / 2 - 24; }

    private void bgMode(boolean on) {
        if (parent == null) return;
        // Parents without a public boolean BGmode field, or where setting it throws, are left as
        // they are.
        try { parent.getClass().getField("BGmode").setBoolean(parent, on); } catch (Throwable ignored) {}
    }
    @Override protected void m_7856_() { super.m_7856_(); bgMode(true); }
    @Override public boolean m_7043_() { return false; }

    /** Depth added per counted stroke. */
    private double rate() { return 2.2; }
    private float shake() {
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91074_ == null ? 0f : PainData.get(mc.f_91074_, "getTotalPain", 0f) / 100f;
    }
    private void slip() {
        // A slip also resets the feed, so the next stroke starts from zero travel at the current
        // height.
        slips++; flash = 10; travel = 0; dir = 0; strokeStartY = my;
        Minecraft.m_91087_().m_91106_().m_120367_(
                SimpleSoundInstance.m_119755_(SoundEvents.f_12388_, 0.9f, 0.7f));
        bleed(14); // slip spatter
        // The last flag marks a slip; a good stroke sends the same kind-2 packet with false.
        ThermalNetwork.CHANNEL.sendToServer(new SawPacket(2, target, limb, true));
    }
    private void stroke() {
        strokes++;
        // Clamped at DEPTH; at 2.2 per stroke, 27 strokes reach 59.4 and the 28th severs.
        depth = Math.min(DEPTH, depth + rate());
        Minecraft.m_91087_().m_91106_().m_120367_(
                SimpleSoundInstance.m_119755_(SoundEvents.f_12470_, 0.85f + rng.nextFloat() * 0.2f, 0.7f));
        bleed(5); // a little blood per good stroke
        ThermalNetwork.CHANNEL.sendToServer(new SawPacket(2, target, limb, false));
        // The doneTicks guard makes the sever packet, sound and burst happen only once; 30 ticks
        // later the tick handler closes the screen.
        if (depth >= DEPTH && doneTicks < 0) {
            doneTicks = 30;
            ThermalNetwork.CHANNEL.sendToServer(new SawPacket(3, target, limb, false));
            Minecraft.m_91087_().m_91106_().m_120367_(
                    SimpleSoundInstance.m_119755_(SoundEvents.f_12388_, 0.6f, 1.0f));
            bleed(30); // sever burst
        }
    }

    /** small = hand or foot; leg = leg or foot */
    private boolean small() { return limb.endsWith("HAND") || limb.endsWith("FOOT"); }
    private boolean leg() { return limb.endsWith("LEG") || limb.endsWith("FOOT"); }
    private int limbH() { return small() ? 34 : (leg() ? 52 : 42); }
    private int halfW() { return small() ? 80 : 125; }
    /**
     * Cut line sits depth/DEPTH of the way down the limb; e.g. depth 30 on a 42 px arm puts it 21
     * px below top().
     */
    private int cutY() { return top() + (int) Math.round(depth / DEPTH * limbH()); }
    private int floorY() { return top() + limbH() + 36; }

    private void bleed(int n) {
        for (int i = 0; i < n; i++)
            drops.add(new float[]{cx() + rng.nextFloat() * 8 - 4, cutY(),
                    rng.nextFloat() * 3 - 1.5f, -rng.nextFloat() * 2.5f, 80});
    }

    @Override
    public void m_86600_() { // keep the parent screen ticking behind us
        // The parent is ticked first so it keeps running behind this screen.
        if (parent != null) parent.m_86600_();
        if (flash > 0) flash--;
        // blood physics
        int floor = floorY();
        Iterator<float[]> it = drops.iterator();
        while (it.hasNext()) {
            float[] d = it.next();
            d[0] += d[2]; d[1] += d[3]; d[3] += 0.25f;
            // Drops landing on the floor add 0.5 to the pool; others expire after 80 ticks.
            if (d[1] >= floor) { pool += 0.5f; it.remove(); continue; } // fell into the pool
            if (--d[4] <= 0) it.remove();
        }
        // steady drip below the limb, heavier as the cut deepens and once severed
        float f = (float) (depth / DEPTH);
        // Drip chance per tick rises from 0.15 toward 0.75 at full depth, and is 0.9 once severed.
        if (depth > 0 && rng.nextFloat() < (doneTicks >= 0 ? 0.9f : (0.15f + 0.6f * f)))
            drops.add(new float[]{cx() + rng.nextFloat() * 10 - 5, top() + limbH(),
                    rng.nextFloat() * 0.6f - 0.3f, 0.5f, 80});
        if (doneTicks >= 0) sever++;
        // Closes on the tick doneTicks hits 0; it then stays 0, so sever keeps counting without
        // closing again.
        if (doneTicks > 0 && --doneTicks == 0) m_7379_();
        Minecraft mc = Minecraft.m_91087_();
        // Consciousness at or below 10 closes the screen.
        if (mc.f_91074_ != null && PainData.get(mc.f_91074_, "getContiousness", 100f) <= 10f) m_7379_();
        super.m_86600_();
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Each press starts a fresh feed, so strokes never span a release.
        if (button == 0) { down = true; lastMx = mouseX; strokeStartY = mouseY; travel = 0; dir = 0; }
        return super.m_6375_(mouseX, mouseY, button);
    }
    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (button == 0) down = false;
        return super.m_6348_(mouseX, mouseY, button);
    }
    @Override
    public void m_94757_(double mouseX, double mouseY) {
        mx = mouseX; my = mouseY;
        // Mouse input is ignored once severed.
        if (down && doneTicks < 0) {
            double dx = mouseX - lastMx;
            // lastMx updates before the early returns, so the next dx is measured from here rather
            // than across an ignored segment.
            lastMx = mouseX;
            if (Math.abs(mouseX - cx()) > 46.0) return; // flying past the limb does nothing
            // too fast -> the pull skips off the cut
            if (Math.abs(dx) > 34.0f + 8.0f * (1f - shake())) { slip(); return; }
            // drifting too far up or down from where the feed began slips
            if (Math.abs(mouseY - strokeStartY) > 22) { slip(); return; }
            // A ±0.5 px dead zone keeps tiny jitters from counting as a reversal.
            int d = dx > 0.5 ? 1 : dx < -0.5 ? -1 : 0;
            if (d != 0 && dir != 0 && d != dir) {
                // direction flipped while sawing: that's a stroke if it went far enough
                if (travel >= 26) stroke();
                // Averaging moves the allowed vertical band toward the hand; e.g. a start of 100
                // and a current y of 110 give 105.
                travel = 0; strokeStartY = (strokeStartY + mouseY) / 2; // re-center the new feed
            }
            if (d != 0) dir = d;
            travel += Math.abs(dx);
        }
        super.m_94757_(mouseX, mouseY);
    }

    @Override
    public void m_7379_() {
        bgMode(false);
        Minecraft.m_91087_().m_91152_(parent);
    }

    private static void box(GuiGraphics g, int x0, int y0, int x1, int y1, boolean openLeft, boolean openRight) {
        g.m_280509_(x0, y0, x1, y1, OUTLINE);
        int l = openLeft ? x0 : x0 + 2, r = openRight ? x1 : x1 - 2;
        g.m_280509_(l, y0 + 2, r, y1 - 2, SKIN);
        g.m_280509_(l, y0 + 2, r, y0 + 5, LIGHT);
        g.m_280509_(l, y1 - 6, r, y1 - 2, SHADE);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float pt) {
        if (parent != null) parent.m_88315_(g, mouseX, mouseY, pt);
        super.m_88315_(g, mouseX, mouseY, pt);
        g.m_280509_(0, 0, f_96543_, f_96544_, 0xCC000000);
        // Alpha is flash*10, so a slip starts at 100 and fades to nothing over 10 ticks.
        if (flash > 0) g.m_280509_(0, 0, f_96543_, f_96544_, (flash * 10 << 24) | 0xA00000);

        int cx = cx(), top = top(), h = limbH(), bottom = top + h;
        int left = cx - halfW(), right = cx + halfW();
        int floor = floorY();

        // growing blood pool (ellipse widening with total dripped)
        if (pool > 0) {
            // Width is capped at the limb span plus 60; e.g. a pool of 50 gives 12+130 = 142 px.
            int pw = (int) Math.min(halfW() * 2 + 60, 12 + pool * 2.6f);
            int ph = (int) Math.min(16, 3 + pool * 0.12f);
            for (int i = 0; i < ph; i++) {
                // Each row's half-width follows sqrt(1−t²), so the rows stack into an ellipse.
                float k = (float) Math.sqrt(1 - Math.pow((i - ph / 2f + 0.5f) / (ph / 2f), 2));
                int half = (int) (pw / 2f * k);
                g.m_280509_(cx - half, floor - ph / 2 + i, cx + half, floor - ph / 2 + i + 1,
                        i < ph / 3 ? 0xFFA01818 : 0xFF6E0606);
            }
        }

        if (doneTicks < 0) {
            box(g, left, top, right, bottom, false, false);
            if (!leg()) box(g, right - 30, top + 4, right, bottom - 4, false, false); // hand
            else if (!small()) box(g, right - 34, bottom - 6, right + 4, bottom + 10, false, false);
        } else {
            // severed part slides off and drops (quadratic fall)
            float k = Math.min(1f, (sever + pt) / 14f);
            int ox = (int) (k * 34), oy = (int) (k * k * 22);
            box(g, left, top, cx - 1, bottom, false, true);
            box(g, cx + 1 + ox, top + oy, right + ox, bottom + oy, true, false);
            if (!leg()) box(g, right - 30 + ox, top + 4 + oy, right + ox, bottom - 4 + oy, false, false);
            else if (!small()) box(g, right - 34 + ox, bottom - 6 + oy, right + 4 + ox, bottom + 10 + oy, false, false);
            g.m_280509_(cx - 4, top + 2, cx - 1, bottom - 2, BLOOD);
            g.m_280509_(cx + 1 + ox, top + 2 + oy, cx + 4 + ox, bottom - 2 + oy, BLOOD);
        }

        if (doneTicks < 0) {
            int cy = cutY();
            // The dashed guide starts just below the cut once sawing has begun.
            for (int yy = (depth > 0 ? cy + 3 : top - 10); yy < bottom + 10; yy += 4)
                g.m_280509_(cx - 1, yy, cx + 1, yy + 2, 0x66FFFFFF);
            if (depth > 0) {
                // bloody kerf with a dark core down to the current depth
                g.m_280509_(cx - 4, top, cx + 4, cy + 2, BLOOD);
                g.m_280509_(cx - 2, top, cx + 2, cy, DARK);
                g.m_280509_(cx + 2, cy, cx + 5, bottom, BLOOD);
                g.m_280509_(cx - 5, top - 2, cx + 5, top, BLOOD);
            }
        }

        // falling blood drops
        for (float[] d : drops) g.m_280509_((int) d[0], (int) d[1], (int) d[0] + 2, (int) d[1] + 3, BLOOD);

        // the saw follows the mouse along the cut and jitters with pain
        if (doneTicks < 0) {
            float sh = shake();
            // Jitter scales with shake squared; at half pain the offset stays under 1 px and
            // truncates to 0.
            int jx = (int) ((rng.nextFloat() * 2 - 1) * 3 * sh * sh);
            int jy = (int) ((rng.nextFloat() * 2 - 1) * 2 * sh * sh);
            // The 96×24 saw is centred on the mouse x and sits 20 px above the cut line.
            g.m_280163_(SAW, (int) mx - 48 + jx, cutY() - 20 + jy, 0.0f, 0.0f, 96, 24, 96, 24);
        }

        int pct = (int) Math.round(depth * 100.0 / DEPTH);
        g.m_280137_(f_96547_, "Amputating: " + LodgedBullets.nice(limb), cx, 10, 0xFFFFFF);
        g.m_280137_(f_96547_, "Hold the mouse button and saw: long, steady strokes across the line", cx, 22, 0xFFE0C080);
        g.m_280137_(f_96547_, doneTicks >= 0 ? "Through" : pct + "%", cx, floor + 14, 0xFFFF8080);
        g.m_280653_(f_96547_, Component.m_237115_("prototype_pain.gui.minigame_exit"), cx, floor + 30, 0xFFFFFF);
        if (slips > 0) g.m_280137_(f_96547_, "Slips: " + slips, cx, floor + 42, 0xFFFF6060);
    }
}
