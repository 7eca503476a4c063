/*
 * Renders a fuel barrel entity by drawing its item stack in the world, raised half a block and
 * turned with the entity. While the hurt flash is positive it also wobbles the barrel.
 */
package com.lk.electrical68.client;

import com.lk.electrical68.entity.FuelBarrelEntity;
import com.lk.electrical68.registry.ModRegistry;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class FuelBarrelRenderer extends EntityRenderer<FuelBarrelEntity> {
    private ItemStack stack;

    public FuelBarrelRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.35f;
    }

    @Override
    public void m_7392_(FuelBarrelEntity e, float yaw, float partial, PoseStack ps,
                        MultiBufferSource buffers, int light) {
        // The stack is built on the first render and reused for every later barrel.
        if (stack == null) stack = new ItemStack((ItemLike) ModRegistry.FUEL_BARREL_ITEM.get());
        ps.m_85836_();
        float flash = e.getHurtFlash() - partial;
        // The partial tick is subtracted from the hurt flash; while the result is positive, the
        // wobble angle is sin(flash*2.2)*flash*0.5, so flash 2 gives about -0.95 and the angle
        // shrinks toward 0 as flash approaches 0.
        if (flash > 0) {
            ps.m_252781_(Axis.f_252403_.m_252977_((float) Math.sin(flash * 2.2f) * flash * 0.5f));
        }
        ps.m_85837_(0, 0.5, 0);
        ps.m_252781_(Axis.f_252436_.m_252977_(-e.m_146908_()));
        Minecraft.m_91087_().m_91291_().m_269128_(stack, ItemDisplayContext.NONE,
                light, OverlayTexture.f_118083_, ps, buffers, e.m_9236_(), e.m_19879_());
        ps.m_85849_();
        // Called after the pose is restored, so the base rendering uses the untransformed stack.
        super.m_7392_(e, yaw, partial, ps, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(FuelBarrelEntity e) {
        return TextureAtlas.f_118259_;
    }
}
