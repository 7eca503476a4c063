/*
 * Keeps the latest recap list passed to receive and, after any death screen renders, wraps each
 * line to a width of 420 pixels or the screen width minus 20, whichever is smaller. It then draws
 * the wrapped lines centred over a translucent dark box. receive replaces the list outright, and
 * render reads it on every frame. Until a non-empty list arrives, nothing is drawn.
 */
package com.lk.thermal68.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

/** Draws the recap lines received from the server on the death screen, below the normal text. */
public final class DeathRecap {
    private DeathRecap() {
    }

    private static List<Component> lines = List.of();

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(DeathRecap::render);
    }

    public static void receive(List<Component> l) {
        lines = l;
    }

    private static void render(ScreenEvent.Render.Post e) {
        if (!(e.getScreen() instanceof DeathScreen s) || lines.isEmpty()) return;
        Font f = Minecraft.m_91087_().f_91062_;
        GuiGraphics g = e.getGuiGraphics();
        // Start below the death screen's own content; move up if the lines would run off the bottom.
        int w = Math.min(420, s.f_96543_ - 20);
        List<FormattedCharSequence> out = new ArrayList<>();
        for (Component c : lines) out.addAll(f.m_92923_(c, w));
        int y = s.f_96544_ / 4 + 124;
        // Each wrapped line takes 10 pixels. With a screen height of 240, y starts at 60+124=184;
        // 8 lines reach 264, which is past 236, so y becomes max(180, 156)=180.
        if (y + out.size() * 10 > s.f_96544_ - 4) {
            y = Math.max(s.f_96544_ / 4 + 120, s.f_96544_ - 4 - out.size() * 10);
        }
        // The box pads 6 pixels on each side, 4 above and 2 below the text.
        g.m_280509_(s.f_96543_ / 2 - w / 2 - 6, y - 4, s.f_96543_ / 2 + w / 2 + 6,
                y + out.size() * 10 + 2, 0x90000000);
        for (var line : out) {
            g.m_280649_(f, line, s.f_96543_ / 2 - f.m_92724_(line) / 2, y, 0xFFFFFFFF, true);
            y += 10;
        }
    }
}
