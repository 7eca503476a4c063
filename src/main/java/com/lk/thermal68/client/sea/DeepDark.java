package com.lk.thermal68.client.sea;

import com.lk.nights68.SeaTypes;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.material.FogType;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;

/** Underwater darkness that grows with depth below sea level: the water fog closes in and
 *  darkens, the screen dims, and block light at the eye pushes it back. */
public final class DeepDark {
    private DeepDark() {}

    static float dark(Minecraft mc) {
        var p = mc.f_91074_;
        if (p == null || mc.f_91073_ == null) return 0;
        if (!SeaTypes.onClient("depth_dark") || !p.m_204029_(FluidTags.f_13131_)) return 0;
        // Eye depth below sea level. Darkening starts 6 blocks down and is full at 96; an eye 51
        // blocks down gives (51 - 6) / 90 = 0.5.
        float d = (float) mc.f_91073_.m_5736_() - (float) p.m_20188_();
        float f = Math.max(0, Math.min(1, (d - 6) / 90f));
        // Night vision takes most of the dark away.
        if (p.m_21023_(MobEffects.f_19611_)) f *= 0.35f;
        return f;
    }

    /** 0..1 block light at the eye position. */
    static float lit(Minecraft mc) {
        var p = mc.f_91074_;
        if (p == null || mc.f_91073_ == null) return 0;
        return mc.f_91073_.m_45517_(LightLayer.BLOCK,
                BlockPos.m_274446_(p.m_146892_())) / 15f;
    }

    /**
     * The fog listener also receives events that an earlier listener already cancelled, so it
     * still applies on top of them.
     */
    public static void register() {
        // LOW so this runs after normal-priority fog listeners.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOW, true,
                ViewportEvent.RenderFog.class, DeepDark::fog);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOW, DeepDark::color);
        MinecraftForge.EVENT_BUS.addListener(DeepDark::overlay);
    }

    private static void fog(ViewportEvent.RenderFog e) {
        if (e.getCamera().m_167685_() != FogType.WATER) return;
        float f = dark(Minecraft.m_91087_());
        if (f <= 0) return;
        float far = e.getFarPlaneDistance();
        float want = 10 + 30 * lit(Minecraft.m_91087_());  // 10..40 blocks depending on block light
        // Moves the far plane toward want in proportion to f. The min means it only ever pulls fog
        // closer, never pushes it out.
        e.setFarPlaneDistance(Math.min(far, far + (want - far) * f));
        e.setNearPlaneDistance(Math.min(e.getNearPlaneDistance(), 0));
        // The new distances only take effect when the event is cancelled.
        e.setCanceled(true);
    }

    /** Darken the water fog colour with depth. */
    private static void color(ViewportEvent.ComputeFogColor e) {
        if (e.getCamera().m_167685_() != FogType.WATER) return;
        float f = dark(Minecraft.m_91087_());
        if (f <= 0) return;
        float k = 1f - 0.95f * f;           // near-black, not quite
        e.setRed(e.getRed() * k);
        e.setGreen(e.getGreen() * k);
        e.setBlue(e.getBlue() * k);
    }

    /**
     * Persists across frames. It is updated even while the HUD is hidden, so the overlay eases
     * back in rather than popping.
     */
    private static float smooth;

    /** Translucent black over the whole screen, weakened by block light. */
    private static void overlay(RenderGuiEvent.Pre e) {
        var mc = Minecraft.m_91087_();
        float want = dark(mc) * (1f - 0.85f * lit(mc)) * 0.8f;
        // Ease in and out.
        smooth += (want - smooth) * 0.1f;
        if (smooth < 0.01f || mc.f_91066_.f_92062_) return;
        int a = Math.min(220, (int) (smooth * 255));
        // The alpha is shifted into the top byte of an ARGB colour whose RGB is 0, giving
        // translucent black.
        e.getGuiGraphics().m_280509_(0, 0,
                e.getWindow().m_85445_(), e.getWindow().m_85446_(), a << 24);
    }
}
