/*
 * Runs a client-side extraction minigame for up to three lodged objects of one kind, drawn over
 * the screen it was opened from. The constructor fixes the object kind from the key and the mode
 * from the tool, and setup builds the hand cursor and places the objects along the skin line.
 * Clicks and releases act at the hand's position, while the per-tick update moves a held object
 * and checks its sideways drift and vertical speed. Each slip or extraction sends a kind 2
 * BulletPacket to the server. The screen switches back to its parent once every object is out, or
 * when consciousness drops to 10 or less.
 */
package com.lk.thermal68.client;

import com.lk.thermal68.medical.LodgedBullets;
import com.lk.thermal68.medical.PainData;
import com.lk.thermal68.net.BulletPacket;
import com.lk.thermal68.net.ThermalNetwork;
import com.mojang.blaze3d.systems.RenderSystem;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import net.adinvas.prototype_pain.client.gui.minigames.HandObject;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;

/**
 * The lodged bullet / arrow / shrapnel extraction minigame, with up to three objects.
 *   - HANDS: click an object to work it out bit by bit; each click may slip and push it deeper.
 *   - TOOL (forceps or tweezers): grab it, draw it straight up slowly, then drop it in the
 *     tray. Drifting sideways or pulling too fast makes it slip.*/
public class BulletScreen extends Screen {
    private static final ResourceLocation BULLET = new ResourceLocation("thermal68", "textures/gui/lodged_bullet.png");
    private static final ResourceLocation ARROW = new ResourceLocation("thermal68", "textures/gui/lodged_arrow.png");
    private static final ResourceLocation SHRAPNEL = new ResourceLocation("prototype_pain", "textures/gui/limbs/shrapnel.png");
    private static final ResourceLocation DECAL = new ResourceLocation("prototype_pain", "textures/gui/limbs/blood_decal.png");

    /**
     * May be null. It is checked before being ticked, drawn or having its flag set, but closing
     * switches to it either way.
     */
    private final Screen parent;
    private final int target;
    private final int tool;
    private final int count;
    private final String key;
    private final boolean hands;
    private final boolean arrow;
    private final boolean shard;

    private final List<Obj> objs = new ArrayList<>();

    /**
     * Null when makeHand fails. Then clicks, drags and the per-tick update never touch the
     * objects.
     */
    private HandObject hand;
    /**
     * The last mouse position, handed to the hand once per tick rather than on every move.
     */
    private double lastMx, lastMy;

    private int slips;
    /**
     * Counts down once per tick from 10 after a slip and drives the red overlay.
     */
    private int flash;
    /**
     * The number extracted so far, used for the "left" count in the title.
     */
    private int out;

    /**
     * Set by a tool click. Cleared by a slip, by an extraction and on mouse release.
     */
    private Obj held;

    public BulletScreen(Screen parent, int target, String key, int tool, int count) {
        super(Component.m_237113_("Lodged"));
        this.parent = parent;
        this.target = target;
        this.key = key;
        this.tool = tool;
        // Clamped to 1..3, so a count of 0 still shows one object and 5 shows three.
        this.count = Math.max(1, Math.min(3, count));
        // Tool 0 is bare fingers. Tool 1 gets the forceps text and wider tolerances, and tool 2
        // gets extra shake.
        this.hands = tool == 0;
        this.arrow = LodgedBullets.isArrow(key);
        this.shard = LodgedBullets.isShrapnel(key);
    }

    /** The same Y the flesh strip is drawn at */
    private int skinY() {
        // Example: a scaled height of 240 gives 240 / 6 + 158 = 198.
        return f_96544_ / 6 + 158;
    }

    /** Tray to drop extracted objects in, right of the centre above the skin line. */
    private Rect tray() {
        // With a width of 400 and a skin line at 198, the tray spans x 320..392 and y 88..122.
        return new Rect(f_96543_ / 2 + 120, skinY() - 110, 72, 34);
    }

    private record Rect(int x, int y, int w, int h) {
        /**
         * Edges count as inside.
         */
        boolean in(double px, double py) {return px >= x && px <= x + w && py >= y && py <= y + h;}
    }

    /** One lodged object: its sprite, hit box, depth limits and drag state. */
    private final class Obj {
        /**
         * Top-left of the sprite. y grows downward, so a larger y is deeper in the wound.
         */
        double x, y;
        /**
         * Offset from the sprite corner to the hand at grab time, so the object doesn't jump onto
         * the hand.
         */
        double offX=0, offY=0;
        /**
         * The x the object snaps back to after a slip or after being dropped back into the wound.
         */
        double anchorX;
        final int w,h;
        final int hitX, hitY, hitW, hitH;
        /**
         * The object stays stuck while y is greater than this.
         */
        final int freeY;
        /**
         * The deepest y a slip can push it to.
         */
        final int maxY;
        final ResourceLocation tex;
        boolean done, loose;
        final int decalX;

