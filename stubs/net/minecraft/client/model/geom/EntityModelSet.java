// Stand-in for Minecraft's EntityModelSet: bakes the model layers the mods registered; any other layer is an empty root.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.model.geom.builders.LayerDefinition;

public class EntityModelSet {
    /** The layer definitions registered through Forge's RegisterLayerDefinitions. */
    public static final Map<ModelLayerLocation, Supplier<LayerDefinition>> LAYERS = new HashMap<>();

    /** bakeLayer: a registered layer's root; otherwise an empty root, whose children are made as they are asked for */
    public ModelPart m_171103_(ModelLayerLocation layer) {
        Supplier<LayerDefinition> definition = LAYERS.get(layer);
        return definition != null ? definition.get().m_171564_() : new ModelPart(List.of(), Map.of());
    }
}
