/*
 * Draws a sonar panel in the top-right of the HUD from two inputs. The first is the contacts that
 * receive stores, stamping their arrival with the level time. The second is a terrain texture that
 * paint rebuilds from nearby blocks. hud runs after each GUI render and shows the panel only while
 * the player checks pass and the contacts are at most 60 ticks old. The texture is created once,
 * lazily, and repainted at most every 10 ticks. The sweep, contacts, centre dot, north mark and
 * depth text are drawn over it each frame.
 */
package com.lk.thermal68.client.sea;

import com.lk.nights68.SeaTypes;
import com.lk.thermal68.net.SonarPacket;
import com.lk.thermal68.sea.deep.DeepItems;
import com.mojang.blaze3d.platform.NativeImage;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.common.MinecraftForge;

/**
 * Sonar map overlay shown while holding the sonar map underwater: surrounding terrain plus received contacts.
 */
public final class SonarHud {
    private SonarHud() {
    }

    private static final int R = 48; // map radius in blocks
    /**
     * N = 2R + 1, so each texel is one block column from -R to +R around the player.
     */
    private static final int N = 97; // map texture size in pixels

    /**
     * Replaced as a whole by receive and read each frame by hud; empty until the first packet.
     */
    private static List<SonarPacket.Contact> contacts = List.of();
    /**
     * Level game time when contacts last arrived, or 0 if no level was loaded then.
     */
    private static long heard;
    private static DynamicTexture tex;
    private static ResourceLocation texId;
    /**
     * Level time of the last paint, used to throttle repaints.
     */
    private static long drawn;

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(SonarHud::hud);
    }

    public static void receive(List<SonarPacket.Contact> c) {
        contacts = c;
        Minecraft mc = Minecraft.m_91087_();
        heard = mc.f_91073_ == null ? 0 : mc.f_91073_.m_46467_();
    }

    private static boolean holding(Player p) {
        return p.m_21205_().m_150930_(DeepItems.SONAR_MAP.get())
                || p.m_21206_().m_150930_(DeepItems.SONAR_MAP.get());
    }

    private static void hud(RenderGuiEvent.Post e) {
        Minecraft mc = Minecraft.m_91087_();
        Player p = mc.f_91074_;
        if (p == null || mc.f_91073_ == null || mc.f_91066_.f_92062_) return;
        if (!p.m_20069_() || !holding(p) || !SeaTypes.onClient("sonar_map")) return;
        long now = mc.f_91073_.m_46467_();
        if (now - heard > 60L) return; // hide once the last sonar update is older than 60 ticks
        GuiGraphics g = e.getGuiGraphics();
        int size = 112;
        // A 112-pixel square panel, 8 pixels from the right and top edges.
        int x0 = e.getWindow().m_85445_() - size - 8, y0 = 8;
        if (tex == null) {
            // Created and registered under a dynamic id on first display only, then reused.
            tex = new DynamicTexture(N, N, true);
            texId = mc.m_91097_().m_118490_("thermal68_sonar", tex);
        }
        // Also repaints when the clock is earlier than drawn, so a time reset does not freeze the
        // map.
        if (now - drawn >= 10L || now < drawn) {
            drawn = now;
            paint(mc.f_91073_, p.m_20183_());
        }
        // frame
        g.m_280509_(x0 - 2, y0 - 2, x0 + size + 2, y0 + size + 2, 0xC0061218);
        g.m_280411_(texId, x0, y0, size, size, 0, 0, N, N, N, N);
        // 97 texels are stretched over 112 pixels: k ≈ 1.155 pixels per block, so R = 48 blocks
        // lands about 55 pixels from the centre.
        float k = size / (float) N; // blocks->pixels; R maps to size/2
        float cx = x0 + size / 2f, cy = y0 + size / 2f;
        // the sweep: a dotted spoke turning once every 40 ticks
        double a = (now % 40 + e.getPartialTick()) / 40.0 * Math.PI * 2.0;
        for (int i = 0; i < size / 2; i += 2) {
            int sx = (int) (cx + Math.cos(a) * i), sy = (int) (cy + Math.sin(a) * i);
            g.m_280509_(sx, sy, sx + 1, sy + 1, 0x8060FFB0);
        }
        // contacts coloured by kind; out-of-range ones are pinned to the edge
        for (SonarPacket.Contact c : contacts) {
            // Kinds outside 1 to 7 use the default green; kind 5 toggles between two blues every
            // 10 ticks.
            int col = switch (c.kind()) {
                case 1 -> 0xFFFF4040;
                case 2 -> 0xFFFF2020;
                case 3 -> 0xFFFFFFFF;
                case 4 -> 0xFFFFD040;
                case 5 -> ((now / 10) % 2 == 0) ? 0xFF40C0FF : 0xFF2060A0;  // blinks
                case 6 -> 0xFFB060FF;
                case 7 -> 0xFFFFC020;
                default -> 0xFF60FFB0;
            };
            float dx = c.dx(), dz = c.dz();
            boolean edge = false;
            // The clamp uses the larger axis, so out-of-range contacts land on the square border
            // in the same direction; e.g. dx 96, dz -24 becomes 48, -12.
            float far = Math.max(Math.abs(dx), Math.abs(dz));
            if (far > R) {
                dx = dx / far * R;
                dz = dz / far * R;
                edge = true;
            }
            int px = (int) (cx + dx * k), py = (int) (cy + dz * k);
            // Half-size is 3 for kind 2, 2 for edge-pinned contacts or kind 5 and above, and 1
            // otherwise; the filled square is 2r + 1 pixels wide.
            int r = c.kind() == 2 ? 3 : edge || c.kind() >= 5 ? 2 : 1;
            g.m_280509_(px - r, py - r, px + r + 1, py + r + 1, col);
            // depth stub: above the dot for contacts higher up, below it for lower ones
            if (!edge && Math.abs(c.dy()) > 6 && c.kind() < 5) {
                // The stub is a 3-pixel line; dy > 0 places it above the dot because screen y
                // grows downward.
                g.m_280509_(px - 1, py + (c.dy() > 0 ? -r - 2 : r + 1), px + 2, py + (c.dy() > 0 ? -r - 1 : r + 2), col);
            }
        }
        // own center + north mark + depth readout
        g.m_280509_((int) cx - 1, (int) cy - 1, (int) cx + 2, (int) cy + 2, 0xFFFFFFFF);
        g.m_280056_(mc.f_91062_, "N", (int) cx - 2, y0 + 2, 0xFF80FFC0, false);
        // The level's m_5736_ minus the player's m_146904_, never below 0, right-aligned in the
        // bottom corner.
        String depth = "depth " + Math.max(0, mc.f_91073_.m_5736_() - p.m_146904_());
        g.m_280056_(mc.f_91062_, depth, x0 + size - mc.f_91062_.m_92895_(depth) - 2, y0 + size - 10, 0xFF80FFC0, false);
    }

    /** Paints the terrain slice around the player into the map texture and uploads it. */
    private static void paint(Level l, BlockPos at) {
        NativeImage im = tex.m_117991_();
        // With no pixel buffer the previous texture is left as it was.
        if (im == null) return;
        net.minecraft.core.BlockPos.MutableBlockPos q = new net.minecraft.core.BlockPos.MutableBlockPos();
        for (int dz = -R; dz <= R; dz++) {
            for (int dx = -R; dx <= R; dx++) {
                int solid = 0, water = 0;
                // Samples 2 below, level with and 2 above the player in each column. A sample
                // counts as water only with the water fluid tag and m_280555_ false; otherwise it
                // counts as solid if m_280555_ holds.
                for (int dy = -2; dy <= 2; dy += 2) {
                    q.m_122178_(at.m_123341_() + dx, at.m_123342_() + dy, at.m_123343_() + dz);
                    BlockState s = l.m_8055_(q);
                    if (l.m_6425_(q).m_205070_(FluidTags.f_13131_) && !s.m_280555_()) water++;
                    else if (s.m_280555_()) solid++;
                }
                float d = Mth.m_14116_(dx * dx + dz * dz) / R;
                // d is distance over R; the 0.35 floor takes over past d ≈ 1.08, so the axis edges
                // get shade 102 and the corners 89. Only the solid colours use the shade.
                int shade = (int) (255 * Math.max(0.35f, 1f - d * 0.6f)); // darker towards the edge
                int c;
                if (solid >= 2) {
                    c = rgba(40 * shade / 255, 170 * shade / 255, 110 * shade / 255, 255); // mostly solid
                } else if (solid == 1) {
                    c = rgba(20 * shade / 255, 90 * shade / 255, 60 * shade / 255, 255);   // partly solid
                } else if (water > 0) {
                    c = rgba(4, 16, 22, 230);                                              // water
                } else {
                    c = rgba(40, 40, 46, 230);                                             // neither
                }
                // Texel x grows with dx and y with dz, matching the contact plotting, so negative
                // z is at the top, where N is drawn.
                im.m_84988_(dx + R, dz + R, c);
            }
        }
        tex.m_117985_();
    }

    private static int rgba(int r, int g, int b, int a) {
        // Packs alpha, blue, green and red from the high byte to the low byte, e.g. rgba(4, 16,
        // 22, 230) = 0xE6161004.
        return a << 24 | b << 16 | g << 8 | r;
    }
}
