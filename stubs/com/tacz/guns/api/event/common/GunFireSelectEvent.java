// Stand-in for TACZ's GunFireSelectEvent: the fire-mode key pressed with a gun; cancelling it keeps the mode.
package com.tacz.guns.api.event.common;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

@Cancelable
public class GunFireSelectEvent extends Event {
    private final LivingEntity shooter;
    private final ItemStack gun;

    public GunFireSelectEvent(LivingEntity shooter, ItemStack gun) {
        this.shooter = shooter;
        this.gun = gun;
    }

    public LivingEntity getShooter() { return shooter; }

    public ItemStack getGunItemStack() { return gun; }
}
