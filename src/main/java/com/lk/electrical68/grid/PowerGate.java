package com.lk.electrical68.grid;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * One question everywhere: is this thing on? The server side asks
 * {@link ForeignDevices}; the client uses the positions mirrored into
 * {@link #CLIENT}.
 */
public final class PowerGate {
    /** Client-side mirror: positions known to be powered. */
    public static final Set<BlockPos> CLIENT = ConcurrentHashMap.newKeySet();

    private PowerGate() {}

    /** Is this position being fed by anything, on either side? */
    public static boolean powered(Level level, BlockPos pos) {
        // On the server, ForeignDevices gives the answer and the CLIENT mirror is never read.
        if (level instanceof ServerLevel sl) return ForeignDevices.isPowered(sl, pos);
        if (CLIENT.contains(pos)) return true;
        // A block that is part of a group is live if any member of the group is.
        for (BlockPos p : ForeignDevices.group(level, pos)) if (CLIENT.contains(p)) return true;
        return false;
    }

    /** Does this block need power and currently lack it? */
    public static boolean disabled(Level level, BlockPos pos, BlockState state) {
        // Missing inputs count as not disabled.
        if (level == null || pos == null || state == null) return false;
        ForeignDevices.Kind k = ForeignDevices.kindAt(level, pos, state);
        // Switches are never disabled. Neither are blocks whose kind does not require power in
        // this state.
        if (k == null || k == ForeignDevices.Kind.SWITCH || !ForeignDevices.required(k, state)) return false;
        return !powered(level, pos);
    }

    /** Convenience for callers that only have a level + pos. */
    public static boolean disabled(Level level, BlockPos pos) {
        // A position that is not loaded counts as not disabled, and its state is never read.
        return level != null && pos != null && level.m_46749_(pos)
            && disabled(level, pos, level.m_8055_(pos));
    }
}
