// Stand-in for Forge's PacketDistributor: picks the players of the running server a packet goes to.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.server.ServerLifecycleHooks;

public class PacketDistributor<T> {
    /** The one player given. */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>((server, player) -> List.of(player.get()));
    /** Every player in the given dimension. */
    public static final PacketDistributor<ResourceKey<Level>> DIMENSION = new PacketDistributor<>((server, dim) -> players(server, p -> p.m_9236_().m_46472_() == dim.get()));
    /** Every player that sees the entity: the others in its level. */
    public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>((server, e) -> players(server, p -> p != e.get() && p.m_9236_() == e.get().m_9236_()));
    /** The players that see the entity, and the entity itself if it is a player. */
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>((server, e) -> players(server, p -> p.m_9236_() == e.get().m_9236_()));
    /** Every player that sees the chunk: those whose level holds it. */
    public static final PacketDistributor<LevelChunk> TRACKING_CHUNK = new PacketDistributor<>((server, c) -> players(server, p -> holds(p.m_9236_(), c.get())));
    /** Every player on the server. */
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>((server, v) -> players(server, p -> true));

    private final BiFunction<MinecraftServer, Supplier<T>, List<ServerPlayer>> targets;

    private PacketDistributor(BiFunction<MinecraftServer, Supplier<T>, List<ServerPlayer>> targets) { this.targets = targets; }

    private static List<ServerPlayer> players(MinecraftServer server, Predicate<ServerPlayer> test) {
        List<ServerPlayer> out = new ArrayList<>();
        if (server != null) for (ServerPlayer p : server.m_6846_().m_11314_()) if (test.test(p)) out.add(p);
        return out;
    }

    private static boolean holds(Level level, LevelChunk chunk) { return chunk.level() == level; }

    public PacketTarget with(Supplier<T> input) { return new PacketTarget(() -> targets.apply(ServerLifecycleHooks.getCurrentServer(), input)); }

    public PacketTarget noArg() { return with(() -> null); }

    /** Where a packet goes: the players, picked when it is sent. */
    public static class PacketTarget {
        private final Supplier<List<ServerPlayer>> players;

        PacketTarget(Supplier<List<ServerPlayer>> players) { this.players = players; }

        public List<ServerPlayer> players() { return players.get(); }
    }
}
