// Stand-in for TACZ's AmmoHitBlockEvent: a bullet hitting a block, posted on Forge's bus.
package com.tacz.guns.api.event.server;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.eventbus.api.Event;

public class AmmoHitBlockEvent extends Event {
    private final Entity ammo;
    private final BlockHitResult hit;

    public AmmoHitBlockEvent(Entity ammo, BlockHitResult hit) {
        this.ammo = ammo;
        this.hit = hit;
    }

    public Entity getAmmo() { return ammo; }

    public BlockHitResult getHitResult() { return hit; }
}
