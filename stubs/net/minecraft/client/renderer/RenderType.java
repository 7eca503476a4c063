// Stand-in for Minecraft's RenderType: a render type's name and texture.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

/**
 * Each call here makes a new instance without equals, so two calls never compare equal. Minecraft
 * returns shared constants, or memoized types per texture, that carry a vertex format and render
 * state.
 */
public class RenderType {
    private final String name;

    protected RenderType(String name) { this.name = name; }

    private static RenderType of(String name, ResourceLocation texture) { return new RenderType(name + "[" + texture + "]"); }

    /** cutout */
    public static RenderType m_110463_() { return new RenderType("cutout"); }

    /** leash */
    public static RenderType m_110475_() { return new RenderType("leash"); }

    /** waterMask */
    public static RenderType m_110478_() { return new RenderType("water_mask"); }

    /** lines */
    public static RenderType m_110504_() { return new RenderType("lines"); }

    /** debugQuads */
    public static RenderType m_269166_() { return new RenderType("debug_quads"); }

    /** guiOverlay */
    public static RenderType m_286086_() { return new RenderType("gui_overlay"); }

    /** armorCutoutNoCull */
    public static RenderType m_110431_(ResourceLocation texture) { return of("armor_cutout_no_cull", texture); }

    /** entitySolid */
    public static RenderType m_110452_(ResourceLocation texture) { return of("entity_solid", texture); }

    /** entityTranslucent */
    public static RenderType m_110458_(ResourceLocation texture) { return of("entity_translucent", texture); }

    /** entityCutoutNoCull */
    public static RenderType m_110473_(ResourceLocation texture) { return of("entity_cutout_no_cull", texture); }

    /** eyes */
    public static RenderType m_110488_(ResourceLocation texture) { return of("eyes", texture); }

    @Override
    public String toString() { return name; }
}
