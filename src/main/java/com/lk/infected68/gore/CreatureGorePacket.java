/*
 * Carries one creature gore event (entity id, kind, leg bitmask, cut leg) to the client as a
 * varint and three bytes, and passes it to the client handler only on the client side; decoding
 * reads the fields in encode order.
 */
package com.lk.infected68.gore;

import com.lk.infected68.client.CreatureGoreClient;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class CreatureGorePacket {
    public final int id;
    /** CreatureGore.* */
    public final int kind;
    /** Full leg bitmask, always, so late joiners can catch up. */
    public final int mask;
    /** The leg cut off this hit, or -1. */
    public final int leg;

    public CreatureGorePacket(int id, int kind, int mask, int leg) {
        this.id = id; this.kind = kind; this.mask = mask; this.leg = leg;
    }

    public CreatureGorePacket(FriendlyByteBuf b) {
        // The mask is read back unsigned so a spider's eighth leg bit survives, e.g. 128 instead
        // of -128, while the leg byte stays signed to keep -1.
        this(b.m_130242_(), b.readByte(), b.readByte() & 0xFF, b.readByte());
    }

    public void encode(FriendlyByteBuf b) {
        b.m_130130_(id); b.writeByte(kind); b.writeByte(mask); b.writeByte(leg);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
            CreatureGoreClient.receive(this));
    }
}
