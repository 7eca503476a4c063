// Stand-in for Minecraft's TextureManager: the textures by name; uploads nothing.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();
    private final Set<Tickable> tickableTextures = new HashSet<>();
    private final Map<String, Integer> prefixes = new HashMap<>();

    /** register */
    public void m_118495_(ResourceLocation id, AbstractTexture texture) {
        AbstractTexture old = byPath.put(id, texture);
        // The replaced texture is dropped from ticking but not closed, unlike Minecraft, which
        // closes it.
        if (old != null && old != texture) tickableTextures.remove(old);
        if (texture instanceof Tickable t) tickableTextures.add(t);
    }

    /** register, under a fresh dynamic name */
    public ResourceLocation m_118490_(String prefix, DynamicTexture texture) {
        int n = prefixes.merge(prefix, 1, Integer::sum);
        ResourceLocation id = new ResourceLocation("dynamic/" + prefix + "_" + n);
        m_118495_(id, texture);
        return id;
    }

    /** release */
    public void m_118513_(ResourceLocation id) {
        AbstractTexture t = byPath.remove(id);
        if (t != null) {
            if (t instanceof Tickable tick) tickableTextures.remove(tick);
            t.close();
        }
    }
}
