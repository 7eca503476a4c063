package com.lk.thermal68.net;

import com.lk.thermal68.client.DeathRecap;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server → client: the lines of the death recap, drawn on the death screen. */
public final class RecapPacket {
    /** The most lines one packet carries. */
    private static final int MAX = 64;

    public final List<Component> lines;

    public RecapPacket(List<Component> lines) { this.lines = lines; }

    public RecapPacket(FriendlyByteBuf buf) {
        int n = Math.min(MAX, buf.m_130242_());
        lines = new ArrayList<>(n);
        for (int i = 0; i < n; i++) lines.add(buf.m_130238_());
    }

    public void encode(FriendlyByteBuf buf) {
        int n = Math.min(MAX, lines.size());
        buf.m_130130_(n);
        for (int i = 0; i < n; i++) buf.m_130083_(lines.get(i));
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // Registered with consumerNetworkThread, so the hand-over is queued onto the main thread.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> DeathRecap.receive(lines)));
        ctx.get().setPacketHandled(true);
    }
}
