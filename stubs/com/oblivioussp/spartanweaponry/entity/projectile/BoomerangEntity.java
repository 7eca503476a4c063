// Stand-in for Spartan Weaponry's BoomerangEntity: a thrown boomerang that turns for home past a distance.
package com.oblivioussp.spartanweaponry.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;

public class BoomerangEntity extends ThrowingWeaponEntity {
    private static final EntityType<BoomerangEntity> TYPE = EntityType.Builder.<BoomerangEntity>m_20710_(MobCategory.MISC).m_20712_("boomerang");
    private double maxDistance = 16;
    private double distanceToReturn = 16;

    public BoomerangEntity(Level level, LivingEntity thrower) { super(TYPE, thrower, level); }

    public void setDistanceToReturn(double distance) { distanceToReturn = distance; }
}
