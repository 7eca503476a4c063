package com.lk.nights68.client;

import com.lk.lite68.Lite;
import com.lk.nights68.Sky;
import com.lk.nights68.WorldSettings;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.LightTexture;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Client-only dimension effects registered for the overworld. */
public class NightEffects extends DimensionSpecialEffects.OverworldEffects {
    @Override public boolean renderSky(ClientLevel level, int ticks, float pt, PoseStack p,
                                       Camera c, Matrix4f fog, boolean foggy, Runnable setup) {
        return Lite.on() && Lite.S.simpleSky; // false = vanilla's sky, untouched
    }
    @Override public boolean renderSnowAndRain(ClientLevel l, int t, float pt,
                                               LightTexture lt, double cx, double cy, double cz) {
        return Lite.on() && Lite.S.noRainSheets; // false = vanilla's precipitation
    }
    @Override public boolean tickRain(ClientLevel level, int ticks, Camera camera) {
        return Lite.on() && Lite.S.noRainSplashes; // false = vanilla spawns the splashes
    }

    // Scales sky light by the moon and block light by the configured factor, eased in with the night.
    @Override
    public void adjustLightmapColors(ClientLevel level, float partialTicks, float skyDarken,
                                     float blockLightRedFlicker, float skyLight,
                                     int pixelX, int pixelY, Vector3f colors) {
        if (level.m_104819_() > 0) return; // leave vanilla colours while the sky flashes
        // The same easing as the lightmap tweak: 0 at skyDarken 0.5, 1 at 0.2 or below.
        float night = Math.max(0f, Math.min(1f, (0.5f - skyDarken) / 0.3f));
        if (night <= 0f) return;
        float k = (float) Sky.moonlight(level, level.m_46468_());
        // For example, moonlight 0.4 at night 0.5 gives a scale of 0.7.
        float scale = 1f + (k - 1f) * night;     // eased in with the night
        float blockK = 1f + ((float) WorldSettings.client.night.blockLight - 1f) * night;
        if (Math.abs(scale - 1f) < 0.001f && Math.abs(blockK - 1f) < 0.001f) return; // nothing to change
        float b = LightTexture.m_234316_(level.m_6042_(), pixelX) * blockLightRedFlicker * blockK;
        // Green and blue fall off faster than red for dim light. At b = 0.5, bg = 0.41 and bb =
        // 0.275; at b = 1 all three are 1.
        float bg = b * ((b * 0.6f + 0.4f) * 0.6f + 0.4f), bb = b * (b * b * 0.6f + 0.4f);
        float session = skyDarken * 0.65f + 0.35f;
        float sky = skyLight * scale; // sky light dims with moon brightness
        // Blue takes the full sky weight, not session. Every channel is mapped into 0.03..0.99.
        colors.set(
                (b + session * sky) * 0.96f + 0.03f,
                (bg + session * sky) * 0.96f + 0.03f,
                (bb + 1.0f * sky) * 0.96f + 0.03f);
    }
}
