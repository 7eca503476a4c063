package com.lk.electrical68.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.entity.animal.horse.SkeletonHorse;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.AbstractSkeleton;

/** Thermal vision state. {@link #active} switches it on; {@link #warm} tells which entities show
 *  as warm. Excluded: dead entities, the local player, skeletons, skeleton horses, golems and
 *  armor stands. */
public final class ThermalVision {
    private ThermalVision() {}
    public static final int ORANGE = 0xFF8A1E;
    /**
     * Volatile, so a toggle made on another thread is seen by render-time calls to warm.
     */
    public static volatile boolean active = false;

    /** whether an entity should render warm in thermal vision */
    public static boolean warm(Entity e) {
        // The cheap tests come first. Non-living entities, dead ones and any call while inactive
        // never reach the distance check.
        if (!(e instanceof LivingEntity le) || !le.m_6084_() || !active) return false;
        var mc = Minecraft.m_91087_();
        // If f_91074_ is null this does not match a living e, and the next line then returns
        // false.
        if (e == mc.f_91074_) return false;
        /* 48-block cutoff, compared as squared distance: 48² = 2304 */
        if (mc.f_91074_ == null || e.m_20280_(mc.f_91074_) > 2304) return false;
        // Each exclusion returns false on its own, so their order does not matter.
        if (e instanceof AbstractSkeleton) return false;
        if (e instanceof SkeletonHorse) return false;
        if (e instanceof IronGolem) return false;
        if (e instanceof SnowGolem) return false;
        if (e instanceof ArmorStand) return false;
        return true;
    }
}
