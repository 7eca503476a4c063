// Stand-in for TACZ's EntityHurtByGunEvent: a bullet of a gun hurts an entity.
package com.tacz.guns.api.event.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public class EntityHurtByGunEvent extends Event {
    private final Entity bullet, hurt;
    private final ResourceLocation gunId;
    private final boolean headShot;
    private float baseAmount;

    protected EntityHurtByGunEvent(Entity bullet, Entity hurt, ResourceLocation gunId, float baseAmount, boolean headShot) {
        this.bullet = bullet;
        this.hurt = hurt;
        this.gunId = gunId;
        this.baseAmount = baseAmount;
        this.headShot = headShot;
    }

    public Entity getBullet() { return bullet; }

    public Entity getHurtEntity() { return hurt; }

    public ResourceLocation getGunId() { return gunId; }

    public boolean isHeadShot() { return headShot; }

    public float getBaseAmount() { return baseAmount; }

    public void setBaseAmount(float amount) { baseAmount = amount; }

    /** Before the hit lands. */
    @Cancelable
    public static class Pre extends EntityHurtByGunEvent {
        public Pre(Entity bullet, Entity hurt, ResourceLocation gunId, float baseAmount, boolean headShot) { super(bullet, hurt, gunId, baseAmount, headShot); }
    }
}
