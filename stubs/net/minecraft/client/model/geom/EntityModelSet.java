// Stand-in for Minecraft's EntityModelSet: bakes the model layers registered.
package net.minecraft.client.model.geom;

import java.util.List;
import java.util.Map;

public class EntityModelSet {
    /** bakeLayer: the layer's registered definition; else an empty root, whose children are made as they are asked for */
    public ModelPart m_171103_(ModelLayerLocation layer) {
        var definition = net.minecraftforge.client.event.EntityRenderersEvent.RegisterLayerDefinitions.LAYERS.get(layer);
        return definition != null ? definition.get().m_171564_() : new ModelPart(List.of(), Map.of());
    }
}
