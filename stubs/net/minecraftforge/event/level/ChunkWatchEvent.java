// Stand-in for Forge's ChunkWatchEvent: a player starts or stops watching a chunk.
package net.minecraftforge.event.level;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.eventbus.api.Event;

public class ChunkWatchEvent extends Event {
    private final ServerLevel level;
    private final ServerPlayer player;
    private final ChunkPos pos;

    public ChunkWatchEvent(ServerPlayer player, ChunkPos pos, ServerLevel level) {
        this.player = player;
        this.pos = pos;
        this.level = level;
    }

    public static class Watch extends ChunkWatchEvent {
        /**
         * This is stored but not exposed, unlike Forge's Watch, whose getChunk() returns it.
         */
        private final LevelChunk chunk;

        public Watch(ServerPlayer player, LevelChunk chunk, ChunkPos pos, ServerLevel level) {
            super(player, pos, level);
            this.chunk = chunk;
        }
    }

    public static class UnWatch extends ChunkWatchEvent {
        public UnWatch(ServerPlayer player, ChunkPos pos, ServerLevel level) { super(player, pos, level); }
    }

    public ServerPlayer getPlayer() { return player; }

    public ChunkPos getPos() { return pos; }

    public ServerLevel getLevel() { return level; }
}
