/*
 * Carries an entity id and an on flag. handle chooses a branch by whether a sender is present.
 * With a sender, the packet came from a client and toggles that player's crawl, ignoring both
 * fields. Without one, it hands both fields to CrawlKey.receive on the client dist.
 */
package com.lk.thermal68.net;

import com.lk.thermal68.client.CrawlKey;
import com.lk.thermal68.medical.Crawl;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public final class CrawlPacket {
    /**
     * Package-private; read only by encode and handle.
     */
    final int entity;
    final boolean on;

    public CrawlPacket(int entity, boolean on) {
        this.entity = entity;
        this.on = on;
    }

    public CrawlPacket(FriendlyByteBuf b) {
        this(b.m_130242_(), b.readBoolean());
    }

    public void encode(FriendlyByteBuf b) {
        b.m_130130_(entity);
        b.writeBoolean(on);
    }

    public void handle(Supplier<NetworkEvent.Context> c) {
        var ctx = c.get();
        if (ctx.getSender() != null) {
            // client -> server: toggle the sender's crawl
            Crawl.toggle(ctx.getSender());
        } else {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> CrawlKey.receive(entity, on));
        }
        ctx.setPacketHandled(true);
    }
}
