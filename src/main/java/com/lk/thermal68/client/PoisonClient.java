package com.lk.thermal68.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.common.MinecraftForge;

/** The client's copy of the poison state sent by the server: how bad, and how
 *  much of it is left; the overlay and the moodle read it from here. */
public final class PoisonClient {
    private PoisonClient() {}

    static int level;          // 0..5 (5 = fatal)
    static float left;         // 0..1 of it left
    static float shown;        // eased green wash

    /** wash alpha by poison level */
    static final float[] TINT = {0, 0, .10f, .18f, .30f, .38f};

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(PoisonClient::overlay);
    }

    public static void set(int l, float lf) { level = l; left = lf; }
    public static int level() { return level; }
    public static float left() { return left; }

    private static void overlay(RenderGuiEvent.Pre e) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        // Clamped so a level outside 0..5 cannot index past the table.
        float want = TINT[Math.max(0, Math.min(5, level))];
        shown += (want - shown) * 0.02f;
        if (shown < 0.005f) return;

        // a slow wobble on the wash
        float pulse = 0.85f + 0.15f * (float) Math.sin((mc.f_91074_.f_19797_ + e.getPartialTick()) / 20.0 * Math.PI * 0.4);
        // Example: level 5, fully eased, at peak gives 255 * 0.38, about 96.
        int a = (int) (255 * shown * pulse);

        GuiGraphics g = e.getGuiGraphics();
        g.m_280509_(0, 0, g.m_280182_(), g.m_280206_(), (a << 24) | 0x3A8C1E);
    }
}
