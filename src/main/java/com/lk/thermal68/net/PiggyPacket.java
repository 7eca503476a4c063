/*
 * Sends one boolean from client to server. The server routes it to Piggyback.drop when it is true
 * and to Piggyback.key when it is false, always for the sending player.
 */
package com.lk.thermal68.net;

import com.lk.thermal68.carry.Piggyback;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** Client → server: piggyback key press or dismount. */
public final class PiggyPacket {
    private final boolean drop; // false = key, true = dismount

    public PiggyPacket(boolean drop) { this.drop = drop; }
    public PiggyPacket(FriendlyByteBuf buf) { drop = buf.readBoolean(); }
    public void encode(FriendlyByteBuf buf) { buf.writeBoolean(drop); }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        // A packet without a sending player does nothing and is still marked handled.
        if (c.getSender() != null) {
            if (drop) Piggyback.drop(c.getSender());
            else Piggyback.key(c.getSender());
        }
        c.setPacketHandled(true);
    }
}
