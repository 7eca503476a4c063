/*
 * Draws a flag block entity as one sheet of cloth made of eight strips. It takes the faction's
 * texture from FlagTextures, or white wool when there is none, and turns the sheet to the block's
 * facing. It then places it either hanging (large) or sticking out (small), with a sine wave
 * driven by world time.
 */
package com.lk.factions68.client;

import com.lk.factions68.FlagBlock;
import com.lk.factions68.FlagBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;

/** Draws the faction texture on the flag poles as one piece of cloth with a sine ripple. */
public class FlagRenderer implements BlockEntityRenderer<FlagBlockEntity> {
    public FlagRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public void m_6922_(FlagBlockEntity be, float partial, PoseStack ps, MultiBufferSource buf, int light, int overlay) {
        BlockState s = be.m_58900_();
        // Any state whose block isn't a FlagBlock draws nothing.
        if (!(s.m_60734_() instanceof FlagBlock block)) return;

        ResourceLocation tex = FlagTextures.get(be.faction());
        if (tex == null) tex = new ResourceLocation("minecraft", "textures/block/white_wool.png");

        Direction facing = s.m_61143_(FlagBlock.FACING);
        // wave phase follows world time, offset by the block position
        long t = be.m_58904_() == null ? 0 : be.m_58904_().m_46467_();
        // The phase moves 0.12 radians per tick, and the amplitude is 0.06 blocks; a
        // position-based value mod 17 offsets the phase so that neighbouring flags don't move in
        // step.
        float wave = (float) Math.sin((t + partial) * 0.12 + (be.m_58899_().m_121878_() % 17)) * 0.06f;

        ps.m_85836_();
        // Moving to the block centre first makes the rotation turn about the centre, not a corner.
        ps.m_85837_(0.5, 0, 0.5);
        ps.m_252781_(Axis.f_252436_.m_252977_(-facing.m_122435_()));

        VertexConsumer vc = buf.m_6299_(RenderType.m_110458_(tex));
        // A large flag is pushed back 0.42 and hangs from y 0.9 down to -2.1 across x -1..1; a
        // small one runs x 0..1.5 between y 1.95 and 0.95, shifted 0.08 along x.
        if (block.large) {
            ps.m_85837_(0, 0, -0.42);
            quad(ps, vc, -1f, 0.9f, 1f, -2.1f, wave, light);
        } else {
            ps.m_85837_(0.08, 0, 0);
            quad(ps, vc, 0f, 1.95f, 1.5f, 0.95f, wave, light);
        }
        ps.m_85849_();
    }

    /** A flag that ripples along its length with a sine, with more flap near the free edge. */
    private static void quad(PoseStack ps, VertexConsumer vc, float x1, float yTop, float x2, float yBot, float wave, int light) {
        Matrix4f m = ps.m_85850_().m_252922_();
        // Each strip is its own quad; u runs 0..1 along the length and v is 0 at the top and 1 at
        // the bottom.
        int strips = 8;
        for (int i = 0; i < strips; i++) {
            float a = (float) i / strips;
            float b = (float) (i + 1) / strips;
            float xa = x1 + (x2 - x1) * a;
            float xb = x1 + (x2 - x1) * b;
            // The offset is sin(2πa)·wave·a, which is 0 at the pole side and scaled up with
            // distance from it, e.g. a=0.25 gives 0.25·wave and a=0.75 gives -0.75·wave, while a=1
            // gives 0 again.
            float za = (float) Math.sin(a * Math.PI * 2) * wave * a;
            float zb = (float) Math.sin(b * Math.PI * 2) * wave * b;
            // Top-left, bottom-left, bottom-right, top-right; neighbouring strips share their edge
            // positions, so the cloth stays joined.
            vertex(vc, m, xa, yTop, za, a, 0, light);
            vertex(vc, m, xa, yBot, za, a, 1, light);
            vertex(vc, m, xb, yBot, zb, b, 1, light);
            vertex(vc, m, xb, yTop, zb, b, 0, light);
        }
    }

    private static void vertex(VertexConsumer vc, Matrix4f m, float x, float y, float z, float u, float v, int light) {
        // Full white vertex colour leaves the texture unchanged, and the normal is fixed at 0,0,1
        // in local space.
        vc.m_252986_(m, x, y, z)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_5601_(0, 0, 1)
                .m_5752_();
    }

    @Override
    public boolean m_5932_(FlagBlockEntity be) { return true; }
}
