/*
 * Keeps one selected block position per player. The server uses a map keyed by player UUID, while
 * the client uses one shared static field. Both get and set choose between them by the player's
 * level f_46443_ flag.
 */
package com.lk.locks68.event;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/** Selected block position: per player on the server, a single field on the client. */
public final class Selection {
    private static final Map<UUID, BlockPos> SERVER = new HashMap<>();
    @Nullable public static BlockPos client;

    private Selection() {}

    @Nullable
    public static BlockPos get(Player player) {
        return player.m_9236_().f_46443_ ? client : SERVER.get(player.m_20148_());
    }

    /**
     * Setting null on the server deletes the map entry, so get then returns null, just as for a
     * player who never made a selection.
     */
    public static void set(Player player, @Nullable BlockPos pos) {
        if (player.m_9236_().f_46443_) {
            client = pos;
        } else if (pos == null) {
            SERVER.remove(player.m_20148_());
        } else {
            SERVER.put(player.m_20148_(), pos);
        }
    }
}
