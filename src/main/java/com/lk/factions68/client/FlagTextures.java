package com.lk.factions68.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/** Keeps a small dynamic texture per faction built from its banner pixel grid
 *  (32x32 ARGB ints). Re-uploads only when the pixel data actually changed. */
public final class FlagTextures {

    private record Entry(int hash, DynamicTexture tex, ResourceLocation id) {}

    private static final Map<String, Entry> TEX = new HashMap<>();

    private FlagTextures() {}

    /** Upload/refresh a faction's flag from its 32x32 ARGB pixel grid. */
    public static void update(String faction, int[] argb) {
        // Anything but exactly 1024 entries (32x32) is ignored, and any existing texture is left
        // unchanged.
        if (argb.length != 1024) return;
        // Equal content hash is treated as unchanged, so resending the same grid costs no upload.
        int hash = Arrays.hashCode(argb);
        Entry e = TEX.get(faction);
        if (e != null && e.hash == hash) return;
        Minecraft mc = Minecraft.m_91087_();
        if (e == null) {
            DynamicTexture t = new DynamicTexture(32, 32, false);
            ResourceLocation id = new ResourceLocation("factions68",
                    "flag/" + faction.replaceAll("[^a-z0-9_]", "_"));
            mc.m_91097_().m_118495_(id, t);
            e = new Entry(hash, t, id);
        } else {
            e = new Entry(hash, e.tex, e.id);
        }
        NativeImage img = e.tex.m_117991_();
        // Returns before the put, so the old hash stays stored and the next update tries again.
        if (img == null) return;
        for (int y = 0; y < 32; y++)
            for (int x = 0; x < 32; x++)
                img.m_84988_(x, y, abgr(argb[y * 32 + x]));
        e.tex.m_117985_();
        // Stored only after the pixels are written, so the hash always matches the uploaded data.
        TEX.put(faction, e);
    }

    /** ARGB (0xAARRGGBB) -> the ABGR int {@link NativeImage} expects. */
    public static int abgr(int argb) {
        int a = (argb >>> 24) & 0xFF;
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        // Red and blue swap places, e.g. 0xFF112233 becomes 0xFF332211.
        return (a << 24) | (b << 16) | (g << 8) | r;
    }

    /** Flag texture for a faction, or null if not synced yet. */
    public static @Nullable ResourceLocation get(String faction) {
        Entry e = TEX.get(faction);
        return e == null ? null : e.id;
    }
}
