/*
 * Shows a conversation box for one NPC described by a DialogPacket: a portrait of the live entity,
 * its name and standing, a line revealed letter by letter, and numbered options. show either opens
 * a new box or, for a close packet, shuts one that is already open. The field opened drives both
 * the reveal and the skip rule, and setting it to 0 makes the whole line count as shown. Mouse
 * clicks and keys 1-9 both go through choose, which sends the picked option's id to the server.
 * The box also closes itself each tick once the speaker is gone or too far away.
 */
package com.lk.villages68.client;

import com.lk.villages68.net.DialogActionPacket;
import com.lk.villages68.net.DialogPacket;
import com.lk.villages68.net.VNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** The talk-to-people box: their face, their voice, and the options they choose from.
 *  Number keys 1-9 pick an option fast. */
public final class DialogScreen extends Screen {

    private final DialogPacket d;
    private int x0, y0, w, h;
    /**
     * Start time of the reveal in milliseconds. A value of 0 means the reveal is finished, because
     * the elapsed time is then the whole clock value.
     */
    private long opened;

    private DialogScreen(DialogPacket d) {
        super(Component.m_237113_(d.name));
        this.d = d;
        this.opened = System.currentTimeMillis();
    }

    public static void show(DialogPacket d) {
        Minecraft mc = Minecraft.m_91087_();
        if (d.close) {
            // A close packet only shuts a dialog box; any other screen the player has open is left
            // alone.
            if (mc.f_91080_ instanceof DialogScreen) mc.m_91152_(null);
            return;
        }
        mc.m_91152_(new DialogScreen(d));
    }

    @Override
    public boolean m_7043_() { return false; }

    @Override
    protected void m_7856_() {
        // The box is at most 440×172, keeps 8 px free on each side and sits 10 px above the bottom
        // edge; on a 320-wide screen w = 304 and x0 = 8.
        w = Math.min(f_96543_ - 16, 440);
        h = Math.min(f_96544_ - 16, 172);
        x0 = (f_96543_ - w) / 2;
        y0 = f_96544_ - h - 10;
    }

    private int textX() { return x0 + 84; }
    /**
     * Options stack up from the bottom edge, 13 px each, so with h = 172 and three options they
     * start at y0 + 125. Rendering and click testing both use this, which keeps rows and hit boxes
     * aligned.
     */
    private int optionsY() { return y0 + h - 8 - d.options.size() * 13; }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        m_280273_(g);
        g.m_280509_(x0, y0, x0 + w, y0 + h, 0xF0141210);
        g.m_280637_(x0, y0, w, h, 0xFF4A3F30);
        g.m_280509_(x0, y0, x0 + w, y0 + 2, 0xFF000000 | d.factionRgb);

        Entity e = Minecraft.m_91087_().f_91073_ == null ? null
                : Minecraft.m_91087_().f_91073_.m_6815_(d.entity);
        g.m_280509_(x0 + 6, y0 + 8, x0 + 78, y0 + h - 8, 0xFF1E1A16);
        if (e instanceof LivingEntity le) {
            InventoryScreen.m_274545_(g,
                    x0 + 42, y0 + Math.min(h - 18, 118), 46, x0 + 42 - mx, y0 + 50 - my, le);
        }

        int tx = textX();
        int tw = x0 + w - 10 - tx;
        g.m_280430_(f_96547_, Component.m_237113_(d.name).m_130938_(st -> st.m_131136_(true)),
                tx, y0 + 8, 0xFF000000 | d.factionRgb);
        String sub = d.faction + " · " + d.standing + " · " + d.moodTitle;
        g.m_280056_(f_96547_, sub, tx, y0 + 19, 0xFF9A8F80, false);

        // One character is revealed every 18 ms, so a 90-character line is fully shown after 1620
        // ms. The closing quote is added only once the whole line is out.
        int shown = (int) Math.min(d.line.length(), (System.currentTimeMillis() - opened) / 18);
        String said = d.line.substring(0, shown);
        int y = y0 + 34;
        for (FormattedCharSequence line : f_96547_.m_92923_(
                Component.m_237113_("\"" + said + (shown < d.line.length() ? "" : "\"")), tw)) {
            // Speech lines stop 12 px above the first option so they don't run into them.
            if (y > optionsY() - 12) break;
            g.m_280649_(f_96547_, line, tx, y, 0xFFEDE6D8, false);
            y += 10;
        }

