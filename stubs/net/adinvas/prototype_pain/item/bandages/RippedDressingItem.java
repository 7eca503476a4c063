// Stand-in for prototype_pain's RippedDressingItem: a ripped-cloth bandage.
package net.adinvas.prototype_pain.item.bandages;

import net.adinvas.prototype_pain.item.INbtDrivenDurability;
import net.minecraft.world.item.Item;

public class RippedDressingItem extends Item implements INbtDrivenDurability {
    public RippedDressingItem() { super(new Item.Properties()); }
}
