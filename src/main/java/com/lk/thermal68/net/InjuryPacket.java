/*
 * Carries one of two payload shapes, chosen by kind: ANIM holds an entity id, six limb values and
 * two fall numbers, while SELF holds a CompoundTag. The server builds one through anim or self.
 * encode writes the kind byte first and then only the fields of that shape, and the buffer
 * constructor reads them back in the same order. On the client, handle passes the whole packet to
 * InjuryClient.receive.
 */
package com.lk.thermal68.net;

import com.lk.thermal68.client.InjuryClient;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server → client: either an entity's limb states + fall values (ANIM) or the player's own injury data (SELF). */
public final class InjuryPacket {
    /**
     * These are the kind codes written as the first byte; decoding treats any value other than
     * ANIM as SELF.
     */
    public static final int ANIM = 0, SELF = 1;

    public final int kind, entity;
    public final int[] limbs;
    public final int fall, fallTotal;
    public final CompoundTag data;

    private InjuryPacket(int kind, int entity, int[] limbs, int fall, int fallTotal, CompoundTag data) {
        this.kind = kind; this.entity = entity; this.limbs = limbs; this.fall = fall; this.fallTotal = fallTotal; this.data = data;
    }
    public static InjuryPacket anim(int entity, int[] limbs, int fall, int fallTotal) { return new InjuryPacket(ANIM, entity, limbs, fall, fallTotal, null); }
    /**
     * A SELF packet still gets a zeroed six-slot limbs array, so limbs is never null on either
     * side.
     */
    public static InjuryPacket self(CompoundTag data) { return new InjuryPacket(SELF, 0, new int[6], 0, 0, data); }

    public InjuryPacket(FriendlyByteBuf buf) {
        this.kind = buf.readByte();
        if (kind == ANIM) {
            this.entity = buf.m_130242_();
            this.limbs = new int[6];
            // Each limb is one byte, so only values 0..255 survive the trip; for example, 300 is
            // written as its low byte and read back as 44.
            for (int i = 0; i < 6; i++) limbs[i] = buf.readUnsignedByte();
            // fall is read as a signed byte and round-trips only within -128..127; for example,
            // 200 comes back as -56.
            this.fall = buf.readByte(); this.fallTotal = buf.m_130242_(); this.data = null;
        } else {
            this.entity = 0; this.limbs = new int[6]; this.fall = 0; this.fallTotal = 0; this.data = buf.m_130260_();
        }
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeByte(kind);
        if (kind == ANIM) {
            buf.m_130130_(entity);
            // Exactly six limb bytes are always written, matching the six fixed reads in the
            // buffer constructor: a shorter array is padded with zeros and entries past index 5
            // are dropped.
            for (int i = 0; i < 6; i++) buf.writeByte(i < limbs.length ? limbs[i] : 0);
            buf.writeByte(fall); buf.m_130130_(fallTotal);
        } else buf.m_130079_(data == null ? new CompoundTag() : data);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // The receiver is only reached on the physical client, and the channel's
        // consumerMainThread registration already runs this on the main thread.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> InjuryClient.receive(this));
        ctx.get().setPacketHandled(true);
    }
}
