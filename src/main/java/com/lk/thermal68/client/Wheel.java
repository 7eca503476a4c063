/*
 * Runs a radial menu that fires other key mappings. The tick handler opens WheelScreen when the
 * wheel key is pressed, and WheelScreen maps the cursor angle to one of N slots. On release or
 * left-click it looks up the slot's stored mapping name and calls press, which holds that mapping
 * until tick releases it two client ticks later. Right-clicking a slot opens BindScreen, which
 * lists the other mappings, writes the chosen name into the shared slots list and saves it as
 * JSON. All state is static and shared by the screens.
 */
package com.lk.thermal68.client;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.loading.FMLPaths;

import org.joml.Matrix4f;

/**
 * Radial keybind menu. Pressing the bind opens a ring of 8 configurable slots; releasing the key or
 * left-clicking picks the hovered slot. Slots hold KeyMapping names (e.g. "key.inventory") and are saved
 * to the config folder; picking one fires that mapping like a short tap. Right-click a slot to change it.
 */
public final class Wheel {
    // Grave accent key (KEYSYM 96) by default
    public static final KeyMapping KEY = new KeyMapping("key.thermal68.wheel", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, 96, "key.categories.redo68");

    /**
     * Slot count used for hit-testing, drawing and loading; DEFAULTS must hold at least N names,
     * because slots() sizes the list from it and the Default button indexes it by slot.
     */
    static final int N = 8;
    static final Path FILE = FMLPaths.CONFIGDIR.get().resolve("68_wheel.json");
    static final List<String> DEFAULTS = List.of(
            "key.protoype_pain.open_pain_gui",
            "key.inventory",
            "key.curios.open.desc",
            "key.thermal68.drink",
            "key.nights68.sit",
            "key.thermal68.crawl",
            "key.factions68.menu",
            "key.advancements");

    /**
     * Null until the first slots() call loads it; BindScreen.pick writes into this same list
     * before saving.
     */
    static List<String> slots;
    /**
     * The mapping held down by press, released by tick once pendingTicks counts down to zero; only
     * one is tracked at a time.
     */
    static KeyMapping pending;
    static int pendingTicks;
    /**
     * Cached reflective handle to an int field of KeyMapping, looked up once on the first press.
     */
    static Field clickCount;

    private Wheel() {
    }

    public static void register(RegisterKeyMappingsEvent e) {
        e.register(KEY);
    }

    /**
     * Builds the list from DEFAULTS first and then overwrites the first N entries from the file. A
     * shorter file keeps the defaults for the remaining slots, extra entries are ignored, and null
     * entries become "". Any read or parse error keeps the defaults. Loading happens once; later
     * calls return the cached list.
     */
    static List<String> slots() {
        if (slots == null) {
            slots = new ArrayList<>(DEFAULTS);
            try {
                if (Files.exists(FILE)) {
                    List<String> l = new Gson().fromJson(Files.readString(FILE),
                            new TypeToken<List<String>>() {
                            }.getType());
                    if (l != null)
                        for (int i = 0; i < N && i < l.size(); i++)
                            slots.set(i, l.get(i) == null ? "" : l.get(i));
                }
            } catch (Exception ignored) {
            }
        }
        return slots;
    }

    /**
     * Writes the whole slot list, including "" for empty slots; write errors are swallowed, so the
     * in-memory list can differ from the file.
     */
    static void save() {
        try {
            Files.writeString(FILE, new Gson().toJson(slots()));
        } catch (Exception ignored) {
        }
    }

    /**
     * Linear search of the option's mapping array by the name stored in a slot; empty, null or
     * unknown names give null, so press is skipped for them.
     */
    static KeyMapping mapping(String name) {
        if (name == null || name.isEmpty())
            return null;
        for (KeyMapping k : Minecraft.m_91087_().f_91066_.f_92059_)
            if (k.m_90860_().equals(name))
                return k;
        return null;
    }

