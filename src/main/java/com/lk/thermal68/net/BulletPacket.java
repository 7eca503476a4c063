/*
 * One message type for lodged-bullet traffic in both directions, where kind picks SYNC, OPEN,
 * RESULT or HANDS. Every field is sent whatever the kind. The buffer constructor delegates to the
 * main constructor, reading in encode's order. handle branches on the reception side: the server
 * passes the sender and the packet to LodgedBullets.received, and the client passes the packet to
 * BulletClient.received.
 */
package com.lk.thermal68.net;

import com.lk.thermal68.client.BulletClient;
import com.lk.thermal68.medical.LodgedBullets;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client <-> server traffic for lodged bullets. kind selects SYNC, OPEN,
 * RESULT or HANDS; the server side goes to LodgedBullets, the client side
 * to BulletClient.
 */
public final class BulletPacket {
    public static final int SYNC = 0, OPEN = 1, RESULT = 2, HANDS = 3;

    public final int kind;
    public final int target;
    public final String limb;
    public final int tool;
    public final boolean ok;
    public final int slips;
    public final CompoundTag data;

    public BulletPacket(int kind, int target, String limb, int tool, boolean ok,
            int slips, CompoundTag data) {
        this.kind = kind;
        this.target = target;
        this.limb = limb;
        this.tool = tool;
        this.ok = ok;
        this.slips = slips;
        this.data = data;
    }

    /**
     * Argument order equals encode's write order; kind and tool each travel as one signed byte, so
     * values above 127 wrap.
     */
    public BulletPacket(FriendlyByteBuf b) {
        this(b.readByte(), b.m_130242_(), b.m_130136_(32), b.readByte(),
                b.readBoolean(), b.m_130242_(), b.m_130260_());
    }

    public void encode(FriendlyByteBuf b) {
        b.writeByte(kind);
        b.m_130130_(target);
        // A null limb is sent as an empty string, and the receiver sees it as empty, not null;
        // limbs are limited to 32 characters.
        b.m_130072_(limb == null ? "" : limb, 32);
        b.writeByte(tool);
        b.writeBoolean(ok);
        b.m_130130_(slips);
        // Null data is sent as an empty compound tag.
        b.m_130079_(data == null ? new CompoundTag() : data);
    }

    public void handle(Supplier<NetworkEvent.Context> c) {
        var ctx = c.get();
        if (ctx.getDirection().getReceptionSide().isServer()) {
            // client -> server: the server decides what the request does
            if (ctx.getSender() != null) {
                LodgedBullets.received(ctx.getSender(), this);
            }
        } else {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> BulletClient.received(this));
        }
        ctx.setPacketHandled(true);
    }
}
