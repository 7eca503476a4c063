// Stand-in for Minecraft's AbstractTexture: a texture; uploads nothing.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    @Override
    public void close() {}
}
