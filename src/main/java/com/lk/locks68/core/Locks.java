/*
 * Looks up locks at a block position in the registry that fits the level: the server's saved data
 * for a server level, the client cache for a client level, and an empty list otherwise, including
 * for a null level.
 */
package com.lk.locks68.core;

import com.lk.locks68.client.ClientLocks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/** Static query helpers. Side-aware: server reads {@link LocksData}, client reads {@link ClientLocks}. */
public final class Locks {
    private Locks() {
    }

    public static List<Lockable> at(Level level, BlockPos pos) {
        if (level instanceof ServerLevel sl) return LocksData.get(sl).at(pos);
        if (level != null && level.f_46443_) return ClientLocks.at(pos);
        return List.of();
    }

    public static boolean locked(Level level, BlockPos pos) {
        // True if any covering lock is locked, even when another lock on the same position is
        // open.
        for (Lockable lk : at(level, pos)) if (lk.isLocked()) return true;
        return false;
    }

    public static boolean hasLock(Level level, BlockPos pos) {
        return !at(level, pos).isEmpty();
    }
}
