// Stand-in for Minecraft's ProjectileUtil: making a mob's arrow; a projectile's motion runs into blocks, not entities.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    /** getMobArrow */
    public static AbstractArrow m_37300_(LivingEntity shooter, ItemStack arrow, float power) {
        Arrow a = new Arrow(shooter.m_9236_(), shooter);
        a.m_36781_(a.m_36789_() + power * 2.0);
        return a;
    }

    /** getEntityHitResult: nothing is hit here. */
    public static EntityHitResult m_37304_(Level level, Entity projectile, Vec3 from, Vec3 to, AABB area, Predicate<Entity> filter) { return null; }

    /** getHitResultOnMoveVector: the first block this tick's motion runs into; entities are not hit here. */
    public static HitResult m_278158_(Entity projectile, Predicate<Entity> filter) {
        Vec3 from = projectile.m_20182_();
        return projectile.m_9236_().m_45547_(new net.minecraft.world.level.ClipContext(from, from.m_82549_(projectile.m_20184_()),
                net.minecraft.world.level.ClipContext.Block.COLLIDER, net.minecraft.world.level.ClipContext.Fluid.NONE, projectile));
    }
}
