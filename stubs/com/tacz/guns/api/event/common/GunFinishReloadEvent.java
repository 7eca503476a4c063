// Stand-in for TACZ's GunFinishReloadEvent: a gun finished reloading, posted on Forge's bus.
package com.tacz.guns.api.event.common;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Event;

public class GunFinishReloadEvent extends Event {
    private final LivingEntity entity;
    private final ItemStack gun;

    public GunFinishReloadEvent(LivingEntity entity, ItemStack gun) {
        this.entity = entity;
        this.gun = gun;
    }

    public LivingEntity getEntity() { return entity; }

    public ItemStack getGunItemStack() { return gun; }
}
