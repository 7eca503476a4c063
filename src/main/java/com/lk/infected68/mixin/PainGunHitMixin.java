/*
 * Lets PainCompat take over projectile damage on a player's health data before the pain mod's own
 * limb handling runs.
 */
package com.lk.infected68.mixin;

import com.lk.infected68.compat.PainCompat;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "net.adinvas.prototype_pain.limbs.PlayerHealthData", remap = false)
public abstract class PainGunHitMixin {

    @Inject(method = "handleProjectileDamage", at = @At("HEAD"), cancellable = true, remap = false)
    private void infected68$gunHit(@Coerce Object limb, float originalDamage, Player player, CallbackInfo ci) {
        // The health-data instance itself is handed to PainCompat; a true result means the hit was
        // handled, and the original processing is skipped.
        if (PainCompat.handle(this, originalDamage, player)) ci.cancel();
    }
}
