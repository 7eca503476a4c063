// Stand-in for Minecraft's Model: a model that draws nothing.
package net.minecraft.client.model;

import java.util.function.Function;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public abstract class Model {
    /**
     * The function is ignored here; Minecraft's Model keeps it for renderType.
     */
    public Model(Function<ResourceLocation, RenderType> renderType) {}

    /** renderToBuffer */
    public abstract void m_7695_(PoseStack pose, VertexConsumer buffer, int light, int overlay, float r, float g, float b, float a);
}
