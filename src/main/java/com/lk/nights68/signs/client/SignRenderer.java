package com.lk.nights68.signs.client;

import com.lk.nights68.signs.SignBlock;
import com.lk.nights68.signs.SignBlockEntity;
import com.lk.nights68.signs.SignKind;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Draws a sign: the wooden board of its kit (on a post when standing, against the wall behind
 * otherwise) and the painted picture on the board's front.
 */
public class SignRenderer implements BlockEntityRenderer<SignBlockEntity> {

    /** Board thickness and post width: 2 px, in blocks. */
    private static final float T = 0.125f;

    public SignRenderer(BlockEntityRendererProvider.Context ctx) {}

    /** Boards wider than a block reach past its bounds. */
    @Override
    public boolean m_5932_(SignBlockEntity be) { return true; }

    @Override
    public void m_6922_(SignBlockEntity be, float partial, PoseStack ps, MultiBufferSource buf, int light, int overlay) {
        BlockState s = be.m_58900_();
        if (!(s.m_60734_() instanceof SignBlock)) return;
        SignKind k = be.kind();
        boolean wall = s.m_61143_(SignBlock.WALL);
        float w = k.width / 2, h = k.height;
        // A wall board is centred on the block; a standing board sits on its post, half a block up.
        float y0 = wall ? 0.5f - h / 2 : 0.5f;
        float z0 = wall ? -0.5f : -T / 2;

        ps.m_85836_();
        ps.m_85837_(0.5, 0, 0.5);
        // Local +z is the way the sign faces.
        ps.m_252781_(Axis.f_252436_.m_252977_(-s.m_61143_(SignBlock.FACING).m_122435_()));
        VertexConsumer wood = buf.m_6299_(RenderType.m_110458_(TextureAtlas.f_118259_));
        box(ps, wood, sprite(k.planks()), -w, y0, z0, w, y0 + h, z0 + T, light);
        if (!wall) box(ps, wood, sprite(k.post()), -T / 2, 0, -T / 2, T / 2, 0.5f, T / 2, light);

        // The picture lies just in front of the board, its first pixel at the top left.
        VertexConsumer pic = buf.m_6299_(RenderType.m_110458_(SignTextures.get(be)));
        Matrix4f m = ps.m_85850_().m_252922_();
        Matrix3f n = ps.m_85850_().m_252943_();
        float z = z0 + T + 0.002f;
        vert(pic, m, n, -w, y0 + h, z, 0, 0, 0, 0, 1, light);
        vert(pic, m, n, -w, y0, z, 0, 1, 0, 0, 1, light);
        vert(pic, m, n, w, y0, z, 1, 1, 0, 0, 1, light);
        vert(pic, m, n, w, y0 + h, z, 1, 0, 0, 0, 1, light);
        ps.m_85849_();
    }

    private static TextureAtlasSprite sprite(String path) {
        return Minecraft.m_91087_().m_91258_(TextureAtlas.f_118259_).apply(new ResourceLocation(path));
    }

    /** An axis-aligned box in blocks, the whole sprite on each face. */
    private static void box(PoseStack ps, VertexConsumer vc, TextureAtlasSprite sp,
                            float x0, float y0, float z0, float x1, float y1, float z1, int light) {
        Matrix4f m = ps.m_85850_().m_252922_();
        Matrix3f n = ps.m_85850_().m_252943_();
        float u0 = sp.m_118367_(0), u1 = sp.m_118367_(16), v0 = sp.m_118393_(0), v1 = sp.m_118393_(16);
        // Faces: +z, -z, +x, -x, +y, -y.
        face(vc, m, n, x0, y1, z1, x0, y0, z1, x1, y0, z1, x1, y1, z1, 0, 0, 1, u0, v0, u1, v1, light);
        face(vc, m, n, x1, y1, z0, x1, y0, z0, x0, y0, z0, x0, y1, z0, 0, 0, -1, u0, v0, u1, v1, light);
        face(vc, m, n, x1, y1, z1, x1, y0, z1, x1, y0, z0, x1, y1, z0, 1, 0, 0, u0, v0, u1, v1, light);
        face(vc, m, n, x0, y1, z0, x0, y0, z0, x0, y0, z1, x0, y1, z1, -1, 0, 0, u0, v0, u1, v1, light);
        face(vc, m, n, x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0, 0, 1, 0, u0, v0, u1, v1, light);
        face(vc, m, n, x0, y0, z1, x0, y0, z0, x1, y0, z0, x1, y0, z1, 0, -1, 0, u0, v0, u1, v1, light);
    }

    /** Corners top left, bottom left, bottom right, top right, as seen from outside. */
    private static void face(VertexConsumer vc, Matrix4f m, Matrix3f n,
                             float x1, float y1, float z1, float x2, float y2, float z2,
                             float x3, float y3, float z3, float x4, float y4, float z4,
                             float nx, float ny, float nz, float u0, float v0, float u1, float v1, int light) {
        vert(vc, m, n, x1, y1, z1, u0, v0, nx, ny, nz, light);
        vert(vc, m, n, x2, y2, z2, u0, v1, nx, ny, nz, light);
        vert(vc, m, n, x3, y3, z3, u1, v1, nx, ny, nz, light);
        vert(vc, m, n, x4, y4, z4, u1, v0, nx, ny, nz, light);
    }

    private static void vert(VertexConsumer vc, Matrix4f m, Matrix3f n, float x, float y, float z,
                             float u, float v, float nx, float ny, float nz, int light) {
        vc.m_252986_(m, x, y, z).m_6122_(255, 255, 255, 255).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light)
                .m_252939_(n, nx, ny, nz).m_5752_();
    }
}
