package com.lk.thermal68.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.common.MinecraftForge;

/** Necro decay overlay: a pulsing vignette that grows stronger with the stage.
 *  From the advanced stage on, the screen briefly goes dark every twenty
 *  seconds, every twelve at the terminal stage.                             */
public final class NecroVision {
    private NecroVision() {}

    private static final ResourceLocation RIM =
            new ResourceLocation("thermal68", "textures/misc/decay_vignette.png");
    private static float shown;

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(NecroVision::draw);
    }

    private static void draw(RenderGuiEvent.Pre e) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;

        boolean spectator = mc.f_91074_.m_5833_();
        int stage = spectator ? -1 : NecroMoodle.stage(mc.f_91074_);
        // Target strength by stage: 0 gives 0.3, 1 gives 0.5, 2 gives 0.7 and 3 gives 0.9.
        float want = stage < 0 ? 0.0F : 0.3F + stage * 0.2F;
        // ease toward the target strength
        shown += (want - shown) * 0.02f;
        // The early return comes after the update, so a fading overlay keeps easing toward zero
        // while nothing is drawn.
        if (shown < 0.01f) return;

        GuiGraphics g = e.getGuiGraphics();
        int w = e.getWindow().m_85445_();
        int h = e.getWindow().m_85446_();
        float t = (mc.f_91073_.m_46467_() + e.getPartialTick()) / 20f;
        float pulse = 0.5f + 0.5f * Mth.m_14031_(t * 0.9f);   // breathing, never still

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableDepthTest();
        g.m_280246_(0.10f, 0.13f, 0.04f, Math.min(1f, shown * (0.85f + 0.15f * pulse)));
        g.m_280163_(RIM, 0, 0, 0.0F, 0.0F, w, h, w, h);
        // Resets the colour so later GUI drawing is not tinted.
        g.m_280246_(1f, 1f, 1f, 1f);

        // a faint dark wash over the whole screen
        int dim = (int) (255 * shown * 0.18f * (0.6f + 0.4f * pulse));
        g.m_280509_(0, 0, w, h, (dim << 24) | 0x0E1205);

        // advanced and terminal: short blackouts, more often and darker at the end
        if (stage >= 2) {
            float cycle = stage >= 3 ? 12f : 20f;
            // ph runs from 0 to 1 over each cycle. The blackout uses the last 6%: 1.2 s of a 20 s
            // cycle, or 0.72 s of 12 s.
            float ph = (t % cycle) / cycle;
            float black = ph > 0.94f
                    ? Mth.m_14031_((ph - 0.94f) / 0.06f * (float) Math.PI) : 0f;
            if (black > 0f) {
                // A sine half-wave peaks mid-blackout at alpha 170, or 230 at the terminal stage.
                g.m_280509_(0, 0, w, h, ((int) (black * (stage >= 3 ? 230 : 170))) << 24);
            }
        }
        RenderSystem.enableDepthTest();
    }
}
