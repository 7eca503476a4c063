package com.lk.electrical68.device;

import net.minecraft.world.level.block.state.BlockState;

/**
 * Blocks that conduct live power.
 */
public interface Electrifiable {

    /** Live conduction; on by default. */
    default boolean conducts() {
        return true;
    }

    /** Whether the block of this state conducts live power. */
    static boolean live(BlockState state) {
        // Only blocks that implement this interface count. Each one can opt out by overriding
        // conducts.
        return state.m_60734_() instanceof Electrifiable e && e.conducts();
    }
}
