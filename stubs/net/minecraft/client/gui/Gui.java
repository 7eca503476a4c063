// Stand-in for Minecraft's Gui: the overlay message it was last given; draws nothing.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class Gui {
    private Component overlayMessage;

    public Gui(Minecraft minecraft) {}

    /** setOverlayMessage */
    public void m_93063_(Component message, boolean animate) { overlayMessage = message; }
}
