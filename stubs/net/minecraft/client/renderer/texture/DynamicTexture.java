// Stand-in for Minecraft's DynamicTexture: a texture over an image it keeps; uploads nothing.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
    private final NativeImage pixels;

    public DynamicTexture(int width, int height, boolean clear) { this.pixels = new NativeImage(width, height, clear); }

    /** getPixels */
    public NativeImage m_117991_() { return pixels; }

    /** upload */
    public void m_117985_() {}
}
