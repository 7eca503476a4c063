// Stand-in for Minecraft's EntityModelSet: bakes model layers, whose definitions aren't loaded here.
package net.minecraft.client.model.geom;

import java.util.List;
import java.util.Map;

public class EntityModelSet {
    /** bakeLayer: an empty root, whose children are made as they are asked for */
    public ModelPart m_171103_(ModelLayerLocation layer) { return new ModelPart(List.of(), Map.of()); }
}
