// Stand-in for Spartan Weaponry's ThrowingWeaponEntity: a thrown weapon in flight, carrying its item.
package com.oblivioussp.spartanweaponry.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ThrowingWeaponEntity extends AbstractArrow {
    private ItemStack weapon = ItemStack.f_41583_;

    protected ThrowingWeaponEntity(EntityType<? extends ThrowingWeaponEntity> type, LivingEntity thrower, Level level) { super(type, thrower, level); }

    public ItemStack getWeaponItem() { return weapon; }

    public void setWeapon(ItemStack stack) { weapon = stack; }

    /** getPickupItem */
    @Override
    protected ItemStack m_7941_() { return weapon; }
}
