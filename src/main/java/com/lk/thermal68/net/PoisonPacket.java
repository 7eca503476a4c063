/*
 * Carries an int level and a float left from server to client, where handle stores them through
 * PoisonClient.set. The buffer constructor reads them in the order encode writes them.
 */
package com.lk.thermal68.net;

import com.lk.thermal68.client.PoisonClient;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server → client: poison level and what is left of it. */
public final class PoisonPacket {
    public final int level;
    public final float left;

    public PoisonPacket(int level, float left) {
        this.level = level; this.left = left;
    }
    public PoisonPacket(FriendlyByteBuf buf) { this(buf.m_130242_(), buf.readFloat()); }

    public void encode(FriendlyByteBuf buf) { buf.m_130130_(level); buf.writeFloat(left); }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // Only runs on the physical client; on a dedicated server the values are ignored.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> PoisonClient.set(level, left));
        ctx.get().setPacketHandled(true);
    }
}
