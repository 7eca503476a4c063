// Stand-in for Minecraft's BakedModel: a baked model, with Forge's particle icon lookup.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraftforge.client.model.data.ModelData;

public interface BakedModel {
    default TextureAtlasSprite getParticleIcon(ModelData data) { return new TextureAtlasSprite(TextureAtlas.f_118259_); }
}
