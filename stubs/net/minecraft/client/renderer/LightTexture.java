// Stand-in for Minecraft's LightTexture: packed light values and the 16 by 16 lightmap image.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.world.level.dimension.DimensionType;

public class LightTexture {
    /** FULL_BRIGHT */
    public static final int f_173040_ = 15728880;
    private final DynamicTexture lightTexture = new DynamicTexture(16, 16, false);
    private final NativeImage lightPixels = lightTexture.m_117991_();

    /** pack */
    public static int m_109885_(int block, int sky) { return block << 4 | sky << 20; }

    /** block */
    public static int m_109883_(int packed) { return packed >> 4 & 0xFFFF; }

    /** sky */
    public static int m_109894_(int packed) { return packed >> 20 & 0xFFFF; }

    /** getBrightness */
    public static float m_234316_(DimensionType type, int light) {
        float f = light / 15f;
        // The dimension type's ambient light is ignored; Minecraft lerps this value toward 1 by
        // it.
        return f / (4f - 3f * f);
    }
}
