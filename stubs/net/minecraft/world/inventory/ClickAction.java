// Stand-in for Minecraft's ClickAction: the mouse buttons.
package net.minecraft.world.inventory;

public enum ClickAction { PRIMARY, SECONDARY }
