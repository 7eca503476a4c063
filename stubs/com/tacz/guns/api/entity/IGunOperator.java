// Stand-in for TACZ's IGunOperator: a living entity's gun state, here whether and how far it aims, as the host (the player's input) sets it.
package com.tacz.guns.api.entity;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;

public class IGunOperator {
    private static final Map<LivingEntity, IGunOperator> OF = new WeakHashMap<>();

    public boolean aiming;
    public float aimingProgress;

    public static IGunOperator fromLivingEntity(LivingEntity entity) { return OF.computeIfAbsent(entity, e -> new IGunOperator()); }

    public boolean getSynIsAiming() { return aiming; }

    public float getSynAimingProgress() { return aimingProgress; }
}
