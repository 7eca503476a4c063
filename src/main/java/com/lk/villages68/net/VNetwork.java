/*
 * Sets up the mod's single network channel, registers every packet type with its encoder, decoder
 * and handler, and sends packets to one player. register() must run before any packet is sent.
 * Each type gets a fixed discriminator from 0 to 6 and a direction, and both sides must register
 * the same list so the ids match. Handlers run on the main thread through consumerMainThread.
 */
package com.lk.villages68.net;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class VNetwork {
    private VNetwork() {}

    /**
     * Client and server accept each other only when their version strings are equal, so any change
     * to a packet layout calls for a new value here.
     */
    private static final String VERSION = "4";
    public static final SimpleChannel CHANNEL =
        NetworkRegistry.newSimpleChannel(new ResourceLocation("villages68", "main"),
            () -> VERSION, VERSION::equals, VERSION::equals);

    public static void register() {
        CHANNEL.messageBuilder(BoardPacket.class, 0, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(BoardPacket::encode).decoder(BoardPacket::new)
            .consumerMainThread(BoardPacket::handle).add();
        CHANNEL.messageBuilder(JobActionPacket.class, 1, NetworkDirection.PLAY_TO_SERVER)
            .encoder(JobActionPacket::encode).decoder(JobActionPacket::new)
            .consumerMainThread(JobActionPacket::handle).add();
        CHANNEL.messageBuilder(TradePacket.class, 2, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(TradePacket::encode).decoder(TradePacket::new)
            .consumerMainThread(TradePacket::handle).add();
        CHANNEL.messageBuilder(TradeActionPacket.class, 3, NetworkDirection.PLAY_TO_SERVER)
            .encoder(TradeActionPacket::encode).decoder(TradeActionPacket::new)
            .consumerMainThread(TradeActionPacket::handle).add();
        CHANNEL.messageBuilder(DialogPacket.class, 4, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(DialogPacket::encode).decoder(DialogPacket::new)
            .consumerMainThread(DialogPacket::handle).add();
        CHANNEL.messageBuilder(DialogActionPacket.class, 5, NetworkDirection.PLAY_TO_SERVER)
            .encoder(DialogActionPacket::encode).decoder(DialogActionPacket::new)
            .consumerMainThread(DialogActionPacket::handle).add();
        CHANNEL.messageBuilder(FriendlyFirePacket.class, 6, NetworkDirection.PLAY_TO_SERVER)
            .encoder(FriendlyFirePacket::encode).decoder(FriendlyFirePacket::new)
            .consumerMainThread(FriendlyFirePacket::handle).add();
    }

    /**
     * Sends msg through the channel to this one player only.
     */
    public static void to(ServerPlayer p, Object msg) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), msg);
    }
}
