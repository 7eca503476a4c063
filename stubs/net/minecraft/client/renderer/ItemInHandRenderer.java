// Stand-in for Minecraft's ItemInHandRenderer: draws no held item.
package net.minecraft.client.renderer;

public class ItemInHandRenderer {
}
