/*
 * Draws the infected zombie model a second time with the bile texture, only for spitter zombies
 * that are not invisible. It reuses the parent renderer's model, so the overlay takes the same
 * pose as the body underneath.
 */
package com.lk.infected68.client;

import com.lk.infected68.entity.InfectedZombie;
import com.lk.infected68.entity.SpitterZombie;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;

/** Bile texture overlay drawn on visible spitter zombies. */
public class BileLayer<T extends InfectedZombie> extends RenderLayer<T, InfectedZombieModel<T>> {

    private static final ResourceLocation TEX =
            new ResourceLocation("infected68", "textures/entity/spitter_bile.png");

    public BileLayer(RenderLayerParent<T, InfectedZombieModel<T>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack ps, MultiBufferSource buffers, int light, T e,
                        float swing, float amount, float pt, float age, float headYaw, float headPitch) {
        // The layer is typed for every infected zombie, so this check limits the overlay to
        // spitters. Invisible ones get no overlay.
        if (!(e instanceof SpitterZombie) || e.m_20145_()) return;

        // A white tint (1, 1, 1) leaves the bile texture's own colours unchanged.
        m_117376_(m_117386_(), TEX, ps, buffers, light, e, 1f, 1f, 1f);
    }
}
