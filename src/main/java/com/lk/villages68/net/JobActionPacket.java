/*
 * Sends a job board action from client to server as a settlement id, an action number and an
 * index, the last two written as single bytes. On the server, handle() passes them to Jobs.act for
 * the sending player and does nothing more when there is no sender.
 */
package com.lk.villages68.net;

import com.lk.villages68.Jobs;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** A job board action from the player. */
public final class JobActionPacket {
    public final int settlement;
    public final int action;
    public final int index;

    public JobActionPacket(int settlement, int action, int index) {
        this.settlement = settlement;
        this.action = action;
        this.index = index;
    }

    public JobActionPacket(FriendlyByteBuf buf) {
        this(buf.m_130242_(), buf.readByte(), buf.readByte());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(settlement);
        buf.writeByte(action);
        buf.writeByte(index);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        if (c.getSender() != null) Jobs.act(c.getSender(), settlement, action, index);
        c.setPacketHandled(true);
    }
}
