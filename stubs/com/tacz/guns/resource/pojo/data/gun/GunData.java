// Stand-in for TACZ's GunData: a gun's ammo and bullet.
package com.tacz.guns.resource.pojo.data.gun;

import net.minecraft.resources.ResourceLocation;

public class GunData {
    private final ResourceLocation ammoId;
    private final BulletData bullet;

    public GunData(ResourceLocation ammoId, BulletData bullet) {
        this.ammoId = ammoId;
        this.bullet = bullet;
    }

    public ResourceLocation getAmmoId() { return ammoId; }

    public BulletData getBulletData() { return bullet; }
}
