/*
 * Sends boss HUD state from server to client in one of two shapes made by the factories. track
 * sends entries with shake and ticks set to zero. shake sends an empty list with a strength and a
 * tick count. Both shapes use the same wire layout of flag, shake, ticks, count and then entries,
 * so the buffer constructor reads them without branching. handle queues BossHud.receive through
 * enqueueWork.
 */
package com.lk.thermal68.net;

import com.lk.thermal68.client.sea.BossHud;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/* Server -> client boss HUD: either a list of tracked boss entries (at most
   64 sent) or a screen shake with strength and duration in ticks. */
public final class BossPacket {
    public final boolean track;
    public final List<Entry> entries;
    public final float shake;
    public final int ticks;

    /**
     * kind travels as one signed byte, so values outside -128..127 wrap; a kind of 200 arrives as
     * -56.
     */
    public record Entry(int kind, String name, float hp, float max, float dx, float dy, float dz) {
    }

    private BossPacket(boolean track, List<Entry> entries, float shake, int ticks) {
        this.track = track;
        this.entries = entries;
        this.shake = shake;
        this.ticks = ticks;
    }

    public static BossPacket track(List<Entry> e) {
        return new BossPacket(true, e, 0, 0);
    }

    public static BossPacket shake(float strength, int ticks) {
        return new BossPacket(false, List.of(), strength, ticks);
    }

    public BossPacket(FriendlyByteBuf b) {
        this.track = b.readBoolean();
        this.shake = b.readFloat();
        this.ticks = b.m_130242_();
        // Reading applies the same cap of 64 as writing.
        int n = Math.min(64, b.m_130242_());
        this.entries = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            this.entries.add(new Entry(b.readByte(), b.m_130136_(64),
                    b.readFloat(), b.readFloat(), b.readFloat(), b.readFloat(), b.readFloat()));
        }
    }

    public void encode(FriendlyByteBuf b) {
        b.writeBoolean(track);
        b.writeFloat(shake);
        b.m_130130_(ticks);
        // Entries past the 64th are dropped; 70 tracked bosses send only the first 64.
        int n = Math.min(64, entries.size());
        b.m_130130_(n);
        for (int i = 0; i < n; i++) {
            Entry e = entries.get(i);
            b.writeByte(e.kind);
            // Names are cut to 64 characters to fit the limit on both sides, so an 80-character
            // name sends only its first 64.
            b.m_130072_(e.name.length() > 64 ? e.name.substring(0, 64) : e.name, 64);
            b.writeFloat(e.hp);
            b.writeFloat(e.max);
            b.writeFloat(e.dx);
            b.writeFloat(e.dy);
            b.writeFloat(e.dz);
        }
    }

    public void handle(Supplier<NetworkEvent.Context> c) {
        // enqueueWork defers the HUD update to the client's main thread instead of the network
        // thread.
        c.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> BossHud.receive(this)));
        c.get().setPacketHandled(true);
    }
}
