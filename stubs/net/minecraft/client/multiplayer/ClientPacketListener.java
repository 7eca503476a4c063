// Stand-in for Minecraft's ClientPacketListener: the connection's player list.
package net.minecraft.client.multiplayer;

import java.util.UUID;

public class ClientPacketListener {
    /** getPlayerInfo */
    public PlayerInfo m_104949_(UUID id) { return null; }
}
