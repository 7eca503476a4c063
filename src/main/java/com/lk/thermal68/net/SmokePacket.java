package com.lk.thermal68.net;

import com.lk.thermal68.client.SmokeClient;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → client: the smoke around the player, as packed block positions and a strength for each
 * (read unsigned, 255 = full). Each packet replaces what the client showed; an empty one clears it.
 */
public final class SmokePacket {
    /** The most cells one packet carries, as Rooms sends them. */
    private static final int MAX = 6000;

    public final long[] pos;
    public final byte[] amount;

    public SmokePacket(long[] pos, byte[] amount) {
        this.pos = pos;
        this.amount = amount;
    }

    public SmokePacket(FriendlyByteBuf buf) {
        int n = Math.min(MAX, buf.m_130242_());
        pos = new long[n];
        amount = new byte[n];
        for (int i = 0; i < n; i++) {
            pos[i] = buf.readLong();
            amount[i] = buf.readByte();
        }
    }

    public void encode(FriendlyByteBuf buf) {
        // Cells past the shorter array, or past MAX, are dropped.
        int n = Math.min(MAX, Math.min(pos.length, amount.length));
        buf.m_130130_(n);
        for (int i = 0; i < n; i++) buf.writeLong(pos[i]).writeByte(amount[i]);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> SmokeClient.receive(this));
        ctx.get().setPacketHandled(true);
    }
}