        Obj(int cx) {
        int skin = skinY();
            // A key that is both an arrow and shrapnel is treated as an arrow. An arrow starts
            // 24px below its free line, so fingers need 5 clicks of 5px to free it.
            if (arrow) {
            tex = ARROW; w = 32; h = 160;
            hitX = 9; hitY = 0; hitW = 14; hitH = 140;
            y = skin - 142; freeY = skin - 166; maxY = skin - 136;
        } else if (shard) {
            tex = SHRAPNEL; w = 32; h = 160;
            hitX = 7; hitY = 5; hitW = 19; hitH = 129;
                // Shrapnel has 145px to rise. 12 clicks of 12px leave it at skin - 157, still
                // stuck, and the 13th frees it.
                y = skin - 13; freeY = skin - 158; maxY = skin - 8;
            } else {
                tex = BULLET; w = 16; h = 32;
                hitX = 1; hitY = 0; hitW = 14; hitH = 30;
                // A bullet has 27px to rise, which takes 5 clicks of 6px.
                y = skin - 9;    freeY = skin - 36; maxY = skin - 4;
            }
            // Centres the sprite on cx: a bullet at cx 200 gets x 192.
            x = anchorX = cx - w / 2.0;
            decalX = cx - 16;                  // centres the 32px wound decal
        }

        boolean stuck() { return y > freeY; }
        boolean hit(double px, double py) {
            return px >= x + hitX && px <= x + hitX + hitW && py >= y + hitY && py <= y + hitY + hitH;
        }
        void render(GuiGraphics g) { g.m_280163_(tex, (int)x, (int)y, 0, 0, w, h, w, h); }
    }

    private HandObject makeHand() {
        try {
            Class<?> type = Class.forName("net.adinvas.prototype_pain.client.gui.minigames.HandObject$SpriteType");
            Object sprite = null;

            for (Object c : type.getEnumConstants())
                if (((Enum<?>)c).name().equals(hands ? "NORMAL" : "TWEEZERS")) sprite = c;
            Constructor<HandObject> ctor =
                    HandObject.class.getDeclaredConstructor(type, double.class, double.class, int.class, int.class);
                    ctor.setAccessible(true);
            // The hand starts at screen centre. Its height bound uses integer division, so a
            // height of 241 gives 241 / 3 * 2 = 160.
            return ctor.newInstance(sprite, (double)f_96543_ / 2, (double)f_96544_ / 2, f_96543_, f_96544_ / 3 * 2);

        } catch (Throwable ignored) {
            return null;
        }
    }

    /** Sets the parent minigame's BGmode flag, if it has one. */
    private void bgMode(boolean on) {
        if (parent == null) return;
        try {
            // Any lookup or set failure, such as no public field of that name or a non-boolean
            // one, is swallowed.
            parent.getClass().getField("BGmode").setBoolean(parent, on);
        } catch (Throwable ignored) {}
    }

    @Override protected void m_7856_() {
        super.m_7856_();
        hand = makeHand();
        bgMode(true);
        // Objects are created only on the first setup, so a later setup keeps progress while
        // renewing the hand and the BGmode flag.
        if (!objs.isEmpty()) return;
        int cx = f_96543_ / 2;

        // Positions alternate around the centre: i = 0 at cx, i = 1 at cx - 52, i = 2 at cx + 52.
        for (int i = 0; i < count; i++)
        objs.add(new Obj(i == 0 ? cx : (i % 2 == 1) ? cx - 52 * ((i + 1) / 2) : cx + 52 * (i / 2)));
    }

    @Override public boolean m_7043_() {return false;}

    /** How far sideways from its anchor a held object may be pulled before it slips, px. */
    private float sideTolerance() {
        // Forceps allow 18px and other tools 12px, with 3 less for arrows: forceps on an arrow
        // allow 15px, tweezers on an arrow 9px.
        return (tool == 1 ? 18f : 12f) - (arrow ? 3f : 0f);
    }

    /** Max vertical hand speed before it pops loose. */
    private float speedTolerance() {
        // Forceps allow 4.5 and other tools 3.0, scaled by 0.85 for arrows, giving 3.825 and 2.55.
        return (tool == 1 ? 4.5f : 3.0f) * (arrow ? 0.85f : 1f);
    }

    private void send(boolean ok, int slips) {
        // Each packet reports one outcome: an extraction with ok true and 0 slips, or a slip with
        // ok false and 1 slip.
        ThermalNetwork.CHANNEL.sendToServer(new BulletPacket(2, target, key, tool, ok, slips, null));
    }

