/*
 * Runs after the humanoid model's pose method has finished setting angles. It hands the model and
 * entity to InjuryClient and then to PiggybackClient so each can adjust the pose. Both run at the
 * tail, so their changes overwrite the vanilla angles, and the piggyback call, coming second, can
 * overwrite anything the injury call set.
 */
package com.lk.thermal68.mixin;

import com.lk.thermal68.client.InjuryClient;
import com.lk.thermal68.client.PiggybackClient;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Runs after the model's own pose setup; applies injury and piggyback poses. */
@Mixin(value = net.minecraft.client.model.HumanoidModel.class, remap = false)
public abstract class InjuryAnimMixin {

    @Inject(method = "m_6973_(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V",
            at = @At("TAIL"), remap = false, require = 0)
    private void thermal68$injured(net.minecraft.world.entity.LivingEntity e,
                                   float swing, float amount, float age,
                                   float headYaw, float headPitch,
                                   org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
        // The cast through Object is needed because the mixin class is not a HumanoidModel at
        // compile time.
        com.lk.thermal68.client.InjuryClient.pose(
                (net.minecraft.client.model.HumanoidModel<?>) (Object) this, e, swing, amount, age);
        com.lk.thermal68.client.PiggybackClient.pose(
                (net.minecraft.client.model.HumanoidModel<?>) (Object) this, e);
    }
}
