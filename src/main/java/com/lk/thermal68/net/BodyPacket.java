/*
 * Carries one body-state update from server to client: a kind (STAMINA or CLOTHING), a flags int
 * and a list of TraumaPacket.M entries. The buffer constructor reads the fields in exactly the
 * order encode writes them. That order is kind, flags, count, then for each entry its id, level,
 * title, line count and lines. handle marks the packet handled and calls BodyClient.receive
 * directly on the client dist, without enqueueWork.
 */
package com.lk.thermal68.net;

import com.lk.thermal68.client.BodyClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server -> client body state: kind (STAMINA or CLOTHING), flags and
    the moodles to show. */
public final class BodyPacket {
    public static final int STAMINA = 0, CLOTHING = 1;

    public final int kind;
    public final int flags;
    public final List<TraumaPacket.M> moodles;

    public BodyPacket(int k, int f, List<TraumaPacket.M> m) {
        kind = k;
        flags = f;
        moodles = m;
    }

    public BodyPacket(FriendlyByteBuf b) {
        kind = b.m_130242_();
        flags = b.m_130242_();
        // Entry count, followed by exactly that many entries.
        int n = b.m_130242_();
        moodles = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // The string limits of 64 for ids, 128 for titles and 256 per line must match those
            // used in encode.
            String id = b.m_130136_(64);
            int level = b.m_130242_();
            String title = b.m_130136_(128);
            int nl = b.m_130242_();
            List<String> lines = new ArrayList<>();
            for (int j = 0; j < nl; j++) {
                lines.add(b.m_130136_(256));
            }
            moodles.add(new TraumaPacket.M(id, level, title, lines));
        }
    }

    public void encode(FriendlyByteBuf b) {
        b.m_130130_(kind);
        b.m_130130_(flags);
        b.m_130130_(moodles.size());
        for (TraumaPacket.M m : moodles) {
            b.m_130072_(m.id(), 64);
            b.m_130130_(m.level());
            b.m_130072_(m.title(), 128);
            b.m_130130_(m.lines().size());
            for (String l : m.lines()) {
                b.m_130072_(l, 256);
            }
        }
    }

    public void handle(Supplier<NetworkEvent.Context> c) {
        c.get().setPacketHandled(true);
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> BodyClient.receive(this));
    }

    /**
     * Hashes kind, flags and the list; the list's hash comes from each entry's hashCode, so
     * packets with equal content hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(kind, flags, moodles);
    }
}
