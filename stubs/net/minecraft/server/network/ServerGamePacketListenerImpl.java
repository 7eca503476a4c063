// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection; keeps every packet and channel message sent to it.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    /** What was sent to the player, oldest first: vanilla packets and mod channel messages alike. */
    public final List<Object> sent = new ArrayList<>();
    private final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) { this.player = player; }

    /** send */
    public void m_9829_(Packet<?> packet) { sent.add(packet); }

    /** teleport */
    public void m_9774_(double x, double y, double z, float yRot, float xRot) { player.m_7678_(x, y, z, yRot, xRot); }
}
