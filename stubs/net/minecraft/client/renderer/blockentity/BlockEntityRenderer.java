// Stand-in for Minecraft's BlockEntityRenderer: draws a block entity.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Default shouldRender always gives true; Minecraft checks distance to the camera.
 */
public interface BlockEntityRenderer<T extends BlockEntity> {
    /** render */
    void m_6922_(T blockEntity, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay);

    /** shouldRenderOffScreen */
    default boolean m_5932_(T blockEntity) { return false; }

    /** getViewDistance */
    default int m_142163_() { return 64; }

    /** shouldRender */
    default boolean m_142756_(T blockEntity, Vec3 camera) { return true; }
}
