/*
 * Runs at the head of onMedicalUse in both the ice pack and heat pack items. It forwards the
 * target player and the limb's name to ExtraInjuries. The hook never cancels, so the item's own
 * use still runs and its returned stack is unchanged.
 */
package com.lk.thermal68.mixin;

import com.lk.thermal68.injury.ExtraInjuries;

import net.adinvas.prototype_pain.limbs.Limb;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Passes ice and heat pack use on a limb to the extra injury handling. */
@Pseudo
@Mixin(targets = {
        "net.adinvas.prototype_pain.item.usable.IcePackItem",
        "net.adinvas.prototype_pain.item.usable.HeatPackItem"}, remap = false)
public abstract class PackMixin {

    @Inject(method = "onMedicalUse", at = @At("HEAD"), remap = false, require = 0)
    private void thermal68$pack(net.adinvas.prototype_pain.limbs.Limb limb,
                                net.minecraft.server.level.ServerPlayer source,
                                net.minecraft.server.level.ServerPlayer target,
                                net.minecraft.world.item.ItemStack stack,
                                org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable<net.minecraft.world.item.ItemStack> cir) {
        // A missing limb or target skips the hand-off.
        if (limb == null || target == null) return;
        // One mixin covers both classes, so the runtime simple class name picks the handler: a
        // name containing "Ice" goes to icePack, and every other name goes to heatPack.
        if (getClass().getSimpleName().contains("Ice")) {
            com.lk.thermal68.injury.ExtraInjuries.icePack(target, limb.name());
        } else {
            com.lk.thermal68.injury.ExtraInjuries.heatPack(target, limb.name());
        }
    }
}
