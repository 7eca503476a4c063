// Stand-in for Minecraft's EntityModel: an entity model's animation state; draws nothing.
package net.minecraft.client.model;

import java.util.function.Function;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * Keeps only attackTime, while Minecraft's model also tracks riding and young.
 */
public abstract class EntityModel<T extends Entity> extends Model {
    /** attackTime */
    public float f_102608_;

    protected EntityModel() { this(RenderType::m_110458_); }

    protected EntityModel(Function<ResourceLocation, RenderType> renderType) { super(renderType); }

    /** setupAnim */
    public abstract void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch);
}
