// Stand-in for Forge's RegisterGuiOverlaysEvent: the mod bus event where mods add HUD overlays.
package net.minecraftforge.client.event;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

public class RegisterGuiOverlaysEvent extends Event {
    public RegisterGuiOverlaysEvent() {}

    /** The overlays registered, by id, as the HUD keeps them to draw them. */
    public static final java.util.Map<String, IGuiOverlay> OVERLAYS = new java.util.LinkedHashMap<>();

    public void registerAbove(ResourceLocation other, String id, IGuiOverlay overlay) { OVERLAYS.put(id, overlay); }

    public void registerAboveAll(String id, IGuiOverlay overlay) { OVERLAYS.put(id, overlay); }
}
