// Stand-in for Minecraft's ClientboundSetActionBarTextPacket: the text above the hot bar.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundSetActionBarTextPacket(Component f_237543_) implements Packet<ClientGamePacketListener> {
}
