/*
 * Owns the one Forge channel the creature packets travel on. register binds LimbPacket,
 * CombatPacket and CreatureGorePacket to ids 0, 1 and 2, each with its encoder, decoder and
 * main-thread handler, all server-to-client. toTracking and to then push any registered message to
 * an entity's watchers or to one player. register has to run before either send method is used.
 */
package com.lk.infected68.net;

import com.lk.infected68.gore.CreatureGorePacket;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class InfectedNetwork {
    private static final String VERSION = "3";
    /**
     * Client and server must report the same version string, so a side on "3" accepts only "3" and
     * refuses a peer with any other.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("infected68", "main"),
            () -> VERSION,
            v -> VERSION.equals(v),
            v -> VERSION.equals(v));

    private InfectedNetwork() {}

    /**
     * The ids are written on the wire to tell packets apart, so each must stay unique and
     * identical on both sides; renumbering one breaks peers still on the old numbering.
     */
    public static void register() {
        CHANNEL.messageBuilder(LimbPacket.class, 0, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(LimbPacket::encode).decoder(LimbPacket::new)
                .consumerMainThread(LimbPacket::handle).add();
        CHANNEL.messageBuilder(CombatPacket.class, 1, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(CombatPacket::encode).decoder(CombatPacket::new)
                .consumerMainThread(CombatPacket::handle).add();
        CHANNEL.messageBuilder(CreatureGorePacket.class, 2, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(CreatureGorePacket::encode).decoder(CreatureGorePacket::new)
                .consumerMainThread(CreatureGorePacket::handle).add();
    }

    /** Send to every client tracking the entity. */
    public static void toTracking(Entity entity, Object msg) {
        // Reaches the clients that track the entity; with TRACKING_ENTITY a player entity itself
        // is not among them, only its watchers.
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> entity), msg);
    }

    /** Send to one client. */
    public static void to(ServerPlayer player, Object msg) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), msg);
    }
}
