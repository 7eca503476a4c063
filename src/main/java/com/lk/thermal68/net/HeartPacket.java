package com.lk.thermal68.net;

import com.lk.thermal68.client.HeartClient;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → client: a heart rate in BPM, a name (at most 64 characters
 * sent) and whether the heart is alive, handed to HeartClient.
 */
public final class HeartPacket {
    public final float bpm;
    public final String name;
    public final boolean alive;

    public HeartPacket(float bpm, String name, boolean alive) {
        this.bpm = bpm;
        this.name = name;
        this.alive = alive;
    }

    public HeartPacket(FriendlyByteBuf b) {
        // Reads must follow encode's order: bpm, name (≤64), alive.
        this(b.readFloat(), b.m_130136_(64), b.readBoolean());
    }

    public void encode(FriendlyByteBuf b) {
        b.writeFloat(bpm);
        // The name is cut to 64 chars to match the 64 read limit. name must not be null.
        b.m_130072_(name.length() > 64 ? name.substring(0, 64) : name, 64);
        b.writeBoolean(alive);
    }

    public void handle(Supplier<NetworkEvent.Context> c) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> HeartClient.receive(this));
        c.get().setPacketHandled(true);
    }
}
