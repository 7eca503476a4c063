// Stand-in for prototype_pain's SalineSyringeItem: a syringe that holds medical fluids.
package net.adinvas.prototype_pain.item.multi_tank;

import net.minecraft.world.item.Item;

public class SalineSyringeItem extends Item {
    public SalineSyringeItem() { super(new Item.Properties().m_41487_(1)); }
}
