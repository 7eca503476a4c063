// Stand-in for TACZ's EntityKineticBullet: a round fired from a gun, which knows its gun.
package com.tacz.guns.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class EntityKineticBullet extends Projectile {
    public static final EntityType<EntityKineticBullet> TYPE = EntityType.Builder.<EntityKineticBullet>m_20704_(EntityKineticBullet::new, MobCategory.MISC).m_20712_("bullet");
    private ResourceLocation gunId;

    public EntityKineticBullet(EntityType<EntityKineticBullet> type, Level level) { super(type, level); }

    /** A round the shooter fired from this gun. */
    public EntityKineticBullet(Level level, Entity shooter, ResourceLocation gunId) {
        this(TYPE, level);
        m_5602_(shooter);
        this.gunId = gunId;
    }

    public ResourceLocation getGunId() { return gunId; }
}
