/*
 * Draws a carved block as four rectangular bars in the texture of the block it came from. The
 * texture is the particle icon of the model for getOriginal(). The AXIS property picks one of
 * three bar sets. box turns each bar into six faces. face writes each vertex with a grey shade,
 * sprite UVs, no overlay, the packed light and the face normal.
 */
package com.lk.electrical68.client;

import com.lk.electrical68.device.CarvedReinforcedBlock;
import com.lk.electrical68.device.CarvedReinforcedBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraftforge.client.model.data.ModelData;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Carved reinforced block, shown as a frame of four bars around its axis
 *  in the original block's texture. */
public class CarvedRenderer implements BlockEntityRenderer<CarvedReinforcedBlockEntity> {
    public CarvedRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public void m_6922_(CarvedReinforcedBlockEntity be, float pt, PoseStack ps,
                        MultiBufferSource buf, int light, int overlay) {
        TextureAtlasSprite sprite = Minecraft.m_91087_().m_91289_()
                .m_110910_(be.getOriginal())
                .getParticleIcon(ModelData.EMPTY);
        VertexConsumer vc = buf.m_6299_(RenderType.m_110452_(TextureAtlas.f_118259_));
        Direction.Axis axis = be.m_58900_().m_61143_(CarvedReinforcedBlock.AXIS);
        // Bars fill everything outside the 5/16 to 11/16 band. This leaves a square opening 6/16
        // wide through the block along the axis.
        float lo = 5 / 16f, hi = 11 / 16f;
        float[][] bars = switch (axis) {
            // Each row is x1,y1,z1,x2,y2,z2. For X, full-length bottom and top slabs sit below lo
            // and above hi, with two side bars in the middle band. The Y and Z sets do the same
            // along their own axis.
            case X -> new float[][]{{0,0,0,1,lo,1},{0,hi,0,1,1,1},{0,lo,0,1,hi,lo},{0,lo,hi,1,hi,1}};
            case Y -> new float[][]{{0,0,0,lo,1,1},{hi,0,0,1,1,1},{lo,0,0,hi,1,lo},{lo,0,hi,hi,1,1}};
            default -> new float[][]{{0,0,0,1,lo,1},{0,hi,0,1,1,1},{0,lo,0,lo,hi,1},{hi,lo,0,1,hi,1}};
        };
        for (float[] b : bars) box(ps, vc, sprite, b[0], b[1], b[2], b[3], b[4], b[5], light);
    }

    private static void box(PoseStack ps, VertexConsumer vc, TextureAtlasSprite sp,
                            float x1, float y1, float z1, float x2, float y2, float z2, int light) {
        // UVs come from the bar's own coordinates, so a bar shows the matching part of the sprite
        // rather than a squeezed whole.
        Matrix4f m = ps.m_85850_().m_252922_();
        Matrix3f n = ps.m_85850_().m_252943_();
        // per-face shade mimics block lighting; u/v scale with size
        face(vc, m, n, sp, light, 0, -1, 0, 0.5f, new float[][]{
                {x1, y1, z1, x1, z1}, {x2, y1, z1, x2, z1}, {x2, y1, z2, x2, z2}, {x1, y1, z2, x1, z2}});
        face(vc, m, n, sp, light, 0, 1, 0, 1.0f, new float[][]{
                {x1, y2, z1, x1, z1}, {x1, y2, z2, x1, z2}, {x2, y2, z2, x2, z2}, {x2, y2, z1, x2, z1}});
        // Bottom shades 0.5, top 1.0, z faces 0.8 and x faces 0.6. On the side faces v is 1 - y,
        // so v grows downward.
        face(vc, m, n, sp, light, 0, 0, -1, 0.8f, new float[][]{
                {x1, y1, z1, 1 - x1, 1 - y1}, {x1, y2, z1, 1 - x1, 1 - y2},
                {x2, y2, z1, 1 - x2, 1 - y2}, {x2, y1, z1, 1 - x2, 1 - y1}});
        face(vc, m, n, sp, light, 0, 0, 1, 0.8f, new float[][]{
                {x1, y1, z2, x1, 1 - y1}, {x2, y1, z2, x2, 1 - y1},
                {x2, y2, z2, x2, 1 - y2}, {x1, y2, z2, x1, 1 - y2}});
        face(vc, m, n, sp, light, -1, 0, 0, 0.6f, new float[][]{
                {x1, y1, z1, z1, 1 - y1}, {x1, y1, z2, z2, 1 - y1},
                {x1, y2, z2, z2, 1 - y2}, {x1, y2, z1, z1, 1 - y2}});
        face(vc, m, n, sp, light, 1, 0, 0, 0.6f, new float[][]{
                {x2, y1, z1, 1 - z1, 1 - y1}, {x2, y2, z1, 1 - z1, 1 - y2},
                {x2, y2, z2, 1 - z2, 1 - y2}, {x2, y1, z2, 1 - z2, 1 - y1}});
    }

    private static void face(VertexConsumer vc, Matrix4f m, Matrix3f n, TextureAtlasSprite sp,
                             int light, float nx, float ny, float nz, float shade, float[][] v) {
        // The 0..1 face coordinates are scaled by 16 before being mapped into the sprite.
        for (float[] p : v)
            vc.m_252986_(m, p[0], p[1], p[2]).m_85950_(shade, shade, shade, 1)
                    .m_7421_(sp.m_118367_(p[3] * 16), sp.m_118393_(p[4] * 16))
                    .m_86008_(OverlayTexture.f_118083_)
                    .m_85969_(light)
                    .m_252939_(n, nx, ny, nz).m_5752_();
    }
}
