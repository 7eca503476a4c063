// Stand-in for Minecraft's ItemProperties: item model properties, which nothing draws here.
package net.minecraft.client.renderer.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class ItemProperties {
    /** register */
    public static void m_174570_(Item item, ResourceLocation name, ClampedItemPropertyFunction property) {}
}
