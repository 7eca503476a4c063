/*
 * Carries a byte array and two ints from server to client, read back in the order encode writes
 * them. handle passes all three values to ClientDirt.set on the client dist.
 */
package com.lk.thermal68.net;

import com.lk.thermal68.client.ClientDirt;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> client: the dirt levels (at most 16 bytes read), the neosporin
 * value and the washed value, handed to ClientDirt.
 */
public final class HygienePacket {
    public final byte[] dirt;
    public final int neosporin;
    public final int washed;

    public HygienePacket(byte[] dirt, int neosporin, int washed) {
        this.dirt = dirt;
        this.neosporin = neosporin;
        this.washed = washed;
    }

    public HygienePacket(FriendlyByteBuf b) {
        this(b.m_130101_(16), b.m_130242_(), b.m_130242_());
    }

    public void encode(FriendlyByteBuf b) {
        // The array is written whole, with no trimming to the 16-byte limit applied on the reading
        // side.
        b.m_130087_(dirt);
        b.m_130130_(neosporin);
        b.m_130130_(washed);
    }

    public void handle(Supplier<NetworkEvent.Context> c) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientDirt.set(dirt, neosporin, washed));
        c.get().setPacketHandled(true);
    }
}
