package com.lk.electrical68.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Shared textured-block helpers. Sprites are looked up from the block atlas as
 *  electrical68:block/&lt;name&gt;; UVs are given in block pixels (16 per block). */
public final class TexRender {
    private TexRender() {}

    public static TextureAtlasSprite sprite(String name) {
        return Minecraft.m_91087_().m_91258_(TextureAtlas.f_118259_)
                .apply(new ResourceLocation("electrical68", "block/" + name));
    }

    /** Axis-aligned textured box with all faces drawn. */
    public static void box(PoseStack ps, VertexConsumer vc, TextureAtlasSprite sp,
                           float x0, float y0, float z0, float x1, float y1, float z1,
                           int light, float r, float g, float b) {
        box(ps, vc, sp, x0, y0, z0, x1, y1, z1, light, r, g, b, ALL);
    }

    /** Vertical textured column: split into slabs of at most 1 block in Y, each drawing its sides;
     *  the bottom cap goes on the first slab and the top cap on the last one, if requested. */
    public static void column(PoseStack ps, VertexConsumer vc, TextureAtlasSprite sp,
                              float x0, float y0, float z0, float x1, float y1, float z1,
                              int light, float r, float g, float b, boolean capBottom, boolean capTop) {
        // The 1e-4 tolerance keeps float rounding from adding a sliver slab at the top. With y0 =
        // 0 and y1 = 2.5 the slabs are 0–1, 1–2 and 2–2.5. An empty or inverted range draws
        // nothing.
        for (float y = y0; y < y1 - 1e-4f; ) {
            float yTop = Math.min(y1, y + 1);
            int faces = SIDES;
            // y equals y0 only on the first pass, because y then takes each yTop.
            if (capBottom && y == y0) faces |= DOWN;
            // Uses the same tolerance as the loop test, so the last slab still gets the top cap
            // when y lands just short of y1.
            if (capTop && yTop >= y1 - 1e-4f) faces |= UP;
            box(ps, vc, sp, x0, y, z0, x1, yTop, z1, light, r, g, b, faces);
            y = yTop;
        }
    }

    /**
     * These are bit flags that can be combined with |, so ALL = 7.
     */
    public static final int DOWN = 1, UP = 2, SIDES = 4, ALL = DOWN | UP | SIDES;

    /** Like {@link #box(PoseStack, VertexConsumer, TextureAtlasSprite, float, float, float, float, float, float, int, float, float, float)} but
     *  only the given faces ({@link #DOWN}/{@link #UP}/{@link #SIDES}) are drawn. */
    public static void box(PoseStack ps, VertexConsumer vc, TextureAtlasSprite sp,
                           float px, float py, float pz, float ex, float ey, float ez,
                           int light, float r, float g, float b, int faces) {
        Matrix4f m = ps.m_85850_().m_252922_();
        Matrix3f n = ps.m_85850_().m_252943_();

        // Extents in blocks. They size the UVs in quad, so faces larger than one block are not
        // tiled.
        float w = ex - px, h = ey - py, d = ez - pz;

        /* faces are shaded like vanilla blocks: bottom 0.5, top 1.0, N/S 0.8, W/E 0.65 */
        if ((faces & DOWN) != 0)
            quad(vc, m, n, sp, light, r * 0.5f, g * 0.5f, b * 0.5f, 0, -1, 0, w, d,
                    px, py, ez, ex, py, ez, ex, py, pz, px, py, pz);
        if ((faces & UP) != 0)
            quad(vc, m, n, sp, light, r, g, b, 0, 1, 0, w, d,
                    px, ey, pz, ex, ey, pz, ex, ey, ez, px, ey, ez);
        // Side faces are drawn all four together or not at all.
        if ((faces & SIDES) == 0) return;
        quad(vc, m, n, sp, light, r * 0.8f, g * 0.8f, b * 0.8f, 0, 0, -1, w, h,
                ex, ey, pz, px, ey, pz, px, py, pz, ex, py, pz);
        quad(vc, m, n, sp, light, r * 0.8f, g * 0.8f, b * 0.8f, 0, 0, 1, w, h,
                px, ey, ez, ex, ey, ez, ex, py, ez, px, py, ez);
        quad(vc, m, n, sp, light, r * 0.65f, g * 0.65f, b * 0.65f, -1, 0, 0, d, h,
                px, ey, pz, px, ey, ez, px, py, ez, px, py, pz);
        quad(vc, m, n, sp, light, r * 0.65f, g * 0.65f, b * 0.65f, 1, 0, 0, d, h,
                ex, ey, ez, ex, ey, pz, ex, py, pz, ex, py, ez);
    }

