/*
 * Keeps client-side boss state that the server updates through receive, and reads it from three
 * Forge listeners that register attaches. A tracking packet replaces the entry list and stamps the
 * world game time. A shake packet raises the shake strength and duration instead. The tick
 * listener counts that duration down, and the camera listener turns it into angle offsets. The HUD
 * listener draws a helm line while the player rides a Sub, and draws the tracker panel only while
 * a tracker is in either hand and the last tracking data is recent.
 */
package com.lk.thermal68.client.sea;

import com.lk.thermal68.net.BossPacket;
import com.lk.thermal68.sea.life.BossParts;
import com.lk.thermal68.sea.sub.Sub;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/** Boss overlay: tracker list while a tracker is held in either hand and fresh data arrived,
 *  a status line while riding a sub, plus camera shake sent by the server. */
public final class BossHud {
    private BossHud() {}

    /**
     * Replaced as a whole by each tracking packet and starts empty, so the panel shows the empty
     * message until data arrives.
     */
    private static List<BossPacket.Entry> list = List.of();
    /**
     * World game time of the last tracking packet, or 0 if no world was loaded.
     */
    private static long heard;
    /**
     * Strength is capped at 4 in receive; duration counts down in tick.
     */
    private static float shake;
    private static int shakeTicks;

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(BossHud::hud);
        MinecraftForge.EVENT_BUS.addListener(BossHud::camera);
        MinecraftForge.EVENT_BUS.addListener(BossHud::tick);
    }

    /**
     * A tracking packet never touches the shake. Overlapping shakes keep the larger strength and
     * the longer duration rather than adding up: strength 2 for 40 ticks followed by strength 6
     * for 10 ticks gives strength 4 (capped) for 40 ticks.
     */
    public static void receive(BossPacket p) {
        var mc = Minecraft.m_91087_();
        if (p.track) {
            list = p.entries;
            heard = mc.f_91073_ == null ? 0 : mc.f_91073_.m_46467_();
        } else if (p.shake > 0) {
            shake = Math.max(shake, Math.min(4f, p.shake));
            shakeTicks = Math.max(shakeTicks, p.ticks);
        }
    }

    // Boss rumble: shake the camera while shake ticks remain, fading over the last second.
    private static void camera(ViewportEvent.ComputeCameraAngles e) {
        if (shakeTicks <= 0) return;
        var mc = Minecraft.m_91087_();
        if (mc.m_91104_()) return;
        // The partial tick keeps the wave moving between game ticks. Each axis uses its own
        // frequency so the three offsets do not swing in step.
        double t = (mc.f_91073_ == null ? 0 : mc.f_91073_.m_46467_()) + e.getPartialTick();
        // Full strength until 20 ticks remain, then a linear fade: strength 3 with 10 ticks left
        // gives k = 1.5, so pitch swings by up to 1.8.
        float k = shake * Math.min(1f, shakeTicks / 20f);
        e.setPitch(e.getPitch() + (float) Math.sin(t * 2.3) * k * 1.2f);
        e.setYaw(e.getYaw() + (float) Math.cos(t * 1.9) * k * 1.2f);
        e.setRoll(e.getRoll() + (float) Math.sin(t * 3.1) * k * 0.8f);
    }

    private static void tick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        // Counts down once per client game tick, and is skipped while paused.
        // Reaching 0 clears the strength so the next packet does not inherit it.
        if (shakeTicks > 0 && !Minecraft.m_91087_().m_91104_() && --shakeTicks == 0) shake = 0;
    }

    private static void hud(RenderGuiEvent.Post e) {
        var mc = Minecraft.m_91087_();
        var p = mc.f_91074_;
        if (p == null || mc.f_91073_ == null || mc.f_91066_.f_92062_) return;
        GuiGraphics g = e.getGuiGraphics();

        // Helm readout while piloting a sub.
        if (p.m_20202_() instanceof Sub sub) {
            String line = sub.m_5446_().getString()
                    + "  hull " + Math.round(sub.health()) + "/" + Math.round(sub.maxHealth())
                    + "  battery " + Math.round(sub.charge()) + "%";
            int w = mc.f_91062_.m_92895_(line);
            int x = e.getWindow().m_85445_() / 2 - w / 2;
            g.m_280509_(x - 4, 3, x + w + 4, 15, 0xA0000000);
            g.m_280056_(mc.f_91062_, line, x, 5,
                    sub.health() < sub.maxHealth() * 0.3f ? 0xFFFF6060 : 0xFF9CE0FF, false);
        }

        boolean holding = p.m_21205_().m_150930_(BossParts.TRACKER.get())
                || p.m_21206_().m_150930_(BossParts.TRACKER.get());
        // Data older than 60 game ticks hides the panel, so it disappears soon after tracking
        // packets stop.
        if (!holding || mc.f_91073_.m_46467_() - heard > 60) return;

        int x = 6, y = 22, w = 190;
        // Each entry takes 22 px; an empty list still reserves one row for the message.
        g.m_280509_(x - 3, y - 3, x + w, y + 12 + Math.max(1, list.size()) * 22, 0xB0080C10);
        g.m_280056_(mc.f_91062_, "TRACKER", x, y, 0xFFFF6040, false);
        y += 12;
        if (list.isEmpty()) g.m_280056_(mc.f_91062_, "Nothing out there. Yet.", x, y + 4, 0xFF80A0A0, false);

        for (var en : list) {
            double d = Math.sqrt(en.dx() * en.dx() + en.dz() * en.dz());
            // heading relative to world axes — coarse 8-point
            String[] dirs = {"S", "SW", "W", "NW", "N", "NE", "E", "SE"};
            // atan2(-dx, dz) measures from +z, then is rounded to the nearest 45° sector, and
            // floorMod wraps negative sectors. With dx = 10, dz = 0 the angle is -90°, the sector
            // is -2, and floorMod gives 6, which is "E".
            int si = Math.floorMod((int) Math.round(Math.toDegrees(Math.atan2(-en.dx(), en.dz())) / 45), 8);
            int col = en.kind() == 0 ? 0xFFFF7060 : 0xFF80D0FF;
            g.m_280056_(mc.f_91062_, en.name(), x, y, col, false);
            String right = String.format(Locale.ROOT, "%,d m %s, %s%d",
                    (int) d, dirs[si], en.dy() >= 0 ? "+" : "", (int) en.dy());
            g.m_280056_(mc.f_91062_, right, x + w - 6 - mc.f_91062_.m_92895_(right), y, 0xFFC0C8D0, false);
            // hp
            float f = en.max() <= 0 ? 0 : Math.max(0, Math.min(1, en.hp() / en.max()));
            g.m_280509_(x, y + 11, x + w - 6, y + 15, 0xFF202830);
            g.m_280509_(x, y + 11, x + (int) ((w - 6) * f), y + 15,
                    en.kind() == 0 ? 0xFFD03030 : 0xFF40B0E0);
            String hp = String.format(Locale.ROOT, "%,d / %,d", Math.round(en.hp()), Math.round(en.max()));
            // The HP text is drawn at 0.6 scale. Its width is multiplied by 0.6 so it right-aligns
            // with the bar. The push/pop pair keeps the scale from reaching later rows.
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(x + w - 6 - mc.f_91062_.m_92895_(hp) * 0.6f, y + 16, 0);
            g.m_280168_().m_85841_(0.6f, 0.6f, 1);
            g.m_280056_(mc.f_91062_, hp, 0, 0, 0xFFA0A8B0, false);
            g.m_280168_().m_85849_();
            y += 22;
        }
    }
}
