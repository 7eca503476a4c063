// Stand-in for Minecraft's LevelRenderer: draws nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.AABB;

public class LevelRenderer {
    /** getLightColor: full light here */
    public static int m_109541_(BlockGetter level, BlockPos pos) { return LightTexture.f_173040_; }

    /** renderLineBox: nothing is drawn */
    public static void m_109646_(PoseStack pose, VertexConsumer buffer, AABB box, float r, float g, float b, float a) {}

    /** renderLineBox: nothing is drawn */
    public static void m_109608_(PoseStack pose, VertexConsumer buffer, double minX, double minY, double minZ, double maxX, double maxY, double maxZ, float r, float g, float b, float a) {}

    /** allChanged */
    public void m_109818_() {}
}
