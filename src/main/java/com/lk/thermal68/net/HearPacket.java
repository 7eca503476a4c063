/*
 * Sends a float and a boolean from server to client, read back in the same order they are written.
 * handle stores them straight into HearingClient's static over and deaf fields on the client dist.
 * Client code reading those fields sees the new values on its next read.
 */
package com.lk.thermal68.net;

import com.lk.thermal68.client.HearingClient;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → client: how far the player's hearing is over its limit, and
 * whether the player is deaf.
 */
public final class HearPacket {
    public final float over;
    public final boolean deaf;

    public HearPacket(float over, boolean deaf) {
        this.over = over;
        this.deaf = deaf;
    }

    public HearPacket(FriendlyByteBuf b) {
        this(b.readFloat(), b.readBoolean());
    }

    public void encode(FriendlyByteBuf b) {
        b.writeFloat(over);
        b.writeBoolean(deaf);
    }

    public void handle(Supplier<NetworkEvent.Context> c) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            HearingClient.over = over;
            HearingClient.deaf = deaf;
        });
        c.get().setPacketHandled(true);
    }
}
