package com.lk.electrical68.network;

import com.lk.electrical68.light.NightVisionItem;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the night-vision key; flips the goggles worn in the Night Vision slot. No payload. */
public class NightVisionPacket {

    public NightVisionPacket() {}

    public NightVisionPacket(FriendlyByteBuf buf) {}

    public void encode(FriendlyByteBuf buf) {}

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer p = ctx.get().getSender();
        if (p != null) NightVisionItem.toggleWorn(p);
    }
}