    /**
     * Empty slots show "-" and names with no matching mapping show "?"; otherwise the mapping name
     * is translated.
     */
    static Component label(String name) {
        KeyMapping k = mapping(name);
        return k == null ? Component.m_237113_(name.isEmpty() ? "-" : "?") : Component.m_237115_(k.m_90860_());
    }

    /** Fire a slot's bind like a tap: count a click, hold for 2 ticks. */
    static void press(KeyMapping k) {
        // The field is found by type alone (the last non-static int field declared), then
        // incremented so the target counts one click. Any reflection failure is ignored and the
        // hold below still runs.
        try {
            if (clickCount == null)
                for (Field f : KeyMapping.class.getDeclaredFields())
                    if (f.getType() == int.class && !Modifier.isStatic(f.getModifiers())) {
                        f.setAccessible(true);
                        clickCount = f;
                    }
            if (clickCount != null)
                clickCount.setInt(k, clickCount.getInt(k) + 1);
        } catch (Exception ignored) {
        }
        k.m_7249_(true);
        pending = k;
        // With 2, the first START tick after this call lowers the counter to 1 and the second
        // lowers it to 0 and releases the mapping.
        pendingTicks = 2;
    }

    public static void tick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.START)
            return;
        Minecraft mc = Minecraft.m_91087_();
        // Runs before the f_91074_ check so a held mapping is still released when that check
        // returns early.
        if (pending != null && --pendingTicks <= 0) {
            pending.m_7249_(false);
            pending = null;
        }
        if (mc.f_91074_ == null)
            return;
        // Drains every queued press of the wheel key; a screen opens only when none is already
        // showing, so repeated presses never stack wheels.
        while (KEY.m_90859_())
            if (mc.f_91080_ == null)
                mc.m_91152_(new WheelScreen());
    }

    public static class WheelScreen extends Screen {
        int hover = -1;
        boolean done;

        WheelScreen() {
            super(Component.m_237115_("key.thermal68.wheel"));
        }

        @Override
        public boolean m_7043_() {
            return false;
        }

        /**
         * Angle 0 points straight up and grows clockwise, matching the sin/-cos layout used for
         * drawing. Each slot spans step = 2π/8 centred on i*step, so π/8 is added before dividing.
         * Example: a cursor to the right gives a = π/2, (π/2 + π/8)/(π/4) = 2.5, slot 2; just left
         * of top gives about 8.49, and %N wraps it to slot 0. Within 22 px of the centre it
         * returns -1.
         */
        int slotAt(double mx, double my) {
            double dx = mx - f_96543_ / 2.0, dy = my - f_96544_ / 2.0;
            if (dx * dx + dy * dy < 22 * 22)
                return -1;
            double a = Math.atan2(dx, -dy);
            if (a < 0)
                a += Math.PI * 2;
            return (int) Math.floor((a + Math.PI / N) / (Math.PI * 2 / N)) % N;
        }

        @Override
        public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
            hover = slotAt(mx, my);
            // Outer radius is capped at 110 or 42% of the shorter side; a 480x270 screen gives
            // min(110, 113.4) = 110, a 200-high screen gives 84.
            float cx = f_96543_ / 2f, cy = f_96544_ / 2f, r0 = 30, r1 = Math.min(110, Math.min(f_96543_, f_96544_) * 0.42f);
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            // Culling is off so the quads draw whatever winding the sin/cos order produces, and
            // depth testing is off so nothing in the depth buffer hides the menu.
            RenderSystem.disableCull();
            RenderSystem.disableDepthTest();
            RenderSystem.setShader(GameRenderer::m_172811_);
            BufferBuilder buf = Tesselator.m_85913_().m_85915_();
            // filled annulus
            buf.m_166779_(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85815_);
            Matrix4f m = g.m_280168_().m_85850_().m_252922_();

            double step = Math.PI * 2 / N, gap = 0.035;
            for (int i = 0; i < N; i++) {
                // The gap of 0.035 rad trimmed from both ends leaves a visible seam between
                // neighbouring slots.
                double a0 = i * step - step / 2 + gap, a1 = i * step + step / 2 - gap;
                boolean h = i == hover;
                int cr = h ? 200 : 20, cg = h ? 160 : 22, cb = h ? 80 : 26, ca = h ? 210 : 170;
                int seg = 10;
                // Each slot is split into 10 sub-quads, two triangles apiece, so the curved edges
                // look smooth.
                for (int s = 0; s < seg; s++) {
                    double b0 = a0 + (a1 - a0) * s / seg, b1 = a0 + (a1 - a0) * (s + 1) / seg;
                    float x00 = cx + (float) Math.sin(b0) * r0, y00 = cy - (float) Math.cos(b0) * r0;
                    float x01 = cx + (float) Math.sin(b0) * r1, y01 = cy - (float) Math.cos(b0) * r1;
                    float x10 = cx + (float) Math.sin(b1) * r0, y10 = cy - (float) Math.cos(b1) * r0;
                    float x11 = cx + (float) Math.sin(b1) * r1, y11 = cy - (float) Math.cos(b1) * r1;
                    buf.m_252986_(m, x00, y00, 0).m_6122_(cr, cg, cb, ca).m_5752_();
                    buf.m_252986_(m, x01, y01, 0).m_6122_(cr, cg, cb, ca).m_5752_();
                    buf.m_252986_(m, x11, y11, 0).m_6122_(cr, cg, cb, ca).m_5752_();
                    buf.m_252986_(m, x00, y00, 0).m_6122_(cr, cg, cb, ca).m_5752_();
                    buf.m_252986_(m, x11, y11, 0).m_6122_(cr, cg, cb, ca).m_5752_();
                    buf.m_252986_(m, x10, y10, 0).m_6122_(cr, cg, cb, ca).m_5752_();
                }
            }
            BufferUploader.m_231202_(buf.m_231175_());

            // segment outlines, brighter for the hovered slot
            buf.m_166779_(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85815_);
            for (int i = 0; i < N; i++) {
                double a0 = i * step - step / 2 + gap, a1 = i * step + step / 2 - gap;
                boolean h = i == hover;
                int cr = h ? 255 : 200, cg = h ? 220 : 196, cb = h ? 140 : 186, ca = h ? 255 : 200;
                float w = h ? 1.6f : 1.1f;
                int seg = 10;
                for (int k = 0; k < seg; k++) {
                    double b0 = a0 + (a1 - a0) * k / seg, b1 = a0 + (a1 - a0) * (k + 1) / seg;
                    arc(buf, m, cx, cy, r0, r0 + w, b0, b1, cr, cg, cb, ca); // inner edge
                    arc(buf, m, cx, cy, r1 - w, r1, b0, b1, cr, cg, cb, ca); // outer edge
                }
                // radial edges
                double da = w / r1;
                // The angular width is max(w/r1, w/r0), which is w/r0 because r0 < r1, so the
                // radial edge is at least w pixels wide at the inner radius and wider outward.
                arc(buf, m, cx, cy, r0, r1, a0, a0 + Math.max(da, w / r0), cr, cg, cb, ca);
                arc(buf, m, cx, cy, r0, r1, a1 - Math.max(da, w / r0), a1, cr, cg, cb, ca);
            }
            BufferUploader.m_231202_(buf.m_231175_());
            // Cull and depth test are restored before text drawing so later rendering sees the
            // usual state.
            RenderSystem.enableCull();
            RenderSystem.enableDepthTest();

            List<String> s = slots();
            for (int i = 0; i < N; i++) {
                double a = i * step;
                float rm = (r0 + r1) / 2;
                // Labels sit at the middle radius of each slot's centre angle, moved up 4 px.
                int x = (int) (cx + Math.sin(a) * rm), y = (int) (cy - Math.cos(a) * rm) - 4;
                String t = label(s.get(i)).getString();
                // Long labels are cut to 15 characters plus ".", so at most 16 are shown.
                if (t.length() > 16)
                    t = t.substring(0, 15) + ".";
                g.m_280137_(f_96547_, t, x, y, i == hover ? 0xFFFFFFFF : 0xFFD8D0C0);
            }
            g.m_280653_(f_96547_, Component.m_237113_("Right-click a slot to change it"),
                    (int) cx, (int) (cy + r1 + 8), 0x99FFFFFF);
        }

        /**
         * Appends one annular sector between radii ra and rb and angles b0 and b1 as two
         * triangles, using the same angle convention as slotAt.
         */
        static void arc(BufferBuilder buf, Matrix4f m, float cx, float cy, float ra, float rb, double b0, double b1,
                        int r, int g, int b, int a) {
            float x00 = cx + (float) Math.sin(b0) * ra, y00 = cy - (float) Math.cos(b0) * ra;
            float x01 = cx + (float) Math.sin(b0) * rb, y01 = cy - (float) Math.cos(b0) * rb;
            float x10 = cx + (float) Math.sin(b1) * ra, y10 = cy - (float) Math.cos(b1) * ra;
            float x11 = cx + (float) Math.sin(b1) * rb, y11 = cy - (float) Math.cos(b1) * rb;
            buf.m_252986_(m, x00, y00, 0).m_6122_(r, g, b, a).m_5752_();
            buf.m_252986_(m, x01, y01, 0).m_6122_(r, g, b, a).m_5752_();
            buf.m_252986_(m, x11, y11, 0).m_6122_(r, g, b, a).m_5752_();
            buf.m_252986_(m, x00, y00, 0).m_6122_(r, g, b, a).m_5752_();
            buf.m_252986_(m, x11, y11, 0).m_6122_(r, g, b, a).m_5752_();
            buf.m_252986_(m, x10, y10, 0).m_6122_(r, g, b, a).m_5752_();
        }

        /**
         * The done flag makes this run at most once, since key release, key press and left-click
         * can each call it. A negative index (the centre dead zone) closes the screen without
         * firing. The wheel key is never fired, so a slot bound to it cannot reopen the menu.
         */
        void choose(int i) {
            if (done)
                return;
            done = true;
            m_7379_();
            if (i < 0)
                return;
            KeyMapping k = mapping(slots().get(i));
            if (k != null && k != KEY)
                press(k);
        }

        @Override
        public boolean m_7920_(int key, int scan, int mods) {
            // Pressing the wheel key again while the menu is open picks the hovered slot, just as
            // releasing it does.
            if (KEY.m_90832_(key, scan)) {
                choose(hover);
                return true;
            }
            return super.m_7920_(key, scan, mods);
        }

        @Override
        public void m_86600_() {
            InputConstants.Key k = KEY.getKey();
            // Release detection only works for keyboard bindings with a positive code; for other
            // binding types the wheel is closed by clicking or by pressing the key again.
            if (k.m_84868_() == InputConstants.Type.KEYSYM && k.m_84873_() > 0
                    && !InputConstants.m_84830_(Minecraft.m_91087_().m_91268_().m_85439_(), k.m_84873_()))
                choose(hover);
        }

        @Override
        public boolean m_6375_(double mx, double my, int button) {
            int i = slotAt(mx, my);
            // Setting done first stops any later release check or click on this wheel from firing
            // a slot after switching to the bind screen.
            if (button == 1 && i >= 0) {
                done = true;
                Minecraft.m_91087_().m_91152_(new BindScreen(i));
                return true;
            }
            if (button == 0) {
                choose(i);
                return true;
            }
            return super.m_6375_(mx, my, button);
        }
    }

    public static class BindScreen extends Screen {
        final int slot;
        EditBox search;
        int page;
        final List<KeyMapping> shown = new ArrayList<>();

        BindScreen(int slot) {
            super(Component.m_237113_("Wheel slot " + (slot + 1)));
            this.slot = slot;
        }

        @Override
        protected void m_7856_() {
            // Any text change resets to the first page and rebuilds the list.
            search = new EditBox(f_96547_, f_96543_ / 2 - 100, 22, 200, 18, Component.m_237113_("Search"));
            search.m_94151_(t -> {
                page = 0;
                rebuild();
            });
            rebuild();
        }

        /**
         * Clears every widget, so the search box must be re-added and refocused each time or
         * typing would stop. Lists every mapping except the wheel's own, filtered
         * case-insensitively on translated name plus category and sorted by category, then name.
         */
        void rebuild() {
            String q = search == null ? "" : search.m_94155_().toLowerCase(Locale.ROOT);
            m_169413_();
            m_142416_(search);
            m_264313_(search);
            shown.clear();
            for (KeyMapping k : Minecraft.m_91087_().f_91066_.f_92059_) {
                if (k == KEY)
                    continue;
                String n = Component.m_237115_(k.m_90860_()).getString() + " "
                        + Component.m_237115_(k.m_90858_()).getString();
                if (q.isEmpty() || n.toLowerCase(Locale.ROOT).contains(q))
                    shown.add(k);
            }
            shown.sort(Comparator.comparing((KeyMapping k) -> Component.m_237115_(k.m_90858_()).getString())
                    .thenComparing(k -> Component.m_237115_(k.m_90860_()).getString()));
            // Example: height 270 gives per = 160/22 = 7, and 30 matches give pages = 36/7 = 5.
            // Page is clamped, so a narrower filter never leaves an empty page.
            int per = Math.max(4, (f_96544_ - 110) / 22), pages = Math.max(1, (shown.size() + per - 1) / per);
            page = Math.min(page, pages - 1);
            for (int i = 0; i < per && page * per + i < shown.size(); i++) {
                KeyMapping k = shown.get(page * per + i);
                Component t = Component.m_237115_(k.m_90860_())
                        .m_7220_(Component.m_237113_("  (" + Component.m_237115_(k.m_90858_()).getString() + ")"));
                m_142416_(Button.m_253074_(t, b -> pick(k.m_90860_()))
                        .m_252987_(f_96543_ / 2 - 150, 46 + i * 22, 300, 20).m_253136_());
            }
            int y = f_96544_ - 28;
            m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> {
                page = Math.max(0, page - 1);
                rebuild();
            }).m_252987_(f_96543_ / 2 - 150, y, 40, 20).m_253136_());
            m_142416_(Button.m_253074_(Component.m_237113_("Empty slot"), b -> pick("")).m_252987_(f_96543_ / 2 - 100, y, 95, 20).m_253136_());
            m_142416_(Button.m_253074_(Component.m_237113_("Default"), b -> pick(DEFAULTS.get(slot))).m_252987_(f_96543_ / 2 + 5, y, 95, 20).m_253136_());
            // Captured as a constant for the ">" button, which is rebuilt with a fresh value on
            // every rebuild.
            int last = pages - 1;
            m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> {
                page = Math.min(last, page + 1);
                rebuild();
            }).m_252987_(f_96543_ / 2 + 110, y, 40, 20).m_253136_());
        }

        /**
         * Stores "" for the Empty button, which label shows as "-" and mapping ignores. The new
         * value is saved immediately, a click sound plays and the screen closes.
         */
        void pick(String name) {
            slots().set(slot, name);
            save();
            Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0F));
            m_7379_();
        }

        @Override
        public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
            // The background is drawn first and the title centred at y 8, so the widgets from
            // super draw on top.
            m_280273_(g);
            g.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 8, 0xFFFFFF);
            super.m_88315_(g, mx, my, pt);
        }
    }
}