    /** Regular prism with the given number of sides around (cx,cz), rising y0→y1. Walls are split
     *  into slabs of at most 1 block in Y; caps are drawn as a fan of triangles, each emitted as a
     *  quad with a repeated last vertex. */
    public static void prism(PoseStack ps, VertexConsumer vc, TextureAtlasSprite sp,
                             float cx, float cz, float radius, float y0, float y1, int sides,
                             int light, float r, float g, float b, boolean capBottom, boolean capTop) {
        Matrix4f m = ps.m_85850_().m_252922_();
        Matrix3f n = ps.m_85850_().m_252943_();
        // With sides <= 0 neither the wall loop nor the cap loop runs, so nothing is drawn.
        double step = 2 * Math.PI / sides;
        // For example, 4 sides and radius 0.5 give 2·0.5·sin(45°) ≈ 0.707 blocks per wall.
        float faceW = (float) (2 * radius * Math.sin(step / 2));   /* chord = wall width */
        for (int i = 0; i < sides; i++) {
            double a0 = i * step;
            double a1 = a0 + step;
            double mid = a0 + step / 2;
            float x0 = cx + (float) (radius * Math.cos(a0)), z0 = cz + (float) (radius * Math.sin(a0));
            float x1 = cx + (float) (radius * Math.cos(a1)), z1 = cz + (float) (radius * Math.sin(a1));
            float nx = (float) Math.cos(mid), nz = (float) Math.sin(mid);
            // Since nz² runs from 0 to 1, walls facing ±Z get 0.8 and walls facing ±X get 0.65,
            // matching the box shading.
            float shade = 0.65f + 0.15f * nz * nz;
            for (float y = y0; y < y1 - 1e-4f; ) {
                float yTop = Math.min(y1, y + 1);
                quad(vc, m, n, sp, light, r * shade, g * shade, b * shade, nx, 0, nz, faceW, yTop - y,
                        x1, yTop, z1, x0, yTop, z0, x0, y, z0, x1, y, z1);
                y = yTop;
            }
        }
        for (int cap = 0; cap < 2; cap++) {
            if (cap == 0 ? !capBottom : !capTop) continue;
            float y = cap == 0 ? y0 : y1, shade = cap == 0 ? 0.5f : 1f, nyy = cap == 0 ? -1 : 1;
            for (int i = 0; i < sides; i++) {
                double a0 = i * step;
                double a1 = cap == 0 ? a0 - step : a0 + step;
                float x0 = cx + (float) (radius * Math.cos(a0)), z0 = cz + (float) (radius * Math.sin(a0));
                float x1 = cx + (float) (radius * Math.cos(a1)), z1 = cz + (float) (radius * Math.sin(a1));
                // Cap UVs map the polygon onto a 16-pixel circle centred at (8,8) whatever the
                // radius, so the whole texture disc is always used.
                float u0 = 8 + 8 * (float) Math.cos(a0), w0 = 8 + 8 * (float) Math.sin(a0);
                float u1 = 8 + 8 * (float) Math.cos(a1), w1 = 8 + 8 * (float) Math.sin(a1);
                v(vc, m, n, sp, cx, y, cz, 8, 8, r * shade, g * shade, b * shade, light, 0, nyy, 0);
                v(vc, m, n, sp, x0, y, z0, u0, w0, r * shade, g * shade, b * shade, light, 0, nyy, 0);
                v(vc, m, n, sp, x1, y, z1, u1, w1, r * shade, g * shade, b * shade, light, 0, nyy, 0);
                v(vc, m, n, sp, x1, y, z1, u1, w1, r * shade, g * shade, b * shade, light, 0, nyy, 0); // degenerate 4th to keep quad topology
            }
        }
    }

    private static void quad(VertexConsumer vc, Matrix4f m, Matrix3f n, TextureAtlasSprite sp,
                             int light, float r, float g, float b, float nx, float ny, float nz,
                             float w, float h,
                             float ax, float ay, float az, float bx, float by, float bz,
                             float cx, float cy, float cz, float dx, float dy, float dz) {
        // UVs are capped at 16 pixels, so a face over one block stretches the texture rather than
        // repeating it. This is why walls are split into slabs of at most 1 block. A 0.25-block
        // face uses u 0..4.
        float uMax = Math.min(16, w * 16), vMax = Math.min(16, h * 16);
        v(vc, m, n, sp, ax, ay, az, 0, 0, r, g, b, light, nx, ny, nz);
        v(vc, m, n, sp, bx, by, bz, uMax, 0, r, g, b, light, nx, ny, nz);
        v(vc, m, n, sp, cx, cy, cz, uMax, vMax, r, g, b, light, nx, ny, nz);
        v(vc, m, n, sp, dx, dy, dz, 0, vMax, r, g, b, light, nx, ny, nz);
    }

    /**
     * Position goes through the pose matrix m and the normal through n. Alpha is always 1.
     */
    private static void v(VertexConsumer vc, Matrix4f m, Matrix3f n, TextureAtlasSprite sp,
                          float x, float y, float z, float u, float vv,
                          float r, float g, float b, int light, float nx, float ny, float nz) {
        vc.m_252986_(m, x, y, z).m_85950_(r, g, b, 1.0f)
                .m_7421_(sp.m_118367_(u), sp.m_118393_(vv))
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light)
                .m_252939_(n, nx, ny, nz).m_5752_();
    }
}
