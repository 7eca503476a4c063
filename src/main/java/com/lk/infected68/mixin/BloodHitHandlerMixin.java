/*
 * Lets BloodCompat decide hit locations and bullet wounds before the blood overlay's hit handler
 * does. Each hook runs at the head of a static target method, and BloodCompat's answer either
 * replaces the original result or lets the original run unchanged.
 */
package com.lk.infected68.mixin;

import com.lk.infected68.compat.BloodCompat;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "tailorworks.betterbloodoverlay_1_20_1.BloodHitHandler", remap = false)
public abstract class BloodHitHandlerMixin {

    /**
     * The returned limb object is passed back untouched, so its type never has to be known here.
     */
    @Inject(method = "determineLimb", at = @At("HEAD"), cancellable = true, remap = false)
    private static void infected68$limb(Entity origin, LivingEntity victim, double relY,
            CallbackInfoReturnable<Object> cir) {
        // A null from limbFor means no opinion, so the original limb logic runs with relY as
        // given; any other value becomes the result and the original body is skipped.
        Object limb = BloodCompat.limbFor(origin, victim);
        if (limb != null) cir.setReturnValue(limb);
    }

    @Inject(method = "createBulletWound(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/entity/Entity;ZF)V",
            at = @At("HEAD"), cancellable = true, remap = false)
    private static void infected68$bulletWound(LivingEntity victim, Entity bullet, boolean headshot,
            float damage, CallbackInfo ci) {
        // A true result means BloodCompat has handled the wound itself, so the original wound is
        // never created; on false the handler proceeds as normal.
        if (BloodCompat.bulletWound(victim, bullet, headshot, damage)) ci.cancel();
    }
}
