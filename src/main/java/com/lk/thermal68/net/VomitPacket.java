package com.lk.thermal68.net;

import com.lk.thermal68.client.VomitClient;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server → client: the player is vomiting; the client runs its view effect. */
public final class VomitPacket {

    /**
     * No payload: the message itself is the signal, so both constructors and encode are empty.
     */
    public VomitPacket() {
    }

    public VomitPacket(FriendlyByteBuf buf) {
    }

    public void encode(FriendlyByteBuf buf) {
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> VomitClient::start);
        ctx.get().setPacketHandled(true);
    }
}
