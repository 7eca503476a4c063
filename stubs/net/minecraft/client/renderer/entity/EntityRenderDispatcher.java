// Stand-in for Minecraft's EntityRenderDispatcher: the entity renderers by type; draws nothing.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import org.joml.Quaternionf;

import net.minecraft.client.Camera;
import net.minecraft.client.Options;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderDispatcher {
    /** renderers */
    public Map<EntityType<?>, EntityRenderer<?>> f_114362_ = new HashMap<>();
    /** camera */
    public Camera f_114358_ = new Camera();
    /** options */
    public final Options f_114360_;
    private final ItemInHandRenderer itemInHandRenderer = new ItemInHandRenderer();

    public EntityRenderDispatcher(Options options) { this.f_114360_ = options; }

    /** getRenderer: the renderer registered for the entity's type, made on first use, or null */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        // Makes the renderer on first lookup from Forge's registered providers and keeps only
        // non-null ones; Minecraft builds all on resource reload and picks players' renderers by
        // skin model.
        return (EntityRenderer<? super T>) f_114362_.computeIfAbsent(entity.m_6095_(), type -> {
            EntityRendererProvider<?> provider = net.minecraftforge.client.event.EntityRenderersEvent.RegisterRenderers.ENTITIES.get(type);
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
            return provider == null ? null : provider.m_174009_(new EntityRendererProvider.Context(this, mc.m_91291_(), mc.m_91289_(), null, mc.m_91098_(), mc.m_167973_(), mc.f_91062_));
        });
    }

    /** getItemInHandRenderer */
    public ItemInHandRenderer m_234586_() { return itemInHandRenderer; }

    /** cameraOrientation */
    public Quaternionf m_253208_() { return new Quaternionf(); }
}
