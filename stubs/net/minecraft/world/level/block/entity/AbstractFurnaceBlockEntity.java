// Stand-in for Minecraft's AbstractFurnaceBlockEntity: a furnace's slots.
package net.minecraft.world.level.block.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockState;

public abstract class AbstractFurnaceBlockEntity extends BaseContainerBlockEntity {
    /** getFuel: the burn ticks of the fuels the project burns (coal and charcoal, 1600 each). */
    public static Map<Item, Integer> m_58423_() {
        Map<Item, Integer> fuels = new HashMap<>();
        fuels.put(net.minecraft.world.item.Items.f_42413_, 1600);
        fuels.put(net.minecraft.world.item.Items.f_42414_, 1600);
        return fuels;
    }

    protected AbstractFurnaceBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }
}
