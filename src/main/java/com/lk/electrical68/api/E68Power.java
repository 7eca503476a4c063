package com.lk.electrical68.api;

import com.lk.electrical68.grid.ForeignDevices;
import com.lk.electrical68.grid.GridData;
import com.lk.electrical68.grid.PowerGate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Small public API — other mods/addons can query/drive 68 Electrical power. */
public final class E68Power {
    private E68Power() {}

    /** True if the device at {@code pos} is powered (kind derives itself from the block). Non-gated
     *  blocks always report true. */
    public static boolean hasPower(Level level, BlockPos pos) {
        // Missing arguments fail open, so callers treat the device as powered.
        if (level == null || pos == null) return true;
        BlockState s = level.m_8055_(pos);
        ForeignDevices.Kind k = ForeignDevices.kindAt(level, pos, s);
        // Only kinds that require power in this state consult the grid.
        if (k == null || !ForeignDevices.required(k, s)) return true;
        return PowerGate.powered(level, pos);
    }

    /** Tell the grid something changed; marks the grid data of a server level dirty. */
    public static void powerChanged(Level level, BlockPos pos) {
        // Client levels are ignored, because grid data lives only on the server.
        if (level instanceof ServerLevel sl) GridData.get(sl).markDirty();
    }
}
