// Stand-in for Minecraft's AbstractZombieRenderer: a zombie renderer with its armour models; draws nothing.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.ZombieModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Zombie;

public abstract class AbstractZombieRenderer<T extends Zombie, M extends ZombieModel<T>> extends HumanoidMobRenderer<T, M> {
    private static final ResourceLocation ZOMBIE = new ResourceLocation("textures/entity/zombie/zombie.png");

    /**
     * Ignores the armour models; Minecraft adds an armour layer with them.
     */
    protected AbstractZombieRenderer(EntityRendererProvider.Context context, M model, M innerArmor, M outerArmor) { super(context, model, 0.5f); }

    @Override
    public ResourceLocation m_5478_(T entity) { return ZOMBIE; }
}
