/*
 * Draws only the turret's head model each frame. It rotates the head by a yaw and pitch that are
 * blended between their previous and current values by the partial tick.
 */
package com.lk.villages68.client;

import com.lk.villages68.block.TurretBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.client.model.data.ModelData;

/** Turns the turret head by its interpolated yaw and pitch. */
public class TurretRenderer implements BlockEntityRenderer<TurretBlockEntity> {

    public static final ResourceLocation HEAD =
            new ResourceLocation("villages68", "block/turret_head");

    public TurretRenderer(BlockEntityRendererProvider.Context ctx) {
    }

    @Override
    public void m_6922_(TurretBlockEntity t, float pt, PoseStack ps, MultiBufferSource buf,
                       int light, int overlay) {
        // The head model is looked up by its location on every call.
        BakedModel head = Minecraft.m_91087_().m_91304_().getModel(HEAD);
        float yaw = Mth.m_14189_(pt, t.prevYaw, t.rYaw);
        float pitch = Mth.m_14179_(pt, t.prevPitch, t.rPitch);
        // Push and pop keep these transforms from leaking into later renders.
        ps.m_85836_();
        // The rotation happens around the point (0.5, 0.75, 0.5) of the block: move there, turn,
        // then move back. Yaw is applied negated, then pitch.
        ps.m_85837_(0.5, 0.75, 0.5);
        ps.m_252781_(Axis.f_252436_.m_252977_(-yaw));
        ps.m_252781_(Axis.f_252529_.m_252977_(pitch));
        ps.m_85837_(-0.5, -0.75, -0.5);
        // Drawn with a plain white tint, so the model's own colours show, at the light and overlay
        // values the block was given.
        Minecraft.m_91087_().m_91289_().m_110937_().renderModel(
                ps.m_85850_(), buf.m_6299_(RenderType.m_110463_()), null, head,
                1.0F, 1.0F, 1.0F, light, overlay, ModelData.EMPTY, RenderType.m_110463_());
        ps.m_85849_();
    }
}
