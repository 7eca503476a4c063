/*
 * Recomputes the 16×16 lightmap each frame from the pixels vanilla wrote, then writes the result
 * back and uploads it. apply decides from world settings, the client config and the nightVision
 * supplier whether any change is wanted. It finds the image and texture fields by reflection once
 * and skips frames where the image still holds the last output. Each texel then goes through the
 * optional inverse curve from moody, then shade (floor removal by lift, brightness curve from
 * gamma), then goggles. Red sits in the low byte and blue in bits 16–23, and alpha is carried
 * over.
 */
package com.lk.nights68.client;

import com.lk.nights68.NightClientConfig;
import com.lk.nights68.WorldSettings;
import com.mojang.blaze3d.platform.NativeImage;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.IntSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.world.effect.MobEffects;
import net.minecraftforge.client.event.ViewportEvent;

/** Reworks the lightmap on the CPU and uploads it, leaving vanilla's pixels alone when no client
 *  option asks for a change. Runs once per frame. */
public final class LightmapTweaks {

    private LightmapTweaks() {}

    public static void onFrame(ViewportEvent.ComputeCameraAngles e) {
        // Any failure leaves tried true and pixelsField null, so every later call that passes the
        // early exits stops at the field check and the lightmap stays vanilla for the session.
        try { apply(); } catch (Throwable ignored) { tried = true; pixelsField = null; }
    }

    private static Field pixelsField, textureField;
    private static boolean tried;
    private static int[] written;

    private static void apply() throws Exception {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        WorldSettings w = WorldSettings.client;
        boolean skyDim = mc.f_91073_.m_6042_().f_223549_()
                && !mc.f_91074_.m_21023_(MobEffects.f_19611_);
        // Linear ramp clamped to 0..1: 0.5 or more gives 0, 0.2 or less gives 1, and 0.35 gives
        // exactly 0.5, the no-glow threshold below.
        float nightNow = Math.max(0f, Math.min(1f, (0.5f - mc.f_91073_.m_104805_(1f)) / 0.3f));
        boolean personal = false;
        try { personal = NightClientConfig.PERSONAL_DARKNESS.get(); } catch (Throwable ignored) {}
        boolean dark = skyDim && (w.trueDarkness
                || personal
                || w.night.noGlow && nightNow >= 0.5f);
        int nv = 0;
        try { nv = nightVision.getAsInt(); } catch (Throwable ignored) {}
        // Clearing written means the next active frame cannot match stale output in the dirty
        // check.
        if (!dark && w.brightness == 100 && nv <= 0) { written = null; return; }

        // Locate the lightmap's image and texture fields by type, once.
        LightTexture lt = mc.f_91063_.m_109154_();
        if (!tried) {
            // Set before the scan so a lookup that finds nothing is not repeated; if a type occurs
            // twice, the last field wins.
            tried = true;
            for (Field f : LightTexture.class.getDeclaredFields()) {
                if (f.getType() == NativeImage.class) pixelsField = f;
                else if (f.getType() == DynamicTexture.class) textureField = f;
            }
            if (pixelsField != null) pixelsField.setAccessible(true);
            if (textureField != null) textureField.setAccessible(true);
        }
        if (pixelsField == null || textureField == null) return;
        NativeImage img = (NativeImage) pixelsField.get(lt);
        DynamicTexture tex = (DynamicTexture) textureField.get(lt);
        if (img == null || tex == null) return;

        // Dirty check: if our last write is still in place, there is nothing new to process.
        int[] cur = new int[256];
        for (int y = 0; y < 16; y++)
            for (int x = 0; x < 16; x++) cur[y * 16 + x] = img.m_84985_(x, y);
        // Without this, a frame where vanilla did not redraw would reshade already shaded pixels
        // and darken them again.
        if (Arrays.equals(cur, written)) return;

        int[] src = cur;
        if (dark && !mc.f_91074_.m_21023_(MobEffects.f_216964_)) {
            // Undo the gamma brightening before reshading.
            float g = mc.f_91066_.m_231927_().m_231551_().floatValue();
            if (g > 0.001f) {
                // For any g the curve's ends are fixed, so 255 maps to 252 and 0 to 8 because of
                // the 0.96 scale and 0.03 offset.
                int[] t = moody(g);
                src = new int[256];
                for (int i = 0; i < 256; i++) {
                    int p = cur[i];
                    src[i] = (p & 0xFF000000) | t[(p >> 16) & 0xFF] << 16
                            | t[(p >> 8) & 0xFF] << 8 | t[p & 0xFF];
                }
            }
        }

        int floor = src[0];                                 // darkest texel sets the floor colour
        int fr = dark ? (floor & 0xFF) : 0;
        int fg = dark ? ((floor >> 8) & 0xFF) : 0;
        int fb = dark ? ((floor >> 16) & 0xFF) : 0;
        float gamma = gamma(w.brightness);
        int[] out = new int[256];
        for (int i = 0; i < 256; i++) {
            int p = src[i];
            if (i == 255) { out[i] = cur[i]; continue; }    // the last texel stays as it was
            out[i] = (p & 0xFF000000) | shade(p, fr, fg, fb, gamma);
            if (nv > 0) out[i] = (out[i] & 0xFF000000) | goggles(out[i], nv); // applied last
            img.m_84988_(i % 16, i / 16, out[i]);
        }
        tex.m_117985_();
        // out[255] equals cur[255], so the array matches the whole image and next frame's
        // comparison succeeds until vanilla redraws.
        written = out;
    }

