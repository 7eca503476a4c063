/*
 * Carries two ints, hunger and thirst, from server to client, where handle passes them to
 * StarveMoodles.set. The decode order matches the encode order.
 */
package com.lk.thermal68.net;

import com.lk.thermal68.client.StarveMoodles;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server → client: your hunger + thirst for the moodles. */
public final class StarvePacket {
    public final int hunger, thirst;

    public StarvePacket(int hunger, int thirst) { this.hunger = hunger; this.thirst = thirst; }
    /**
     * The reads happen left to right, hunger first, matching encode.
     */
    public StarvePacket(FriendlyByteBuf buf) { this(buf.m_130242_(), buf.m_130242_()); }

    public void encode(FriendlyByteBuf buf) { buf.m_130130_(hunger); buf.m_130130_(thirst); }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // Only runs on the physical client; on a dedicated server the values are ignored.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> StarveMoodles.set(hunger, thirst));
        ctx.get().setPacketHandled(true);
    }
}