    private void slip(Obj o) {
        slips++; flash = 10; held = null;
        // A bullet at skin - 9 would go to skin + 1, but is capped at skin - 4. Clearing held and
        // resetting x stop the next tick from dragging it.
        o.y = Math.min(o.maxY, o.y + 10);   // tip it deeper
        o.x = o.anchorX;
        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119755_(SoundEvents.f_12470_, 0.8F, 0.8F));
        send(false, 1);
    }

    private void extracted(Obj o) {
        o.done = true; out++; held = null;
        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119755_(
        arrow ? SoundEvents.f_11685_ : SoundEvents.f_11745_,
        0.9F, arrow ? 0.8F : 1.4F));
        send(true, 0);
        // Closes only once every object is done.
        if (objs.stream().allMatch(b -> b.done)) m_7379_();
    }

    @Override public void m_86600_() {
        if (parent != null) parent.m_86600_();
        if (flash > 0) flash--;

        if (hand != null) {
            hand.update(lastMx, lastMy);

            Minecraft mc = Minecraft.m_91087_();

            if (mc.f_91074_ != null) {
                // With pain at 40, shake is 0.22, or 0.30 with tweezers. Consciousness at 100
                // gives stiffness 0.15. Neither value is clamped.
                float consciousness = PainData.get(mc.f_91074_, "getContiousness", 100f) / 100f;
                float pain = (PainData.get(mc.f_91074_, "getTotalPain", 0f) / 100f) * 0.55f;
                hand.setShakeScale(pain + (tool == 2 ? 0.08f : 0f));
                hand.setStiffness(consciousness * 0.15f);
                if (PainData.get(mc.f_91074_, "getContiousness", 100f) <= 10f)
                    m_7379_();
            }

            if (held != null && !held.done) {
                Obj o = held;

                // hand position minus the grab offset
                double hx = hand.x - o.offX, hy = hand.y - o.offY;

                // Only inside both tolerances does y follow the hand. x stays at the anchor until
                // the object comes loose.
                if (o.stuck() && !o.loose) {
                    float vy = (float) Math.abs(hand.getVy());
                    double drift = Math.abs(hx - o.anchorX);

                    if (drift > sideTolerance() || vy > speedTolerance())
                        // too far sideways or too fast: it slips back.
                        slip(o);
                    else {
                        // Clamped between 40px above freeY and maxY, so pulling can't push it
                        // below maxY.
                        o.y = Mth.m_14008_(hy, o.freeY - 40, o.maxY);   // pull up
                        // Reaching freeY marks it loose, and from the next tick it follows the
                        // hand in the other branch.
                        if (!o.stuck()) o.loose = true;     // cleared the wound
                    }
                } else {
                    // A loose object follows the hand on both axes with no bounds, even back below
                    // freeY.
                    o.loose = true;
                    o.x = hx; o.y = hy;
                }
            }
        }
        super.m_86600_();
    }

    @Override public boolean m_6375_(double mx, double my, int button) {
        if (hand != null) {
            hand.mouseClicked();
            // Hit tests use the hand's position, not mx and my.
            double px = hand.x, py = hand.y;

            for (Obj o : objs) {
                if (o.done || !o.hit(px, py)) continue;

                if (hands) {
                    // Each click may slip; otherwise it moves up a step.
                    if (Math.random() < (arrow ? 0.18 : 0.12)) {
                        slip(o);
                    } else {
                        o.y -= (arrow ? 5 : (shard ? 12 : 6));
                        Minecraft.m_91087_().m_91106_()
                                .m_120367_(SimpleSoundInstance.m_119755_(
                                        SoundEvents.f_12470_, 0.4F, 1.3F));
                        // Fingers extract as soon as the object is unstuck, with no tray step.
                        if (!o.stuck()) extracted(o);
                    }
                } else {
                    /* Forceps and tweezers both grab the object; they differ in
                       shake and slip tolerance.*/
                    held = o; o.offX = px - o.x; o.offY = py - o.y;
                }
                // Only the first hit object in list order reacts.
                break;
            }
        }
        return super.m_6375_(mx, my, button);
    }

    @Override public void m_94757_(double mx, double my) {
        lastMx = mx; lastMy = my;
        super.m_94757_(mx, my);
    }

    @Override public boolean m_6348_(double mx, double my, int button) {
        if (hand != null) hand.mouseReleased();
        if (held != null) {
            Obj o = held; held = null;
            // A loose object that lands back below freeY returns to its anchor and must be pulled
            // again. One released above freeY outside the tray stays where it was dropped and
            // stays loose.
            if (o.loose && hand != null && tray().in(hand.x, hand.y)) extracted(o);
            else if (o.loose && o.stuck()) {
                o.loose = false; o.x = o.anchorX; o.y = Math.min(o.y, o.maxY);
            }
        }
        return super.m_6348_(mx, my, button);
    }

    @Override public void m_7379_() {
        bgMode(false);
        Minecraft.m_91087_().m_91152_(parent);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float pt) {
        if (parent != null) parent.m_88315_(g, mouseX, mouseY, pt);
        super.m_88315_(g, mouseX, mouseY, pt);
        // Dims the parent screen drawn underneath.
        g.m_280509_(0, 0, f_96543_, f_96544_, 0x88000000);
        // Alpha is flash * 10: 100 right after a slip, falling by 10 each tick.
        if (flash > 0) g.m_280509_(0, 0, f_96543_, f_96544_, (flash * 10 << 24) | 0xA00000);   // red flash after a slip
        int skin = skinY();

        // A white 4px strip marking the skin line that stuck objects are clipped to.
        g.m_280509_(0, skin, f_96543_, skin + 4, 0xFFFFFFFF);

        // wound decal at each entry point.
        for (Obj o : objs)
            g.m_280163_(DECAL, o.decalX, skin - 1, 0, 0, 32, 5, 32, 5);

        if (!hands) {
            Rect t = tray();
            g.m_280509_(t.x, t.y, t.x + t.w, t.y + t.h, 0xFF8A9099);
            g.m_280509_(t.x + 2, t.y + 2, t.x + t.w - 2, t.y + t.h - 2, 0xFFB9C0C9);
            g.m_280509_(t.x + 4, t.y + 6, t.x + t.w - 4, t.y + t.h - 4, 0xFFA3AAB3);
            g.m_280137_(f_96547_, "Drop it here", t.x + t.w / 2, t.y - 10, 0xFFCCCCCC);

            int shown = 0;
            for (Obj o : objs)
                if (o.done) {
                    // Icons step 18px from 8px in, at offsets 8, 26 and 44 inside the 72px tray.
                    int sx = t.x + 8 + shown++ * 18;
                    if (o.tex == BULLET) g.m_280163_(BULLET, sx, t.y + 8, 0, 0, 8, 16, 16, 32);
                    else g.m_280163_(new ResourceLocation("minecraft", "textures/item/arrow.png"),
                            sx, t.y + 8, 0, 0, 16, 16, 16, 16);
                }
        }
        Minecraft mc = Minecraft.m_91087_();

        /* Clip stuck objects to above the skin line; the scissor box is in window pixels.*/
        double sx = (double) mc.m_91268_().m_85441_() / f_96543_;
        double sy = (double) mc.m_91268_().m_85442_() / f_96544_;
        int clipY = skin + 1;
        // The scissor origin is bottom-left, so y is the window height minus the clipped height.
        // The box runs from the top of the window down to skin + 1, converted to window pixels.
        RenderSystem.enableScissor(0, (int) (mc.m_91268_().m_85442_() - clipY * sy),
                (int) (f_96543_ * sx), (int) (clipY * sy));
        // Objects still in the wound are drawn inside the clip, hiding whatever lies below the
        // skin line. Loose ones are drawn unclipped afterwards.
        for (Obj o : objs)
            if (!o.done && !o.loose) o.render(g);
        RenderSystem.disableScissor();

        for (Obj o : objs)
            if (!o.done && o.loose) o.render(g);

        String what = arrow ? "Embedded arrow" : shard ? "Shrapnel" : "Lodged bullet";
        g.m_280137_(f_96547_, what + ": " + LodgedBullets.nice(key)
                + (count > 1 ? " (" + (count - out) + " left)" : ""), f_96543_ / 2, 10, 0xFFFFFF);

        String how = hands
                ? "Fingers: click it to work it out, bit by bit"
                : tool == 1
                ? "Forceps: grab it, draw it straight up slowly, drop it in the tray"
                : "Tweezers: fiddly. Grab it, draw it straight up very slowly, drop it in the tray";
        g.m_280137_(f_96547_, how, f_96543_ / 2, 22, hands ? 0xFFFF9070 : (tool == 1 ? 0xFFA0E0A0 : 0xFFE0D080));

        g.m_280653_(f_96547_, Component.m_237115_("prototype_pain.gui.minigame_exit"), f_96543_ / 2, skin + 32, 0xFFFFFF);
        if (slips > 0) g.m_280137_(f_96547_, "Slips: " + slips, f_96543_ / 2, skin + 44, 0xFFFF6060);

        // The hand is drawn last, above everything else.
        if (hand != null) hand.render(g, pt);
    }
}
