// Stand-in for Mojang's GlStateManager: GL calls that do nothing.
package com.mojang.blaze3d.platform;

public class GlStateManager {
    public static void _glBindFramebuffer(int target, int framebuffer) {}

    public enum SourceFactor { ZERO, ONE, SRC_ALPHA, ONE_MINUS_SRC_ALPHA }

    public enum DestFactor { ZERO, ONE, ONE_MINUS_SRC_ALPHA, ONE_MINUS_SRC_COLOR }
}
