// Stand-in for Minecraft's ModelManager: every model is the missing model.
package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;

public class ModelManager {
    private final BakedModel missing = new BakedModel() {};

    /** getMissingModel */
    public BakedModel m_119409_() { return missing; }

    public BakedModel getModel(ResourceLocation id) { return missing; }
}
