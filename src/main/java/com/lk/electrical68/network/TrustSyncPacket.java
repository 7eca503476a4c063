/*
 * Sends a player the set of owner UUIDs that trust them, as a count followed by each UUID, and on
 * receipt replaces Ownership.CLIENT_TRUSTED_BY with that set.
 */
package com.lk.electrical68.network;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> Client: the list of owners who have trusted this player.
 */
public class TrustSyncPacket {
    public final Set<UUID> owners;

    public TrustSyncPacket(Set<UUID> owners) { this.owners = owners; }

    public TrustSyncPacket(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        this.owners = new HashSet<>();
        for (int i = 0; i < n; i++) this.owners.add(buf.m_130259_());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(owners.size());
        for (UUID u : owners) buf.m_130077_(u);
    }

    public void handle(java.util.function.Supplier<NetworkEvent.Context> ctx) {
        // Clearing first makes each packet a full replacement, so owners absent from it are
        // dropped from the client set.
        com.lk.electrical68.grid.Ownership.CLIENT_TRUSTED_BY.clear();
        com.lk.electrical68.grid.Ownership.CLIENT_TRUSTED_BY.addAll(owners);
    }

    public static void sendTo(net.minecraft.server.MinecraftServer server, UUID player) {
        net.minecraft.server.level.ServerPlayer sp =
                server.m_6846_().m_11259_(player);
        // If no player matches the UUID, the lookup yields null and nothing is sent.
        if (sp != null) E68Network.sendTo(sp, new TrustSyncPacket(
                com.lk.electrical68.grid.Ownership.TrustData.get(server)
                        .ownersTrusting(player)));
    }
}
