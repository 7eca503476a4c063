/*
 * Draws an animated rank card over the vanilla death screen from the most recent stats packet.
 * show stores the packet and rewinds the animation clock, and render, run after each death-screen
 * frame, starts that clock on its first visible call. render then derives every fade, slide, scale
 * and flash from the milliseconds elapsed, and plays the reveal sound once. hideVanillaScore
 * blanks the screen's own non-final Component fields when the screen is initialised, and clear
 * drops the packet. All state is static, so only one card exists at a time.
 */
package com.lk.nights68.client;

import com.lk.electrical68.registry.ModRegistry;
import com.lk.nights68.DeathStats;
import com.lk.nights68.WorldSettings;
import com.lk.nights68.net.DeathStatsPacket;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ScreenEvent;

/**
 * Client-side death screen rank card and stat breakdown.
 */
public final class DeathStatsScreen {
    private DeathStatsScreen() {
    }

    /**
     * The packet behind the card; while it is null, render and rank have nothing to show.
     */
    private static DeathStatsPacket last;

    public static void show(DeathStatsPacket p) {
        last = p;
        // A shownAt of -1 makes the next render restart the timeline, and resetting played lets
        // the stinger sound again for the new death.
        shownAt = -1;
        played = false;
    }

    /** Blanks every non-final Component field of the vanilla death screen (such as its score line). */
    public static void hideVanillaScore(ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof DeathScreen ds)) {
            return;
        }
        for (Field f : DeathScreen.class.getDeclaredFields()) {
            if (f.getType() != Component.class) {
                continue;
            }
            if (Modifier.isFinal(f.getModifiers())) {
                continue;
            }
            // Any Throwable from the reflective write is swallowed, so the loop still moves on to
            // the remaining fields.
            try {
                f.setAccessible(true);
                f.set(ds, Component.m_237119_());
            } catch (Throwable ignored) {
            }
        }
    }

    public static void clear() {
        last = null;
        shownAt = -1;
    }

    /**
     * Indexed by DeathStats.grade, clamped at the lookup so an out-of-range grade takes the first
     * or last colour.
     */
    private static final int[] GRADE = { // rank tier -> colour
        0x9A9A9A, 0xB08060, 0xC8A050, 0x7FC060, 0x50B0E0, 0x6A7CFF, 0xFFD040, 0xFFB020,
        0xFF8A20, 0xFF5A30, 0xFF2D6A
    };

    public static String rank() {
        return last == null ? null : last.rank;
    }

    // ---- animation timing (ms after the screen first renders) ----
    private static long shownAt = -1;
    private static final long SOUND_AT = 650, HIT_AT = 710;
    private static boolean played;

    /**
     * Clamps t to 0..1 first; for example, t = 0.5 gives 1 - 0.125 = 0.875.
     */
    private static float ease(float t) { // easeOutCubic
        t = Math.max(0f, Math.min(1f, t));
        return 1f - (1f - t) * (1f - t) * (1f - t);
    }

    /**
     * Progress of an animation that starts at from and lasts len ms: 0 before from, 1 after from +
     * len; step(375, 150, 450) = ease(0.5) = 0.875.
     */
    private static float step(long t, long from, long len) {
        return ease((t - from) / (float) len);
    }

    /**
     * Alpha is clamped and scaled into the top byte, and any top byte in rgb is discarded;
     * argb(0.5, 0xFF0000) gives 0x7FFF0000.
     */
    private static int argb(float alpha, int rgb) {
        int ai = (int) (Math.max(0f, Math.min(1f, alpha)) * 255) & 0xFF;
        return (ai << 24) | (rgb & 0x00FFFFFF);
    }

    public static void render(ScreenEvent.Render.Post event) {
        if (!(event.getScreen() instanceof DeathScreen) || last == null) return;
        // if this world doesn't use the death rank, show nothing (no stinger, no card)
        WorldSettings __ws = WorldSettings.client; if (__ws != null && !__ws.deathRank) return;
        Minecraft mc = Minecraft.m_91087_();

        if (shownAt < 0) { shownAt = System.currentTimeMillis(); played = false; }
        long t = System.currentTimeMillis() - shownAt;

        if (!played && t >= SOUND_AT) { // the rank "stinger", fired when it slams in
            played = true;
            mc.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(ModRegistry.SND_RANK_REVEAL.get(), 1.0f, 1.0f));
        }

        GuiGraphics g = event.getGuiGraphics();
        Font font = mc.f_91062_;

        int rows = last.rows.size();
        int w = 170;
        // 84 px for the header, rank and score, plus 11 px per breakdown row; 3 rows give h = 117.
        int h = 84 + rows * 11;

        // the panel fades and slides in over the first 450ms
        float pa = step(t, 0, 450);
        // On the first frame t is 0, so pa is 0 and nothing is drawn yet; the sound check above
        // has already run.
        if (pa <= 0.01f) return; // panel hidden until it starts fading in

        // slam jolt — starts when the rank lands and decays quickly
        float jolt = t < HIT_AT ? 0f : Math.max(0f, 1f - (t - HIT_AT) / 320f);
        // The jolt falls from 1 at HIT_AT to 0 at 320 ms later, shaking the card by up to 5 px
        // sideways and 4 px vertically.
        int jx = jolt > 0 ? Math.round((float) Math.sin(t * 0.9) * 5f * jolt) : 0;
        int jy = jolt > 0 ? Math.round((float) Math.cos(t * 1.3) * 4f * jolt) : 0;

        // Starts 28 px left of its resting x of 12 and slides in as pa reaches 1.
        int x = 12 + Math.round((1f - pa) * -28) + jx;
        // Centres the box in the screen's f_96544_ extent, but never closer than 8 px to the top.
        int bleft = Math.max(8, (event.getScreen().f_96544_ - h) / 2);
        int y = bleft + jy;

        int gi = DeathStats.grade(last.rank);
        int col = GRADE[Math.max(0, Math.min(GRADE.length - 1, gi))];

        g.m_280509_(x, y, x + w, y + h, argb(pa * 0.69f, 0x000000));
        g.m_280509_(x, y, x + Math.round(w * step(t, 150, 450)), y + 1, argb(1f, col)); // the accent draws itself left->right

        float ha = step(t, 150, 350);
        if (ha > 0.02f) {
            g.m_280653_(font, Component.m_237113_("THIS LIFE").m_130940_(ChatFormatting.BOLD), x + w / 2, y + 6, argb(ha, 0xAAAAAA));
            g.m_280653_(font, Component.m_237113_("RANK"), x + w / 2, y + 18, argb(ha, 0x555555));
        }

        // the rank slams in below THIS LIFE / RANK: a brief grow-in, then a small settle
        if (t >= HIT_AT) {
            float k = Math.min(1f, (t - HIT_AT) / 110f);          // grow-in (brief)
            // The settle starts once the 110 ms grow-in ends and lasts 160 ms.
            float over = k < 1f ? 0f : Math.max(0f, 1f - (t - HIT_AT - 110) / 160f); // resolve (brief)
            float base = last.rank.length() > 3 ? 3f : 4f;        // longer ranks get a smaller scale
            // At impact the scale is base × 3.6 and shrinks quadratically to base. At 55 ms, k =
            // 0.5 gives 4 × 1.65 = 6.6. During the settle it dips by at most 6%.
            float sc = base * (1f + (1f - k) * (1f - k) * 2.6f) * (1f - 0.06f * over * (float) Math.sin((t - HIT_AT - 110) / 160f * Math.PI));
            Component big = Component.m_237113_(last.rank).m_130940_(ChatFormatting.BOLD);
            int bw = font.m_92895_(big);

            float glow = 0.5f + 0.5f * (float) Math.sin(System.currentTimeMillis() / 200.0); // breathing edge
            float shine = Math.max(0f, 1f - (t - HIT_AT) / 700f); // starts white-hot, then settles to the tier colour

            // The push/pop pair confines the translate and scale to the rank text.
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(x + w / 2f, (y + 30) + 14, 0);
            g.m_280168_().m_85841_(sc, sc, 1f);
            for (int i = 0; i < 4; i++) { // tinted glow halo — stronger for the higher tiers
                // Draws four copies offset one pixel right, left, down and up. Their alpha pulses
                // between 0.18 and 0.40, multiplied by 1.4 for grades 6 and up.
                int ox = i == 0 ? 1 : i == 1 ? -1 : 0, oy = i == 2 ? 1 : i == 3 ? -1 : 0;
                g.m_280056_(font, big, -bw / 2 + ox, -font.f_92710_ / 2 + oy, argb((0.18f + 0.22f * glow) * (gi >= 6 ? 1.4f : 1f), col), false);
            }
            // shine is 1 at impact, so the text starts white and blends to the tier colour over
            // 700 ms.
            int c = mix(col, 0xFFFFFF, shine);
            g.m_280056_(font, big, -bw / 2, -font.f_92710_ / 2, argb(1f, c), true);
            g.m_280168_().m_85849_();
        }

        // score, counting up after the rank
        float sa = step(t, 1150, 300);
        if (sa > 0.02f) {
            // The number counts up over 700 ms from t = 1150, while its text fades in over the
            // first 300 ms.
            int shown = Math.round(last.score * step(t, 1150, 700));
            g.m_280653_(font, Component.m_237113_("Score " + String.format("%,d", shown)), x + w / 2, y + 66, argb(sa, 0xFFFF55));
        }

        // breakdown cascade
        int ry = y + 80;
        for (int i = 0; i < rows; i++) {
            String[] row = last.rows.get(i);
            // Each row starts 90 ms after the previous one; row 2 begins at 1580 ms.
            float ra = step(t, 1400 + i * 90, 250);
            if (ra > 0.02f) {
                int dx = Math.round((1f - ra) * -10);
                // The "~" is stripped and the text is drawn at 75% scale; a caption row's second
                // cell is not read.
                if (row[0].startsWith("~")) { // a small grey caption row
                    g.m_280168_().m_85836_();
                    g.m_280168_().m_252880_(x + 8 + dx, ry - 1, 0);
                    g.m_280168_().m_85841_(0.75f, 0.75f, 1f);
                    g.m_280488_(font, row[0].substring(1), 0, 0, argb(ra, 0x777777));
                    g.m_280168_().m_85849_();
                } else {
                    g.m_280488_(font, row[0], x + 8 + dx, ry, argb(ra, 0xBBBBBB));
                    g.m_280488_(font, row[1], x + w - 8 - font.m_92895_(row[1]) + dx, ry, argb(ra, 0xFFFFFF));
                }
            }
            // Advances even for rows still hidden, so every row keeps its fixed slot.
            ry += 11;
        }

        // white flash on impact that fades out
        if (t >= HIT_AT) {
            // Alpha is 0.85 × flash²; at 190 ms flash is 0.5, giving 0.2125.
            float flash = 1f - (t - HIT_AT) / 380f;
            if (flash > 0.01f) {
                g.m_280168_().m_85836_();
                // z = 300 lifts the flash above the card drawn earlier.
                g.m_280168_().m_252880_(0, 0, 300);
                g.m_280509_(0, 0, event.getScreen().f_96543_, event.getScreen().f_96544_, argb(0.85f * flash * flash, 0xFFFFFF));
                g.m_280168_().m_85849_();
            }
        }
    }

    /**
     * Linear blend per channel with t clamped, and the result has no alpha byte. mix(0xFF0000,
     * 0xFFFFFF, 0.5) gives red 255, green 127, blue 127.
     */
    private static int mix(int a, int b, float t) {
        t = Math.max(0f, Math.min(1f, t));
        int r = (int) (((a >> 16) & 0xFF) * (1 - t) + ((b >> 16) & 0xFF) * t);
        int gg = (int) (((a >> 8) & 0xFF) * (1 - t) + ((b >> 8) & 0xFF) * t);
        int bl = (int) ((a & 0xFF) * (1 - t) + (b & 0xFF) * t);
        return (r << 16) | (gg << 8) | bl;
    }
}
