/*
 * Describes one entity's limb state, last limb event and animation for clients. The eight-int
 * constructor is used on the sending side, encode writes the fields, the buffer constructor reads
 * them back, and handle passes the whole packet to ClientLimbs on the client only.
 */
package com.lk.infected68.net;

import com.lk.infected68.client.ClientLimbs;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Limb state, last limb event and animation of one entity, sent to clients.
 */
public class LimbPacket {
    public final int id;
    public final int missing;
    public final int broken;
    public final int event;
    public final int eventLimb;
    public final int anim;
    public final int animTicks;
    public final int animSide;

    public LimbPacket(int id, int missing, int broken, int event, int eventLimb,
                      int anim, int animTicks, int animSide) {
        this.id = id; this.missing = missing; this.broken = broken;
        this.event = event; this.eventLimb = eventLimb;
        this.anim = anim; this.animTicks = animTicks; this.animSide = animSide;
    }

    /**
     * Reads must follow encode's order field for field: id, missing, broken, event, eventLimb,
     * anim, animTicks, animSide; moving one write without its read shifts every later field.
     */
    public LimbPacket(FriendlyByteBuf buf) {
        this(buf.m_130242_(), buf.readByte(), buf.readByte(), buf.readByte(),
                buf.readByte(), buf.readByte(), buf.m_130242_(), buf.readByte());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(id);
        // writeByte keeps only the low eight bits and readByte returns them signed, so these six
        // fields must stay within -128..127; for example 200 arrives as -56.
        buf.writeByte(missing); buf.writeByte(broken);
        buf.writeByte(event); buf.writeByte(eventLimb);
        buf.writeByte(anim); buf.m_130130_(animTicks); buf.writeByte(animSide);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientLimbs.receive(this));
    }
}
