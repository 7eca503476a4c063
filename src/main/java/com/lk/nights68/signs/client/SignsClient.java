package com.lk.nights68.signs.client;

import com.lk.nights68.signs.SignBlockEntity;
import com.lk.nights68.signs.Signs;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;

/**
 * Client-side setup of the signs: the renderer, texture upkeep and the
 * painting screen.
 */
public final class SignsClient {
    private SignsClient() {}

    public static void init(IEventBus modBus) {
        modBus.addListener((EntityRenderersEvent.RegisterRenderers e) ->
                e.registerBlockEntityRenderer((BlockEntityType) Signs.SIGN_BE.get(), SignRenderer::new));
        MinecraftForge.EVENT_BUS.addListener((TickEvent.ClientTickEvent e) -> {
            // The tick event fires in two phases. Acting only on END counts each tick once.
            if (e.phase == TickEvent.Phase.END) SignTextures.tidy();
        });
    }

    /**
     * Opens the painting screen for the sign at pos, if the client has its
     * block entity.
     */
    public static void open(BlockPos pos) {
        Minecraft mc = Minecraft.m_91087_();
        // Does nothing when there is no level or the block entity at pos is not a sign.
        if (mc.f_91073_ != null
                && mc.f_91073_.m_7702_(pos) instanceof SignBlockEntity be)
            mc.m_91152_(new SignScreen(be));
    }
}
