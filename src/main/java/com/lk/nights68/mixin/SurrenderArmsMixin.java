/*
 * After HumanoidModel's m_6973_ finishes its own work, passes the model, entity and age value to
 * EmotesClient.pose, for player entities only; other living entities keep the pose the method set.
 */
package com.lk.nights68.mixin;

import com.lk.nights68.emotes.client.EmotesClient;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = HumanoidModel.class, remap = false)
public abstract class SurrenderArmsMixin {

    @Inject(method = "m_6973_(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V",
            at = @At("TAIL"), remap = false, require = 0)
    private void nights68$handsUp(LivingEntity e, float swing, float swingAmount, float age,
                                  float headYaw, float headPitch, CallbackInfo ci) {
        // Running at TAIL means nothing later in m_6973_ can overwrite what pose changes.
        if (e instanceof Player)
            EmotesClient.pose((HumanoidModel) (Object) this, e, age);
    }
}
