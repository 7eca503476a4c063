// Stand-in for Minecraft's HumanoidMobRenderer: a humanoid mob renderer; draws nothing.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;

public class HumanoidMobRenderer<T extends Mob, M extends HumanoidModel<T>> extends MobRenderer<T, M> {
    private static final ResourceLocation DEFAULT = new ResourceLocation("textures/entity/steve.png");

    /**
     * Adds no head, elytra or held-item layers, which Minecraft's does.
     */
    public HumanoidMobRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) { super(context, model, shadowRadius); }

    @Override
    public ResourceLocation m_5478_(T entity) { return DEFAULT; }
}
