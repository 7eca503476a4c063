// Stand-in for Minecraft's BrewingStandBlockEntity: a brewing stand's slots.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BrewingStandBlockEntity extends BaseContainerBlockEntity {
    protected BrewingStandBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }
}
