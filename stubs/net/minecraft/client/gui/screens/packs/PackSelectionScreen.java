// Stand-in for Minecraft's PackSelectionScreen: the pack selection screen; draws nothing.
package net.minecraft.client.gui.screens.packs;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class PackSelectionScreen extends Screen {
    public PackSelectionScreen(Component title) { super(title); }
}
