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

    /** use: the weapon is held to charge until released. */
    @Override
    public net.minecraft.world.InteractionResultHolder<ItemStack> m_7203_(net.minecraft.world.level.Level level, net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        player.m_6672_(hand);
        return net.minecraft.world.InteractionResultHolder.m_19096_(player.m_21120_(hand));
    }
}
