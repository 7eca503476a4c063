/*
 * Makes a living entity report as climbing whenever Climbing.climbing holds for it. The check's
 * return value is set to true at its head, before the rest of the check runs.
 */
package com.lk.electrical68.mixin;

import com.lk.electrical68.gear.Climbing;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Forces LivingEntity's climbable check to true while
 *  {@link Climbing#climbing(LivingEntity)} holds. */
@Mixin(value = LivingEntity.class, remap = false)
public abstract class ClimbMixin {

    /**
     * With require = 0, a missing target method leaves the hook unapplied instead of failing the
     * mixin.
     */
    @Inject(method = "m_6147_", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void electrical68$climbingPick(CallbackInfoReturnable<Boolean> cir) {
        if (Climbing.climbing((LivingEntity) (Object) this)) cir.setReturnValue(true);
    }
}
