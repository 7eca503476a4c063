/*
 * Carries one tick count from server to client: the int constructor is used when sending, encode
 * writes the value, the buffer constructor reads it back in the same form, and handle passes it to
 * CombatHud.
 */
package com.lk.infected68.net;

import com.lk.infected68.client.CombatHud;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Sends the combat HUD's tick count to a client. */
public final class CombatPacket {
    public final int ticks;

    public CombatPacket(int ticks) { this.ticks = ticks; }

    public CombatPacket(FriendlyByteBuf buf) {
        this(buf.m_130242_());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(ticks);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // The inner lambda runs only on the client side, so a dedicated server never touches
        // CombatHud; the packet is marked handled either way.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> CombatHud.set(ticks));
        ctx.get().setPacketHandled(true);
    }
}
