/*
 * Carries a list of added wires and a long array of removals from server to client, plus a full
 * flag, and on the client passes itself to ClientPacketHandler.wires.
 */
package com.lk.electrical68.network;

import com.lk.electrical68.client.ClientPacketHandler;
import com.lk.electrical68.grid.Wire;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server -> Client: wires added to and removed from the synced wire set. */
public class WireDeltaPacket {
    public final List<Wire> added;
    public final long[] removed;
    public final boolean full;

    public WireDeltaPacket(List<Wire> added, long[] removed) {
        this(added, removed, false);
    }

    public WireDeltaPacket(List<Wire> added, long[] removed, boolean full) {
        this.added = added; this.removed = removed; this.full = full;
    }

    /**
     * Decoding mirrors encode: the full flag, a count, that many Wire.read calls, then the removed
     * array. Wire.read must consume exactly what Wire.write produced, or the removed array is read
     * from the wrong bytes.
     */
    public WireDeltaPacket(FriendlyByteBuf buf) {
        this.full = buf.readBoolean();
        int n = buf.m_130242_();
        List<Wire> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) list.add(Wire.read(buf));
        this.added = list;
        this.removed = buf.m_178381_();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(full);
        // The count goes ahead of the wires so the reader knows how many Wire.read calls to make.
        buf.m_130130_(added.size());
        for (Wire w : added) w.write(buf);
        buf.m_130091_(removed);
    }

    public void handle(java.util.function.Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPacketHandler.wires(this));
    }
}
