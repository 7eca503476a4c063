// Stand-in for Forge's RegisterKeyMappingsEvent: the mod bus event where mods add key mappings.
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    public RegisterKeyMappingsEvent() {}

    public void register(KeyMapping key) {}
}
