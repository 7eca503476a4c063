/*
 * Carries wetness ticks, a heat flag and a sweat value from server to client, where handle passes
 * them to ClientWet.set. The constructor reads the three values in the order encode writes them.
 */
package com.lk.thermal68.net;

import com.lk.thermal68.client.ClientWet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server → client: wetness ticks, the heat flag and sweat. */
public final class WetPacket {
    public final int ticks;
    public final boolean heat;
    public final int sweat;

    public WetPacket(int ticks, boolean heat, int sweat) {
        this.ticks = ticks; this.heat = heat;
        this.sweat = sweat;
    }
    /**
     * The reads happen left to right: ticks, heat, then sweat, matching encode.
     */
    public WetPacket(FriendlyByteBuf buf) { this(buf.m_130242_(), buf.readBoolean(), buf.m_130242_()); }

    public void encode(FriendlyByteBuf buf) { buf.m_130130_(ticks); buf.writeBoolean(heat); buf.m_130130_(sweat); }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // Only runs on the physical client; on a dedicated server the values are ignored.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientWet.set(ticks, heat, sweat));
        ctx.get().setPacketHandled(true);
    }
}
