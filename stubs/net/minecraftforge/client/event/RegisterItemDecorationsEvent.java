// Stand-in for Forge's RegisterItemDecorationsEvent: the mod bus event where mods add item decorations.
package net.minecraftforge.client.event;

import net.minecraft.world.level.ItemLike;
import net.minecraftforge.client.IItemDecorator;
import net.minecraftforge.eventbus.api.Event;

public class RegisterItemDecorationsEvent extends Event {
    public RegisterItemDecorationsEvent() {}

    public void register(ItemLike itemLike, IItemDecorator decorator) {}
}
