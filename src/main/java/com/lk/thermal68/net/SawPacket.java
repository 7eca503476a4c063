/*
 * One packet type is used in both directions. kind selects REQUEST, OPEN, STROKE or DONE, and
 * target, limb and slip ride along with it. handle decides by reception side: on the server the
 * packet and its sender go to Amputation.received, and on the client it opens SawScreen.
 */
package com.lk.thermal68.net;

import com.lk.thermal68.client.SawScreen;
import com.lk.thermal68.medical.Amputation;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Both directions: on the server it is handed to the amputation logic; on the client it opens
 * the saw screen. */
public final class SawPacket {
    public static final int REQUEST = 0, OPEN = 1, STROKE = 2, DONE = 3;

    public final int kind;
    public final int target;
    public final String limb;
    public final boolean slip;

    public SawPacket(int kind, int target, String limb, boolean slip) {
        // A null limb becomes an empty string, so encode never writes null.
        this.kind = kind; this.target = target; this.limb = limb == null ? "" : limb; this.slip = slip;
    }
    /**
     * Builds a REQUEST packet with slip always set to false.
     */
    public static SawPacket request(int target, String limb) { return new SawPacket(REQUEST, target, limb, false); }

    public SawPacket(FriendlyByteBuf buf) {
        // limb uses the same limit of 32 here as in encode; the two limits must stay equal.
        this(buf.readByte(), buf.m_130242_(), buf.m_130136_(32), buf.readBoolean());
    }
    public void encode(FriendlyByteBuf buf) {
        buf.writeByte(kind); buf.m_130130_(target); buf.m_130072_(limb, 32); buf.writeBoolean(slip);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        // The branch is chosen by the side that received the packet, since ThermalNetwork
        // registers this class with no fixed direction.
        if (c.getDirection().getReceptionSide().isServer()) {
            if (c.getSender() != null) Amputation.received(c.getSender(), this);
        } else {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> SawScreen.open(this));
        }
        c.setPacketHandled(true);
    }
}
