// Stand-in for Minecraft's ClientboundSetSubtitleTextPacket: a title's subtitle.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundSetSubtitleTextPacket(Component f_179385_) implements Packet<ClientGamePacketListener> {
}