    /** Night-vision generation to apply to the lightmap; 0 means none. */
    public static IntSupplier nightVision = () -> 0;

    private static int goggles(int p, int gen) {
        float r = (p & 0xFF) / 255f, g = ((p >> 8) & 0xFF) / 255f, b = ((p >> 16) & 0xFF) / 255f;
        float lum = 0.30f * r + 0.59f * g + 0.11f * b;
        // E.g. gen 2 on black gives l = 0.62, so red 55, green 158, blue 71; any gen other than
        // 1–3 uses the default lift and tint.
        float lift = switch (gen) { case 1 -> 0.28f; case 2 -> 0.62f; case 3 -> 0.80f; default -> 0.32f; };
        float l = lum + (1f - lum) * lift;
        float tr, tg, tb;
        switch (gen) {
            case 1 -> { tr = 0.82f; tg = 0.82f; tb = 0.82f; } // grey
            case 2 -> { tr = 0.35f; tg = 1.0f; tb = 0.45f; }  // green
            case 3 -> { tr = 0.55f; tg = 0.88f; tb = 1.0f; }  // light blue
            default -> { tr = 0.55f; tg = 0.62f; tb = 0.78f; } // cool
        }
        int nr = Math.min(255, Math.round(l * tr * 255));
        int ng = Math.min(255, Math.round(l * tg * 255));
        int nb = Math.min(255, Math.round(l * tb * 255));
        return nb << 16 | ng << 8 | nr;
    }

    /** Inverse of the gamma brightening curve in 8-bit, solved by bisection and cached per gamma value. */
    private static int[] moodyTable;
    private static float moodyFor = Float.NaN;

    private static int[] moody(float g) {
        // The null check covers the first call and NaN equals nothing, so a table is built once
        // and reused until g changes.
        if (moodyTable != null && g == moodyFor) return moodyTable;
        int[] t = new int[256];
        for (int p = 0; p < 256; p++) {
            float u = (p / 255f - 0.03f) / 0.96f, lo = 0, hi = 1;
            // 22 halvings narrow c to about 2^-22, far below one 8-bit step; u above 1 converges
            // to c near 1, u below 0 to c near 0.
            for (int it = 0; it < 22; it++) {
                float c = (lo + hi) * 0.5f;
                float h = c + g * (1f - (float) Math.pow(1 - c, 4) - c);
                if (h < u) lo = c; else hi = c;
            }
            float c = (lo + hi) * 0.5f;
            t[p] = Math.max(0, Math.min(255, Math.round((c * 0.96f + 0.03f) * 255)));
        }
        moodyTable = t;
        moodyFor = g;
        return t;
    }

    static float gamma(int brightness) {
        float k = Math.max(0.1f, brightness / 100f);
        // 100 gives 1 (no change), 200 gives 0.5 (brighter), 50 gives about 1.62 (darker); 10 or
        // less clamps k to 0.1, about 5.01.
        return k >= 1f ? 1f / k : (float) Math.pow(k, -0.7);
    }

    /** Shades one texel: removes the floor colour, then applies the brightness curve by luminance. */
    private static int shade(int p, int fr, int fg, int fb, float gamma) {
        float r = lift(p & 0xFF, fr), g = lift((p >> 8) & 0xFF, fg), b = lift((p >> 16) & 0xFF, fb);
        if (gamma != 1f) {
            float y = 0.2126f * r + 0.7152f * g + 0.0722f * b;
            if (y > 1e-4f) {
                // Scaling every channel by y^gamma / y sets luminance to y^gamma while keeping
                // channel ratios; near-black texels are skipped to avoid dividing by almost zero.
                float s = (float) Math.pow(Math.min(1f, y), gamma) / y;
                r *= s; g *= s; b *= s;
                // Overbright texels fade toward white.
                float m = Math.max(r, Math.max(g, b));
                if (m > 1f) {
                    // A peak of 1.2 gives t = 0.1: channels are divided by 1.2, then moved 10%
                    // toward 1; a peak of 3 or more gives pure white.
                    float t = Math.min(1f, (m - 1f) * 0.5f);
                    r = r / m + (1f - r / m) * t; g = g / m + (1f - g / m) * t; b = b / m + (1f - b / m) * t;
                }
            }
        }
        return to255(b) << 16 | to255(g) << 8 | to255(r);
    }

    private static float lift(int c, int floor) {
        // With floor 40, c = 100 gives 60 × 255 / 215 ≈ 71, i.e. 0.28; values at or below the
        // floor give 0, and floor 0 is a plain division by 255.
        return (floor > 0 ? Math.max(0, c - floor) * 255f / Math.max(1, 255 - floor) : c) / 255f;
    }

    private static int to255(float v) { return Math.max(0, Math.min(255, Math.round(v * 255f))); }
}
