/*
 * Builds the mod's one SimpleChannel and registers five message types on it, each with a fixed
 * discriminator. It also offers helpers that push the current server WorldSettings to one player
 * or to every player. register must run before any send, because the channel can encode or decode
 * a class only after that class is added. Every message is consumed on the main thread through
 * consumerMainThread.
 */
package com.lk.nights68.net;

import com.lk.nights68.WorldSettings;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/** The single network channel. Both sides must report the same version. */
public final class NightsNetwork {

    /**
     * Each side accepts a peer only when the peer's version string equals this one. Change it
     * whenever a packet's wire layout changes, so a peer with a different layout is refused at
     * connect instead of misreading fields.
     */
    private static final String VERSION = "29";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("nights68", "main"),
            () -> VERSION,
            VERSION::equals,
            VERSION::equals);

    private NightsNetwork() {}

    public static void register() {
        // Discriminators 0 to 4 identify each message on the wire. Both sides must register the
        // same classes under the same ids.
        CHANNEL.messageBuilder(WorldSettingsPacket.class, 0, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(WorldSettingsPacket::encode)
                .decoder(WorldSettingsPacket::new)
                .consumerMainThread(WorldSettingsPacket::handle)
                .add();
        CHANNEL.messageBuilder(DeathStatsPacket.class, 1, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(DeathStatsPacket::encode)
                .decoder(DeathStatsPacket::new)
                .consumerMainThread(DeathStatsPacket::handle)
                .add();
        // No direction is given here, so this message is accepted both ways: OPEN packets go to
        // the client and SAVE packets go to the server.
        CHANNEL.messageBuilder(WorldEditPacket.class, 2)
                .encoder(WorldEditPacket::encode)
                .decoder(WorldEditPacket::new)
                .consumerMainThread(WorldEditPacket::handle)
                .add();
        CHANNEL.messageBuilder(SkillSyncPacket.class, 3, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SkillSyncPacket::encode)
                .decoder(SkillSyncPacket::new)
                .consumerMainThread(SkillSyncPacket::handle)
                .add();
        CHANNEL.messageBuilder(SkillActionPacket.class, 4, NetworkDirection.PLAY_TO_SERVER)
                .encoder(SkillActionPacket::encode)
                .decoder(SkillActionPacket::new)
                .consumerMainThread(SkillActionPacket::handle)
                .add();
    }

    /**
     * Sends nothing while no server settings are loaded. The packet copies the settings when it is
     * built, so later edits do not change what is sent.
     */
    public static void send(ServerPlayer p) {
        if (WorldSettings.server != null)
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> p),
                    new WorldSettingsPacket(WorldSettings.server));
    }

    /**
     * Broadcasts one snapshot to every connected player, again only when server settings exist.
     */
    public static void sendAll(MinecraftServer s) {
        if (WorldSettings.server != null)
            CHANNEL.send(PacketDistributor.ALL.noArg(),
                    new WorldSettingsPacket(WorldSettings.server));
    }
}
