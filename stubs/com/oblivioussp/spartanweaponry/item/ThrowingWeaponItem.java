// Stand-in for Spartan Weaponry's ThrowingWeaponItem: a weapon held to charge, then thrown.
package com.oblivioussp.spartanweaponry.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ThrowingWeaponItem extends Item {
    public ThrowingWeaponItem(Item.Properties properties) { super(properties); }

    /** getUseDuration */
    @Override
    public int m_8105_(ItemStack stack) { return 72000; }

    public int getMaxChargeTicks(ItemStack stack) { return 20; }
}
