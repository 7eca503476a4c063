// Stand-in for Minecraft's KeybindContents: the name of a key binding.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

public record KeybindContents(String f_237341_) implements ComponentContents {
    @Override
    public String text() { return f_237341_; }
}
