// Stand-in for Minecraft's ClientboundSetTitleTextPacket: a title's text.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundSetTitleTextPacket(Component f_179392_) implements Packet<ClientGamePacketListener> {
}
