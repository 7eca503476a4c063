// Stand-in for Mojang's TextureTarget: an off-screen framebuffer; draws nothing.
package com.mojang.blaze3d.pipeline;

public class TextureTarget extends RenderTarget {
    public TextureTarget(int width, int height, boolean useDepth, boolean onOsx) { super(width, height); }
}
