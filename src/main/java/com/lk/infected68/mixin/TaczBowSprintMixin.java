/*
 * Applies the same bow sprint rule to TACZ's sprint processing for any living shooter. The
 * override applies only when the original result is false and BowSprint.keepSprint agrees.
 */
package com.lk.infected68.mixin;

import com.lk.deeparms68.BowSprint;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.tacz.guns.entity.shooter.LivingEntitySprint", remap = false)
public abstract class TaczBowSprintMixin {

    @Shadow(remap = false)
    @Final
    private LivingEntity shooter;

    @Inject(method = "getProcessedSprintStatus", at = @At("RETURN"), cancellable = true, remap = false, require = 0)
    private void infected68$bowSprint(boolean sprint, CallbackInfoReturnable<Boolean> cir) {
        // Unlike the client hook, no stop flag is consulted here; a true original result is never
        // altered.
        if (!cir.getReturnValueZ() && BowSprint.keepSprint(shooter, sprint)) cir.setReturnValue(true);
    }
}
