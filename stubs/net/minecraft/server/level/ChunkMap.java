// Stand-in for Minecraft's ChunkMap: which players watch which chunks.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.ChunkPos;

public class ChunkMap {
    private final ServerLevel level;

    public ChunkMap(ServerLevel level) { this.level = level; }

    /** getPlayers: the level's players within view distance of the chunk */
    public List<ServerPlayer> m_183262_(ChunkPos pos, boolean onlyOnEdge) {
        int d = level.m_7654_().m_6846_().m_11312_();
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : level.m_6907_()) {
            ChunkPos at = p.m_146902_();
            int dist = Math.max(Math.abs(at.f_45578_ - pos.f_45578_), Math.abs(at.f_45579_ - pos.f_45579_));
            if (onlyOnEdge ? dist == d : dist <= d) out.add(p);
        }
        return out;
    }
}
