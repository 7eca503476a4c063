/*
 * Owns the mod's single SimpleChannel and its registration table. A client and server connect only
 * when both report the same VERSION string. register binds each packet class to a numeric id, its
 * encode method, its buffer constructor as decoder and its handle method. Because the ids are the
 * on-wire discriminators, both sides must register the same classes under the same ids. to sends
 * one message to one player.
 */
package com.lk.thermal68.net;

import com.lk.thermal68.sea.abyss.Fabricator;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/** Single SimpleChannel ("thermal68:main", protocol "19") carrying all of the mod's packets. */
public final class ThermalNetwork {
    /**
     * VERSION is used as both the client and server acceptance test, so any change to it must ship
     * to both sides or they will refuse each other.
     */
    private static final String VERSION = "19";
    /**
     * CHANNEL is created during class initialisation, so it exists before register adds any
     * message to it.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("thermal68", "main"),
            () -> VERSION, VERSION::equals, VERSION::equals);

    private ThermalNetwork() {}

    /**
     * Must run on both client and server before packets flow. Registration order does not matter
     * because each id is explicit, which is why 22 and 23 sit between 4 and 5; no message uses id
     * 15.
     */
    public static void register() {
        CHANNEL.messageBuilder(SmokePacket.class, 0, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SmokePacket::encode).decoder(SmokePacket::new).consumerMainThread(SmokePacket::handle).add();
        CHANNEL.messageBuilder(HeartPacket.class, 1, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(HeartPacket::encode).decoder(HeartPacket::new).consumerMainThread(HeartPacket::handle).add();
        CHANNEL.messageBuilder(DrinkPacket.class, 2, NetworkDirection.PLAY_TO_SERVER)
                .encoder(DrinkPacket::encode).decoder(DrinkPacket::new).consumerMainThread(DrinkPacket::handle).add();
        CHANNEL.messageBuilder(IntoxPacket.class, 3, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(IntoxPacket::encode).decoder(IntoxPacket::new).consumerMainThread(IntoxPacket::handle).add();
        CHANNEL.messageBuilder(EndItPacket.class, 4, NetworkDirection.PLAY_TO_SERVER)
                .encoder(EndItPacket::encode).decoder(EndItPacket::new).consumerMainThread(EndItPacket::handle).add();
        CHANNEL.messageBuilder(PoisonPacket.class, 22, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(PoisonPacket::encode).decoder(PoisonPacket::new).consumerMainThread(PoisonPacket::handle).add();
        CHANNEL.messageBuilder(VomitPacket.class, 23, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(VomitPacket::encode).decoder(VomitPacket::new).consumerMainThread(VomitPacket::handle).add();
        CHANNEL.messageBuilder(WetPacket.class, 5, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(WetPacket::encode).decoder(WetPacket::new).consumerMainThread(WetPacket::handle).add();
        CHANNEL.messageBuilder(StarvePacket.class, 6, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(StarvePacket::encode).decoder(StarvePacket::new).consumerMainThread(StarvePacket::handle).add();
        CHANNEL.messageBuilder(HygienePacket.class, 7, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(HygienePacket::encode).decoder(HygienePacket::new).consumerMainThread(HygienePacket::handle).add();
        // With no direction given, this message is accepted whichever way it travels; the same
        // holds for SawPacket and CrawlPacket.
        CHANNEL.messageBuilder(BulletPacket.class, 8)
                .encoder(BulletPacket::encode).decoder(BulletPacket::new).consumerMainThread(BulletPacket::handle).add();
        CHANNEL.messageBuilder(MixerDumpPacket.class, 9, NetworkDirection.PLAY_TO_SERVER)
                .encoder(MixerDumpPacket::encode).decoder(MixerDumpPacket::new).consumerMainThread(MixerDumpPacket::handle).add();
        CHANNEL.messageBuilder(InjuryPacket.class, 10, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(InjuryPacket::encode).decoder(InjuryPacket::new).consumerMainThread(InjuryPacket::handle).add();
        CHANNEL.messageBuilder(HearPacket.class, 11, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(HearPacket::encode).decoder(HearPacket::new).consumerMainThread(HearPacket::handle).add();
        CHANNEL.messageBuilder(SawPacket.class, 12)
                .encoder(SawPacket::encode).decoder(SawPacket::new).consumerMainThread(SawPacket::handle).add();
        CHANNEL.messageBuilder(PiggyPacket.class, 13, NetworkDirection.PLAY_TO_SERVER)
                .encoder(PiggyPacket::encode).decoder(PiggyPacket::new).consumerMainThread(PiggyPacket::handle).add();
        CHANNEL.messageBuilder(CrawlPacket.class, 14)
                .encoder(CrawlPacket::encode).decoder(CrawlPacket::new).consumerMainThread(CrawlPacket::handle).add();
        CHANNEL.messageBuilder(SeaPacket.class, 16, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SeaPacket::encode).decoder(SeaPacket::new).consumerMainThread(SeaPacket::handle).add();
        CHANNEL.messageBuilder(BodyPacket.class, 17, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(BodyPacket::encode).decoder(BodyPacket::new).consumerMainThread(BodyPacket::handle).add();
        // This and the next three registrations use consumerNetworkThread, so their handlers run
        // on the network thread and must schedule main-thread work themselves, as
        // SonarPacket.handle does with enqueueWork. The earlier ones use consumerMainThread, which
        // already runs the handler on the main thread.
        CHANNEL.messageBuilder(Fabricator.MakePacket.class, 18, NetworkDirection.PLAY_TO_SERVER)
                .encoder(Fabricator.MakePacket::encode).decoder(Fabricator.MakePacket::new).consumerNetworkThread(Fabricator.MakePacket::handle).add();
        CHANNEL.messageBuilder(SonarPacket.class, 19, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SonarPacket::encode).decoder(SonarPacket::new).consumerNetworkThread(SonarPacket::handle).add();
        CHANNEL.messageBuilder(RecapPacket.class, 20, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(RecapPacket::encode).decoder(RecapPacket::new).consumerNetworkThread(RecapPacket::handle).add();
        CHANNEL.messageBuilder(BossPacket.class, 21, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(BossPacket::encode).decoder(BossPacket::new).consumerNetworkThread(BossPacket::handle).add();
    }

    /**
     * PacketDistributor.PLAYER targets only this player's connection, so to is used for
     * server-to-client messages.
     */
    public static void to(ServerPlayer p, Object msg) { CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), msg); }
}
