// Stand-in for TACZ's GunFireEvent: a gun fires a round, on one side.
package com.tacz.guns.api.event.common;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.LogicalSide;

@Cancelable
public class GunFireEvent extends Event {
    private final LivingEntity shooter;
    private final ItemStack gun;
    private final LogicalSide side;

    public GunFireEvent(LivingEntity shooter, ItemStack gun, LogicalSide side) {
        this.shooter = shooter;
        this.gun = gun;
        this.side = side;
    }

    public LivingEntity getShooter() { return shooter; }

    public ItemStack getGunItemStack() { return gun; }

    public LogicalSide getLogicalSide() { return side; }
}
