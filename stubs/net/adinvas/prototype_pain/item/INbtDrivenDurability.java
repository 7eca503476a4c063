// Stand-in for prototype_pain's INbtDrivenDurability: an item whose durability lives in its tag.
package net.adinvas.prototype_pain.item;

import net.minecraft.world.item.ItemStack;

public interface INbtDrivenDurability {
    default float getMaxNbtDurability(ItemStack stack) { return 100f; }
}
