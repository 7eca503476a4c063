package com.lk.nights68.client;

import com.lk.nights68.pvp.Grace;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiEvent;

/**
 * Top-left HUD for the PvP grace period countdown; a second line shows while the timer is paused.
 */
public final class GraceHud {
    private GraceHud() {
    }

    public static void render(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        // Hidden while the GUI is hidden with F1 or the F3 debug screen is open.
        if (!Grace.cActive || mc.f_91074_ == null || mc.f_91066_.f_92062_ || mc.f_91066_.f_92063_) {
            return;
        }
        // project the countdown forward since the last update so it ticks smoothly between syncs
        long left = Grace.cPaused ? Grace.cLeft : Math.max(0L, Grace.cLeft - (System.currentTimeMillis() - Grace.cAt));

        GuiGraphics g = event.getGuiGraphics();
        Font font = mc.f_91062_;
        String line1 = "PvP off (grace period): " + Grace.left(left) + " left";
        String line2 = "paused: needs 2 players on";

        int bw = Math.max(font.m_92895_(line1), Grace.cPaused ? font.m_92895_(line2) : 0);
        // 12 px fits the text at y 4; 23 px also fits the line at y 15.
        int bh = Grace.cPaused ? 23 : 12; // second line only exists while paused
        g.m_280509_(2, 2, 4 + bw + 4, 2 + bh, 0x80000000);

        g.m_280056_(font, line1, 5, 4, 0x7CFC7C, true); // green
        if (Grace.cPaused) {
            g.m_280056_(font, line2, 5, 15, 0xA0A0A0, true); // grey — why it isn't ticking
        }
    }

    // clear on disconnect so a stale timer never lingers
    public static void loggedOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Only the active flag is reset; the other timer fields keep their values until the next
        // update.
        Grace.cActive = false;
    }
}
