// Stand-in for Minecraft's MultiBufferSource: a buffer for each render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    /** getBuffer */
    VertexConsumer m_6299_(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final BufferBuilder builder = new BufferBuilder();

        @Override
        public VertexConsumer m_6299_(RenderType type) { return builder; }

        /** endBatch */
        public void m_109911_() {}

        /** endBatch */
        public void m_109912_(RenderType type) {}
    }
}
