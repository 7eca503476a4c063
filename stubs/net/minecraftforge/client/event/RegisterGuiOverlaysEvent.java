// Stand-in for Forge's RegisterGuiOverlaysEvent: the mod bus event where mods add HUD overlays.
package net.minecraftforge.client.event;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

public class RegisterGuiOverlaysEvent extends Event {
    public RegisterGuiOverlaysEvent() {}

    public void registerAbove(ResourceLocation other, String id, IGuiOverlay overlay) {}

    public void registerAboveAll(String id, IGuiOverlay overlay) {}
}
