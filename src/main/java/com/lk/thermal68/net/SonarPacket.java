/*
 * Sends a list of contacts, each a kind code plus three float offsets, from server to client,
 * where SonarHud.receive gets them. Both sides cap the count at 512: encode writes only the first
 * 512 contacts, and the constructor reads at most 512.
 */
package com.lk.thermal68.net;

import com.lk.thermal68.client.sea.SonarHud;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server → client: sonar contacts as player-relative offsets, at most 512 per packet. */
public final class SonarPacket {
    /**
     * Each contact's kind is written as one byte; all of these codes, including NOTHING, fit a
     * signed byte.
     */
    public static final int LIFE = 0, HUNTER = 1, HUGE = 2, PLAYER = 3, GEAR = 4, BEACON = 5, WAY_DOWN = 6, VAULT = 7;
    public static final int NOTHING = -1;

    public record Contact(int kind, float dx, float dy, float dz) {}

    public final List<Contact> contacts;

    public SonarPacket(List<Contact> contacts) { this.contacts = contacts; }

    public SonarPacket(FriendlyByteBuf buf) {
        // If a count above 512 arrives, only 512 contacts are read.
        int n = Math.min(512, buf.m_130242_());
        this.contacts = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            contacts.add(new Contact(buf.readByte(), buf.readFloat(), buf.readFloat(), buf.readFloat()));
        }
    }

    public void encode(FriendlyByteBuf buf) {
        int n = Math.min(512, contacts.size());
        buf.m_130130_(n);
        for (int i = 0; i < n; i++) {
            Contact c = contacts.get(i);
            // The writes are chained in the same order the constructor reads them: kind byte, then
            // dx, dy and dz.
            buf.writeByte(c.kind).writeFloat(c.dx).writeFloat(c.dy).writeFloat(c.dz);
        }
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // This packet is registered with consumerNetworkThread, so enqueueWork is what moves the
        // HUD update onto the client main thread.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> SonarHud.receive(contacts)));
        ctx.get().setPacketHandled(true);
    }

}
