/*
 * Shortens the named throwing-weapon class's charge time by the stack's Boomerangs.quickThrow
 * level; @Pseudo lets this apply without error when that class is absent.
 */
package com.lk.nights68.mixin;

import com.lk.nights68.Boomerangs;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.oblivioussp.spartanweaponry.item.ThrowingWeaponItem", remap = false)
public abstract class BoomerangMixin {

    @Inject(method = "getMaxChargeTicks", at = @At("RETURN"), cancellable = true, remap = false, require = 0)
    private void nights68$quickThrow(ItemStack stack, CallbackInfoReturnable<Integer> cir) {
        int lvl = Boomerangs.quickThrow(stack);
        if (lvl > 0)
            cir.setReturnValue(Math.max(1, Math.round(cir.getReturnValue() * (1f - 0.2f * lvl))));
    }
}