        int oy = optionsY();
        String hint = null;
        for (int i = 0; i < d.options.size(); i++) {
            DialogPacket.Option o = d.options.get(i);
            // This row hit box must match the one in the click handler below.
            boolean hover = mx >= tx - 2 && mx < x0 + w - 6 && my >= oy - 1 && my < oy + 11;
            if (hover && o.enabled()) g.m_280509_(tx - 2, oy - 1, x0 + w - 6, oy + 11, 0x40FFE0A0);
            int col = !o.enabled() ? 0xFF6A645A : hover ? 0xFFFFE6A0 : 0xFFD8C8A8;
            String label = (i + 1) + ". " + o.label();
            // The label is trimmed to leave room for an inline hint of up to 150 px plus an 8 px
            // gap.
            g.m_280056_(f_96547_, f_96547_.m_92834_(label, tw - (o.hint().isEmpty() ? 0
                    : Math.min(150, f_96547_.m_92895_(o.hint()) + 8))), tx, oy + 1, col, false);
            if (!o.hint().isEmpty()) {
                int hw = f_96547_.m_92895_(o.hint());
                // Hints 150 px or wider are not drawn in the row; they appear as a tooltip while
                // the row is hovered.
                if (hw < 150) {
                    g.m_280056_(f_96547_, o.hint(), x0 + w - 10 - hw, oy + 1,
                            o.enabled() ? 0xFF8FB07A : 0xFF7A6A5A, false);
                } else if (hover) hint = o.hint();
            }
            oy += 13;
        }

        super.m_88315_(g, mx, my, pt);
        // The tooltip is drawn after the super call so it lands on top of everything else.
        if (hint != null) g.m_280557_(f_96547_, Component.m_237113_(hint), mx, my);
    }

    private void choose(int i) {
        // Out-of-range indexes (key 9 with three options) and disabled options are ignored, and
        // they do not skip the typing either.
        if (i < 0 || i >= d.options.size()) return;
        if (!d.options.get(i).enabled()) return;
        // still typing: the first choice only finishes the line
        if (System.currentTimeMillis() - opened < (long) d.line.length() * 18 + 50) {
            // Until length × 18 + 50 ms have passed (1490 ms for an 80-character line), zeroing
            // the clock only reveals the rest. The next pick then passes this check.
            opened = 0;
            return;
        }
        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance
                .m_119755_(SoundEvents.f_12490_.m_203334_(), 1.1f, 0.35f));
        VNetwork.CHANNEL.sendToServer(new DialogActionPacket(d.entity, d.options.get(i).id()));
        // Only the option with id bye closes the box here; other picks leave it open.
        if (d.options.get(i).id().equals("bye")) m_7379_();
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Left button only. Option rows are tested before the box body, so a click on a row never
        // counts as a skip, and a click on a disabled row is still consumed.
        if (button == 0) {
            int oy = optionsY();
            for (int i = 0; i < d.options.size(); i++) {
                if (mx >= textX() - 2 && mx < x0 + w - 6 && my >= oy - 1 && my < oy + 11) {
                    choose(i);
                    return true;
                }
                oy += 13;
            }
            if (mx >= x0 && mx < x0 + w && my >= y0 && my < y0 + h) {
                // click in the box just skips the typing
                opened = 0;
                return true;
            }
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        // GLFW key codes 49-57 are the digits 1-9, which map to option indexes 0-8.
        if (key >= 49 && key <= 57) { // 1-9
            choose(key - 49);
            return true;
        }
        if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_SPACE) {
            opened = 0;
            return true;
        }
        return super.m_7933_(key, scan, mods);
    }

    @Override
    public void m_86600_() {
        // they walked off mid-talk
        Minecraft mc = Minecraft.m_91087_();
        Entity e = mc.f_91073_ == null ? null : mc.f_91073_.m_6815_(d.entity);
        // Closes when the speaker can't be found or isn't alive, when there is no local player, or
        // when the squared distance passes 100, which is ten blocks.
        if (e == null || !e.m_6084_() || mc.f_91074_ == null || e.m_20280_(mc.f_91074_) > 100.0) {
            m_7379_();
        }
    }
}
