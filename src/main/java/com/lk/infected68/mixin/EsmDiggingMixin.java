/*
 * Stops the digging AI from harvesting protected blocks by answering its harvest check before the
 * original runs.
 */
package com.lk.infected68.mixin;

import com.lk.infected68.compat.ProtectedBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "funwayguy.epicsiegemod.ai.ESM_EntityAIDigging", remap = false)
public abstract class EsmDiggingMixin {

    @Inject(method = "canHarvest", at = @At("HEAD"), cancellable = true, remap = false)
    private void infected68$protect(Mob entity, BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
        // The state is looked up through the mob's own level, entity.m_9236_().m_8055_(pos);
        // unprotected blocks fall through to the original check.
        if (ProtectedBlocks.isProtected(entity.m_9236_().m_8055_(pos))) cir.setReturnValue(false);
    }
}
