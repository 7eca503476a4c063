package com.lk.villages68.client;

import com.lk.villages68.VRegistry;
import com.lk.villages68.net.FriendlyFirePacket;
import com.lk.villages68.net.VNetwork;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;

/** Client-only wiring: entity/BE renderers + the friendly-fire keybind. */
public final class VClient {

    private VClient() {
    }

    public static void init(IEventBus bus) {
        // Settlers and guards share one renderer class; the turret block entity gets its own.
        bus.addListener((EntityRenderersEvent.RegisterRenderers e) -> {
            e.registerEntityRenderer(VRegistry.SETTLER.get(), PeopleRenderer::new);
            e.registerEntityRenderer(VRegistry.GUARD.get(), PeopleRenderer::new);
            e.registerBlockEntityRenderer(VRegistry.TURRET_BE.get(), TurretRenderer::new);
        });
        // The turret head model is registered here so the BER can fetch it.
        bus.addListener((ModelEvent.RegisterAdditional e) -> e.register(TurretRenderer.HEAD));
        // The mapping has to be registered in this event on the mod bus for it to appear in the
        // controls screen.
        bus.addListener((RegisterKeyMappingsEvent e) -> e.register(VClient.FRIENDLY_FIRE));
        // Drain queued key presses at the end of the client tick; each one sends a toggle packet.
        MinecraftForge.EVENT_BUS.addListener((TickEvent.ClientTickEvent e) -> {
            // Only the END phase is used, so the queue is drained once per tick.
            if (e.phase != TickEvent.Phase.END) return;
            // Several presses queued in one tick each send a packet, so an even number of presses
            // toggles back.
            while (FRIENDLY_FIRE.m_90859_()) {
                // The press is still taken from the queue here, so with this null it is dropped
                // rather than sent later.
                if (Minecraft.m_91087_().f_91074_ == null) continue;
                VNetwork.CHANNEL.sendToServer(new FriendlyFirePacket());
            }
        });
    }

    /** Toggles whether the player may hurt their own people. Default G, rebindable in controls. */
    public static final KeyMapping FRIENDLY_FIRE = new KeyMapping(
            "key.villages68.friendly_fire", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, 71, "key.categories.redo68");
}
