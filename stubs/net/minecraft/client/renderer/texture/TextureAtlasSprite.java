// Stand-in for Minecraft's TextureAtlasSprite: a sprite's name and its whole-texture UVs.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
    private final ResourceLocation name;

    public TextureAtlasSprite(ResourceLocation name) { this.name = name; }

    /** getU */
    public float m_118367_(double u) { return (float) (u / 16.0); }

    /** getV */
    public float m_118393_(double v) { return (float) (v / 16.0); }

    @Override
    public String toString() { return name.toString(); }
}
