/*
 * Registers the menu key and the flag block entity renderer on the mod bus, and a client tick
 * listener on the Forge bus. At the end of each client tick, every pending press of the key sends
 * an "open" action to the server, but only while a player exists and no screen is shown.
 */
package com.lk.factions68.client;

import com.lk.factions68.Factions68;
import com.lk.factions68.FactionsNetwork;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;

public final class FactionsClient {
    private FactionsClient() {}

    public static final KeyMapping MENU = new KeyMapping(
            "key.factions68.menu", InputConstants.Type.KEYSYM,
            89, "key.categories.factions68");

    public static void init(IEventBus modBus) {
        modBus.addListener((RegisterKeyMappingsEvent e) -> e.register(MENU));
        modBus.addListener((EntityRenderersEvent.RegisterRenderers e) ->
                e.registerBlockEntityRenderer(Factions68.FLAG_BE.get(), FlagRenderer::new));
        MinecraftForge.EVENT_BUS.addListener(FactionsClient::tick);
    }

    private static void tick(TickEvent.ClientTickEvent e) {
        // Only the END phase is handled, so presses are checked once per tick.
        if (e.phase != TickEvent.Phase.END) return;
        var mc = Minecraft.m_91087_();
        // The loop drains every queued press, so none carry over to the next tick; presses made
        // while a screen is open or there is no player are dropped.
        while (MENU.m_90859_()) {
            if (mc.f_91074_ != null && mc.f_91080_ == null) {
                FactionsNetwork.CHANNEL.sendToServer(new FactionsNetwork.Action("open", new CompoundTag()));
            }
        }
    }
}
