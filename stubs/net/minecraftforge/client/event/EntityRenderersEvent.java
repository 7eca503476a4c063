// Stand-in for Forge's EntityRenderersEvent: the mod bus events that register entity renderers, model layers and render layers.
package net.minecraftforge.client.event;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.Event;

public class EntityRenderersEvent extends Event {
    protected EntityRenderersEvent() {}

    public static class RegisterRenderers extends EntityRenderersEvent {
        public RegisterRenderers() {}

        /** The renderer providers registered, by type, as the game keeps them to build its renderers. */
        public static final Map<EntityType<?>, EntityRendererProvider<?>> ENTITIES = new HashMap<>();
        public static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> BLOCK_ENTITIES = new HashMap<>();

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> entityType, EntityRendererProvider<T> entityRendererProvider) { ENTITIES.put(entityType, entityRendererProvider); }

        public <T extends BlockEntity> void registerBlockEntityRenderer(BlockEntityType<? extends T> blockEntityType, BlockEntityRendererProvider<T> blockEntityRendererProvider) { BLOCK_ENTITIES.put(blockEntityType, blockEntityRendererProvider); }
    }

    public static class RegisterLayerDefinitions extends EntityRenderersEvent {
        public RegisterLayerDefinitions() {}

        /** The layer definitions registered, which the model set bakes. */
        public static final Map<ModelLayerLocation, Supplier<LayerDefinition>> LAYERS = new HashMap<>();

        public void registerLayerDefinition(ModelLayerLocation layerLocation, Supplier<LayerDefinition> supplier) { LAYERS.put(layerLocation, supplier); }
    }

    public static class AddLayers extends EntityRenderersEvent {
        public AddLayers() {}

        /**
         * Gives no skins and null for every skin, renderer and model set, where Forge returns the
         * game's player renderers by skin name, the renderer of a type and the entity model set.
         */
        public Set<String> getSkins() { return Set.of(); }

        public <R extends LivingEntityRenderer<? extends Player, ? extends EntityModel<? extends Player>>> R getSkin(String skinName) { return null; }

        public <R extends LivingEntityRenderer<?, ?>> R getRenderer(EntityType<?> entityType) { return null; }

        public EntityModelSet getEntityModels() { return null; }
    }
}
