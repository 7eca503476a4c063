/*
 * Removes protected blocks from the grief AI's candidate targets by rejecting them at the head of
 * its target check.
 */
package com.lk.infected68.mixin;

import com.lk.infected68.compat.ProtectedBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "funwayguy.epicsiegemod.ai.ESM_EntityAIGrief", remap = false)
public abstract class EsmGriefMixin {

    @Inject(method = "isValidTarget", at = @At("HEAD"), cancellable = true, remap = false)
    private void infected68$protect(LevelReader world, BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
        // Only protected states are forced to false; all other positions get the original validity
        // test.
        if (ProtectedBlocks.isProtected(world.m_8055_(pos))) cir.setReturnValue(false);
    }
}
