package com.lk.villages68.net;

import com.lk.villages68.FriendlyFire;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** The friendly-fire key, client to server. No payload: the server flips the sender's setting. */
public final class FriendlyFirePacket {

    public FriendlyFirePacket() {}

    public FriendlyFirePacket(FriendlyByteBuf buf) {}

    public void encode(FriendlyByteBuf buf) {}

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        if (c.getSender() != null) FriendlyFire.toggle(c.getSender());
        c.setPacketHandled(true);
    }
}
