/*
 * Carries one encoded block position. A packet with no sending player does nothing, but it is
 * always marked handled.
 */
package com.lk.thermal68.net;

import com.lk.thermal68.thirst.ThirstCompat;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> server: the player wants to drink from the block at pos;
    ThirstCompat decides what happens. */
public final class DrinkPacket {
    public final BlockPos pos;

    public DrinkPacket(BlockPos pos) {
        this.pos = pos;
    }

    public DrinkPacket(FriendlyByteBuf b) {
        this(b.m_130135_());
    }

    public void encode(FriendlyByteBuf b) {
        b.m_130064_(pos);
    }

    public void handle(Supplier<NetworkEvent.Context> c) {
        var ctx = c.get();
        ServerPlayer p = ctx.getSender();
        if (p != null) {
            ThirstCompat.drink(p, pos);
        }
        ctx.setPacketHandled(true);
    }
}
