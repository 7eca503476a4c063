/*
 * Stops the siege AI from treating protected blocks as breakable by overriding the strength it
 * computes for a block.
 */
package com.lk.infected68.mixin;

import com.lk.infected68.compat.ProtectedBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "funwayguy.epicsiegemod.ai.utils.AiUtils", remap = false)
public abstract class EsmAiUtilsMixin {

    /**
     * Runs at return, so the original strength is computed first and only then replaced by 0.0F
     * for protected states; every other block keeps its computed value.
     */
    @Inject(method = "getBlockStrength", at = @At("RETURN"), cancellable = true, remap = false)
    private static void infected68$strength(LivingEntity entity, Level world, BlockPos pos,
            CallbackInfoReturnable<Float> cir) {
        if (ProtectedBlocks.isProtected(world.m_8055_(pos))) cir.setReturnValue(0.0F);
    }
}
