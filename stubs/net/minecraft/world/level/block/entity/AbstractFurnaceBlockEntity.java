// Stand-in for Minecraft's AbstractFurnaceBlockEntity: a furnace's slots.
package net.minecraft.world.level.block.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockState;

public abstract class AbstractFurnaceBlockEntity extends BaseContainerBlockEntity {
    /** getFuel: no smelting here, so no fuels. */
    public static Map<Item, Integer> m_58423_() { return new HashMap<>(); }

    protected AbstractFurnaceBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }
}
