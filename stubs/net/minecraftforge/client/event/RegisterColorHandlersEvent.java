// Stand-in for Forge's RegisterColorHandlersEvent: the mod bus events where mods add block and item tints.
package net.minecraftforge.client.event;

import net.minecraft.client.color.block.BlockColor;
import net.minecraft.client.color.item.ItemColor;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.eventbus.api.Event;

public class RegisterColorHandlersEvent extends Event {
    protected RegisterColorHandlersEvent() {}

    public static class Block extends RegisterColorHandlersEvent {
        public Block() {}

        public void register(BlockColor blockColor, net.minecraft.world.level.block.Block... blocks) {}
    }

    public static class Item extends RegisterColorHandlersEvent {
        public Item() {}

        public void register(ItemColor itemColor, ItemLike... items) {}
    }
}
