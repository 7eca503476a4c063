/*
 * Adds a public isAmmoOfGun(gun, ammo) method to the targeted ammo item class. Its answer comes
 * entirely from Archery.ammoOfGun, with no check of its own.
 */
package com.lk.thermal68.mixin;

import com.lk.deeparms68.Archery;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

/** Delegates the gun's ammo check to Archery. */
@Pseudo
@Mixin(targets = "com.tacz.guns.item.AmmoItem", remap = false)
public abstract class ArrowAmmoMixin {
    public boolean isAmmoOfGun(ItemStack gun, ItemStack ammo) {
        return com.lk.deeparms68.Archery.ammoOfGun(gun, ammo);
    }
}
