// Stand-in for Minecraft's HopperBlockEntity: a hopper's slots.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Abstract here, unlike Minecraft's concrete hopper.
 */
public abstract class HopperBlockEntity extends RandomizableContainerBlockEntity {
    protected HopperBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }
}
