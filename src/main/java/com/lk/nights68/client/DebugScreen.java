package com.lk.nights68.client;

import com.lk.nights68.WorldSettings;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.CustomizeGuiOverlayEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;

/**
 * Debug screen handling:
 *  1. hides the debug text when the world's debugScreen setting is off, and
 *  2. otherwise rewrites the "(Day N)" counter from the level's day time.
 */
public final class DebugScreen {
    private DebugScreen() {
    }

    // the "(Day N)" part of the left-column game-time line
    private static final Pattern DAY = Pattern.compile("\\(Day -?\\d+\\)");

    /**
     * Settings that have not arrived yet leave the debug screen working normally.
     */
    private static boolean off() {
        WorldSettings w = WorldSettings.client;
        return w != null && !w.debugScreen;
    }

    /** Undoes F1 (hidden GUI) when the world doesn't allow it. */
    public static void noF1(TickEvent.ClientTickEvent event) {
        WorldSettings w = WorldSettings.client;
        Minecraft mc = Minecraft.m_91087_();
        // Checked at the end of every tick while in a world, so F1 is undone within one tick.
        if (event.phase == TickEvent.Phase.END && mc.f_91074_ != null && w != null && !w.allowF1) {
            if (mc.f_91066_.f_92062_) {
                mc.f_91066_.f_92062_ = false;
            }
        }
    }

    /** Cancel the vanilla debug text overlay when it is disabled. */
    public static void overlay(RenderGuiOverlayEvent.Pre event) {
        if (!off()) {
            return;
        }
        // Only the debug text overlay is cancelled; other overlays still render.
        if (event.getOverlay().id().equals(VanillaGuiOverlay.DEBUG_TEXT.id())) {
            event.setCanceled(true);
        }
    }

    /** Empties the debug text when disabled, otherwise corrects the day counter. */
    public static void text(CustomizeGuiOverlayEvent.DebugText event) {
        if (off()) {
            event.getLeft().clear();
            event.getRight().clear();
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return;
        }
        // With 24000 ticks per day, floorDiv keeps negative times on the right day, e.g. 47999
        // gives day 2 and -1 gives day 0.
        long day = Math.floorDiv(mc.f_91073_.m_46468_(), 24000L) + 1;

        List<String> left = event.getLeft();
        for (int i = 0; i < left.size(); i++) {
            String s = left.get(i);
            if (s == null || !s.contains("(Day")) {
                continue;
            }
            Matcher m = DAY.matcher(s);
            if (m.find()) {
                // Only the first "(Day N)" in the line is replaced.
                left.set(i, m.replaceFirst("(Day " + day + ")"));
            }
        }
    }
}
