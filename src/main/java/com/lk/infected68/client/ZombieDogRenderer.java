/*
 * Draws ZombieDog with a ZombieDogModel baked from the InfectedClient.ZOMBIE_DOG layer, a 0.5
 * shadow radius and one fixed texture. It also adds an eyes layer that draws a second texture over
 * the model.
 */
package com.lk.infected68.client;

import com.lk.infected68.entity.ZombieDog;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.resources.ResourceLocation;

public class ZombieDogRenderer extends MobRenderer<ZombieDog, ZombieDogModel> {
    private static final ResourceLocation TEX =
            new ResourceLocation("infected68", "textures/entity/zombie_dog.png");
    // glowing eye layer
    private static final RenderType EYES =
            RenderType.m_110488_(new ResourceLocation("infected68", "textures/entity/zombie_dog_eyes.png"));

    public ZombieDogRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new ZombieDogModel(ctx.m_174023_(InfectedClient.ZOMBIE_DOG)), 0.5f);
        m_115326_(new EyesLayer<ZombieDog, ZombieDogModel>(this) {
            @Override
            public RenderType m_5708_() {
                return EYES;
            }
        });
    }

    @Override
    public ResourceLocation m_5478_(ZombieDog e) {
        return TEX;
    }
}
