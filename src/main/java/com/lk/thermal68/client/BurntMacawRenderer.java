package com.lk.thermal68.client;

import com.lk.thermal68.fire.BurntMacawBlock;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraftforge.client.model.data.ModelData;

/**
 * Draws a {@code BurntMacawBlock.BE} as its original block, darkened by rendering it at a quarter of
 * the light it actually receives.
 */
public class BurntMacawRenderer implements BlockEntityRenderer<BurntMacawBlock.BE> {

    public BurntMacawRenderer(BlockEntityRendererProvider.Context ctx) {
    }

    @Override
    public void m_6922_(BurntMacawBlock.BE afflicted, float partialTick, PoseStack pose, MultiBufferSource buffer,
                        int light, int overlay) {
        // Nothing is drawn when the stored original state fails this check.
        if (afflicted.original.m_60795_()) return;
        // Quarter both the block and sky light levels so the block looks charred.
        int blockLight = LightTexture.m_109883_(light) / 4;
        int skyLight = LightTexture.m_109894_(light) / 4;
        // The passed overlay is replaced by the default one. Integer division floors the light:
        // levels 15 and 15 become 3 and 3, and anything below 4 becomes 0.
        Minecraft.m_91087_().m_91289_().renderSingleBlock(afflicted.original, pose, buffer,
                LightTexture.m_109885_(blockLight, skyLight), OverlayTexture.f_118083_, ModelData.EMPTY, null);
    }
}
