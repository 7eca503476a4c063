/*
 * Wraps one NBT tag sent from server to client and, on the client, passes it to
 * ClientPacketHandler.pending.
 */
package com.lk.electrical68.network;

import com.lk.electrical68.client.ClientPacketHandler;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server -> Client: pending-state NBT sync. */
public class PendingSyncPacket {
    public final CompoundTag tag;

    public PendingSyncPacket(CompoundTag tag) { this.tag = tag; }

    /**
     * A null tag read from the buffer becomes an empty tag, so the client handler always gets a
     * non-null tag.
     */
    public PendingSyncPacket(FriendlyByteBuf buf) {
        CompoundTag t = buf.m_130260_();
        this.tag = t == null ? new CompoundTag() : t;
    }

    public void encode(FriendlyByteBuf buf) { buf.m_130079_(tag); }

    public void handle(java.util.function.Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPacketHandler.pending(this));
    }
}
