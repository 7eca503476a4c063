/*
 * Carries the player's chosen response, an entity id and an option id, from client to server,
 * where handle() passes it to Talk.act for the sending player; a packet without a sender is only
 * marked handled.
 */
package com.lk.villages68.net;

import com.lk.villages68.Talk;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** The player chose a response. */
public final class DialogActionPacket {
    public final int entity;
    public final String option;

    public DialogActionPacket(int entity, String option) {
        this.entity = entity;
        this.option = option;
    }

    public DialogActionPacket(FriendlyByteBuf buf) {
        this(buf.m_130242_(), buf.m_130136_(64));
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(entity);
        buf.m_130072_(option, 64);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        if (c.getSender() != null) Talk.act(c.getSender(), entity, option);
        c.setPacketHandled(true);
    }
}
