/*
 * Carries one buy or sell request from client to server as an entity id, an offer index, a
 * direction and a lot count. handle() passes it to Market.act for the sending player and skips
 * that call when there is no sender.
 */
package com.lk.villages68.net;

import com.lk.villages68.money.Market;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** A buy or a sell, asked for by number of lots. Prices and stock are never sent back up. */
public final class TradeActionPacket {
    public final int entity;
    public final int index;
    public final int lots;
    public final boolean buy;

    public TradeActionPacket(int entity, int index, boolean buy, int lots) {
        this.entity = entity;
        this.index = index;
        this.buy = buy;
        this.lots = lots;
    }

    /**
     * The constructor arguments follow the wire order of entity, index, buy, lots, not the order
     * of the fields.
     */
    public TradeActionPacket(FriendlyByteBuf buf) {
        this(buf.m_130242_(), buf.m_130242_(), buf.readBoolean(), buf.m_130242_());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(entity);
        buf.m_130130_(index);
        buf.writeBoolean(buy);
        buf.m_130130_(lots);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        if (c.getSender() != null) Market.act(c.getSender(), entity, index, buy, lots);
        c.setPacketHandled(true);
    }
}
