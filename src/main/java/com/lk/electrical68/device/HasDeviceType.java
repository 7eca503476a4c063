package com.lk.electrical68.device;

import net.minecraft.world.level.block.state.BlockState;

/** Implemented by blocks that carry a {@link DeviceType}. */
public interface HasDeviceType {
    /**
     * Implementing this is what MachinePartBlock.master checks when deciding whether a link target
     * is still a master.
     */
    DeviceType deviceType();

    /**
     * Whether this block counts as a grid node. Default true; blocks that should not be
     * treated as a node override it.
     */
    default boolean isNode(BlockState state) {
        return true;
    }
}
