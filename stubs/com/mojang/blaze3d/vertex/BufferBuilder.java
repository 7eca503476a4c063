// Stand-in for Mojang's BufferBuilder: a vertex buffer that keeps nothing.
package com.mojang.blaze3d.vertex;

/**
 * No building state: Minecraft's BufferBuilder throws on a double begin or an end without begin;
 * this one never throws.
 */
public class BufferBuilder implements VertexConsumer {
    /** begin */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {}

    /** end */
    public RenderedBuffer m_231175_() { return new RenderedBuffer(); }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) { return this; }

    @Override
    public VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }

    @Override
    public VertexConsumer m_7421_(float u, float v) { return this; }

    @Override
    public VertexConsumer m_7122_(int u, int v) { return this; }

    @Override
    public VertexConsumer m_7120_(int u, int v) { return this; }

    @Override
    public VertexConsumer m_5601_(float x, float y, float z) { return this; }

    @Override
    public void m_5752_() {}

    @Override
    public void m_7404_(int r, int g, int b, int a) {}

    @Override
    public void m_141991_() {}

    public static class RenderedBuffer {}
}
