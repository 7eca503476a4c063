// Stand-in for Minecraft's Packet: a message to the other side; nothing is sent here.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
}
