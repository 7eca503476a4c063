/*
 * Defines the mod's one network channel and registers every packet type on it, plus helpers that
 * send to one player, to every player in a level's dimension, or to the server. register assigns
 * ids by counting up from zero in call order, so both sides must register the same packets in the
 * same order. The five server-to-client packets come first, then the two client-to-server ones,
 * and every handler is consumed on the main thread.
 */
package com.lk.electrical68.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class E68Network {
    /**
     * Both the client and the server predicate accept only this exact string, so a peer reporting
     * any other version is not accepted on the channel.
     */
    private static final String VERSION = "2";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("electrical68", "main"),
            () -> VERSION, VERSION::equals, VERSION::equals);

    private E68Network() {}

    public static void register() {
        // Each registration takes the next value of this counter, so inserting or reordering one
        // shifts the id of every packet after it.
        int id = 0;
        CHANNEL.messageBuilder(WireDeltaPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(WireDeltaPacket::encode).decoder(WireDeltaPacket::new)
                .consumerMainThread(WireDeltaPacket::handle).add();
        CHANNEL.messageBuilder(PendingSyncPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(PendingSyncPacket::encode).decoder(PendingSyncPacket::new)
                .consumerMainThread(PendingSyncPacket::handle).add();
        CHANNEL.messageBuilder(OpenScreenPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(OpenScreenPacket::encode).decoder(OpenScreenPacket::new)
                .consumerMainThread(OpenScreenPacket::handle).add();
        CHANNEL.messageBuilder(TrustSyncPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(TrustSyncPacket::encode).decoder(TrustSyncPacket::new)
                .consumerMainThread(TrustSyncPacket::handle).add();
        CHANNEL.messageBuilder(PoweredSyncPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(PoweredSyncPacket::encode).decoder(PoweredSyncPacket::new)
                .consumerMainThread(PoweredSyncPacket::handle).add();
        CHANNEL.messageBuilder(ActionPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(ActionPacket::encode).decoder(ActionPacket::new)
                .consumerMainThread(ActionPacket::handle).add();
        CHANNEL.messageBuilder(NightVisionPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(NightVisionPacket::encode).decoder(NightVisionPacket::new)
                .consumerMainThread(NightVisionPacket::handle).add();
    }

    public static void sendTo(net.minecraft.server.level.ServerPlayer player, Object msg) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), msg);
    }

    public static void sendToDimension(net.minecraft.server.level.ServerLevel level, Object msg) {
        // Reaches every player in the same dimension as level, chosen through the DIMENSION
        // distributor.
        CHANNEL.send(PacketDistributor.DIMENSION.with(level::m_46472_), msg);
    }

    public static void sendToServer(Object msg) {
        CHANNEL.sendToServer(msg);
    }
}
