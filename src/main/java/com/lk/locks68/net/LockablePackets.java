/*
 * Defines the lock-sync messages. Add, Update and Remove travel from server to client and mirror
 * lockables into ClientLocks by id. Resync lets a client ask the server to resend every lockable
 * near the player. Each record writes its fields in a fixed order that decode must read back
 * identically. Add carries the whole object through Lockable.write and read, while Update and
 * Remove carry only the id, so they take effect only after an Add for that id has arrived.
 */
package com.lk.locks68.net;

import com.lk.locks68.client.ClientLocks;
import com.lk.locks68.core.Lockable;
import com.lk.locks68.core.LocksData;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public final class LockablePackets {
    private LockablePackets() {}

    /** S->C: привязанный объект. */
    public record Add(Lockable lockable) {
        public void encode(FriendlyByteBuf b) { lockable.write(b); }

        public static Add decode(FriendlyByteBuf b) {
            return new Add(Lockable.read(b));
        }

        public void handle(Supplier<NetworkEvent.Context> ctx) {
            ClientLocks.add(lockable);
            ctx.get().setPacketHandled(true);
        }
    }

    /** S->C: сменилось состояние locked объекта. */
    public record Update(int id, boolean locked) {
        public void encode(FriendlyByteBuf b) {
            b.m_130130_(id);
            b.writeBoolean(locked);
        }

        public static Update decode(FriendlyByteBuf b) {
            // The id and flag are read in the same order encode wrote them.
            return new Update(b.m_130242_(), b.readBoolean());
        }

        public void handle(Supplier<NetworkEvent.Context> ctx) {
            Lockable lk = ClientLocks.get(id);
            // An Update for an id the client does not hold, because it was never added or was
            // already removed, is silently dropped.
            if (lk != null) lk.setLockedClient(locked);
            ctx.get().setPacketHandled(true);
        }
    }

    /** S->C: объект отвязан. */
    public record Remove(int id) {
        public void encode(FriendlyByteBuf b) { b.m_130130_(id); }

        public static Remove decode(FriendlyByteBuf b) {
            return new Remove(b.m_130242_());
        }

        public void handle(Supplier<NetworkEvent.Context> ctx) {
            ClientLocks.remove(id);
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * C->S: клиент просит заново прислать все объекты из чанков вокруг него
     * (радиус обзора сервера + 1). Каждый объект отправляется один раз.
     */
    public record Resync() {
        public void encode(FriendlyByteBuf b) {}

        public static Resync decode(FriendlyByteBuf b) {
            return new Resync();
        }

        public void handle(Supplier<NetworkEvent.Context> ctx) {
            ServerPlayer p = ctx.get().getSender();
            // The packet is marked handled before the null check, so a message without a sender is
            // still consumed.
            ctx.get().setPacketHandled(true);
            if (p == null) return;
            ServerLevel level = p.m_284548_();
            LocksData d = LocksData.get(level);
            // The square's half-width is the server player-list value plus one. For example, a
            // value of 10 gives vd = 11, which is a 23 by 23 square of 529 chunks centred on the
            // player's chunk.
            int vd = p.f_8924_.m_6846_().m_11312_() + 1;
            ChunkPos at = p.m_146902_();
            // Ids already sent are tracked, so a lockable returned by several chunks' inChunk
            // results goes out as only one Add.
            Set<Integer> sent = new HashSet<>();
            for (int x = -vd; x <= vd; x++) {
                for (int z = -vd; z <= vd; z++) {
                    for (Lockable lk : d.inChunk(new ChunkPos(
                            at.f_45578_ + x, at.f_45579_ + z))) {
                        if (sent.add(lk.id)) {
                            // Each Add is addressed to the requesting player alone.
                            LocksNetwork.CHANNEL.send(
                                    PacketDistributor.PLAYER.with(() -> p),
                                    new Add(lk));
                        }
                    }
                }
            }
        }
    }
}
