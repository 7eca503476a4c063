// Stand-in for Forge's RegisterKeyMappingsEvent: the mod bus event where mods add key mappings.
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraftforge.eventbus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    public RegisterKeyMappingsEvent() {}

    /** Adds the key to the client's options, where key presses reach it. */
    public void register(KeyMapping key) {
        Options options = Minecraft.m_91087_().f_91066_;
        options.f_92059_ = java.util.Arrays.copyOf(options.f_92059_, options.f_92059_.length + 1);
        options.f_92059_[options.f_92059_.length - 1] = key;
    }
}
