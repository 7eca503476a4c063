/*
 * Draws a sagging red line from the machine's block to each linked block. Each line is split into
 * straight pieces, and longer links get more pieces. All coordinates are offsets from the
 * machine's own block position.
 */
package com.lk.electrical68.client;

import com.lk.electrical68.raid.BlastingMachineBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Draws sagging red lines from the machine to every linked position. */
public class BlastingMachineRenderer implements BlockEntityRenderer<BlastingMachineBlockEntity> {

    public BlastingMachineRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public void m_6922_(BlastingMachineBlockEntity be, float pt, PoseStack ps,
                        MultiBufferSource buf, int light, int overlay) {
        // With no links there is nothing to draw, so the method returns before it asks for a
        // vertex buffer.
        if (be.links.isEmpty()) return;
        VertexConsumer vc = buf.m_6299_(RenderType.m_110504_());
        Matrix4f m = ps.m_85850_().m_252922_();
        Matrix3f n = ps.m_85850_().m_252943_();
        BlockPos o = be.m_58899_();
        // The start sits at the block centre, 0.55 up. Each end point is the target block's
        // centre, 0.3 up.
        float sx = 0.5F, sy = 0.55F, sz = 0.5F;
        for (BlockPos c : be.links) {
            float ex = c.m_123341_() - o.m_123341_() + 0.5F;
            float ey = c.m_123342_() - o.m_123342_() + 0.3F;
            float ez = c.m_123343_() - o.m_123343_() + 0.5F;
            // Only horizontal distance counts, so a link straight up has a len near 0 and almost
            // no sag.
            float len = (float) Math.sqrt((ex - sx) * (ex - sx) + (ez - sz) * (ez - sz));
            // The cast applies before the doubling. For example, len 5.3 gives 10 pieces, len 0.4
            // gives 0 and is raised to 2, and len 15 gives 30 and is capped at 24.
            int seg = Math.max(2, Math.min(24, (int) len * 2));
            float px = sx, py = sy, pz = sz;
            for (int i = 1; i <= seg; i++) {
                float t = i / (float) seg;
                float x = sx + (ex - sx) * t;
                float z = sz + (ez - sz) * t;
                // Since sin(PI*t) is zero at both ends, the sag never moves the end points. The
                // deepest drop comes at the middle: 0.6 for len 10, capped at 1.2 once len reaches
                // 20.
                float y = sy + (ey - sy) * t - (float) Math.sin(Math.PI * t) * Math.min(1.2F, len * 0.06F);
                float dx = x - px;
                float dy = y - py;
                float dz = z - pz;
                // The tiny addition keeps the normalising division finite when two points
                // coincide.
                float l = (float) Math.sqrt(dx * dx + dy * dy + dz * dz) + 0.0001F;
                // Each piece is written as a vertex pair, start then end, with its normal along
                // the piece.
                vc.m_252986_(m, px, py, pz).m_6122_(140, 30, 30, 255)
                        .m_252939_(n, dx / l, dy / l, dz / l).m_5752_();
                vc.m_252986_(m, x, y, z).m_6122_(140, 30, 30, 255)
                        .m_252939_(n, dx / l, dy / l, dz / l).m_5752_();
                px = x;
                py = y;
                pz = z;
            }
        }
    }

    @Override
    public boolean m_5932_(BlastingMachineBlockEntity be) {
        return true;
    }

    @Override
    public int m_142163_() {
        return 96;
    }
}
