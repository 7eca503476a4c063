package com.lk.nights68.signs.client;

import com.lk.nights68.signs.SignBlockEntity;
import com.lk.nights68.signs.SignKind;
import com.mojang.blaze3d.platform.NativeImage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

/**
 * Each sign's bitmap as a GPU texture, uploaded only when the sign's
 * picture version changes.
 */
public final class SignTextures {
    private SignTextures() {}

    private static final class Tex {
        DynamicTexture tex;       // owns the texture ID
        ResourceLocation id;
        int version = -1;
        int w, h;
        long used;
    }

    private static final Map<Long, Tex> TEX = new HashMap<>();
    private static long frame;

    /**
     * The texture ID of this sign, brought up to date if the picture changed.
     */
    static ResourceLocation get(SignBlockEntity be) {
        SignKind k = be.kind();
        BlockPos p = be.m_58899_();
        // The packed position is XORed with the object's identity hash shifted 40 bits. A new
        // block entity at the same position usually gets its own entry, and the old one ages out
        // in tidy.
        Tex t = TEX.computeIfAbsent(p.m_121878_()
                ^ ((long) System.identityHashCode(be) << 40), key -> new Tex());
        t.used = frame;
        // A change of the kind's size closes the old texture and makes a new one. Setting version
        // to -1 then forces a full upload.
        if (t.tex == null || t.w != k.pw() || t.h != k.ph()) {
            if (t.tex != null) Minecraft.m_91087_().m_91097_().m_118513_(t.id);
            t.w = k.pw();
            t.h = k.ph();
            t.tex = new DynamicTexture(t.w, t.h, true);
            t.id = Minecraft.m_91087_().m_91097_()
                    .m_118490_("nights68_sign", t.tex);
            t.version = -1;
        }
        if (t.version != be.version) {
            t.version = be.version;
            int[] px = be.picture();
            NativeImage img = t.tex.m_117991_();
            if (img != null) {
                for (int y = 0; y < t.h; y++)
                    for (int x = 0; x < t.w; x++)
                        img.m_84988_(x, y, abgr(px[y * t.w + x]));
                t.tex.m_117985_();
            }
        }
        return t.id;
    }

    /**
     * Pictures are stored as ARGB; the native image takes ABGR.
     */
    static int abgr(int argb) {
        int a = argb >>> 24, r = argb >> 16 & 255, g = argb >> 8 & 255,
                b = argb & 255;
        // Red and blue swap: 0x80FF0000 becomes 0x800000FF.
        return a << 24 | b << 16 | g << 8 | r;
    }

    /**
     * Counts a tick; every 600th releases the textures of signs not drawn
     * in the last 1200.
     */
    static void tidy() {
        if (++frame % 600 != 0) return;
        Iterator<Map.Entry<Long, Tex>> it = TEX.entrySet().iterator();
        while (it.hasNext()) {
            Tex t = it.next().getValue();
            // frame counts ticks and used is stamped at each get. An entry last used at tick 100
            // survives the check at 1200 (1100 is not above 1200) and goes at 1800.
            if (frame - t.used > 1200) {
                if (t.tex != null)
                    Minecraft.m_91087_().m_91097_().m_118513_(t.id);
                it.remove();
            }
        }
    }
}
