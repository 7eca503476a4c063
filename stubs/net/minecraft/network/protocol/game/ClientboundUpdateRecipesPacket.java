// Stand-in for Minecraft's ClientboundUpdateRecipesPacket: the recipes the client knows; no packet is sent here.
package net.minecraft.network.protocol.game;

import java.util.Collection;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.crafting.Recipe;

public class ClientboundUpdateRecipesPacket implements Packet<ClientGamePacketListener> {
    public ClientboundUpdateRecipesPacket(Collection<Recipe<?>> recipes) {
    }
}
