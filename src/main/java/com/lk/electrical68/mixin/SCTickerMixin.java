/*
 * Cancels SecurityCraft's shared block-entity ticker at its head whenever PowerGate reports the
 * ticking block disabled, which stops the tick of every block entity that runs through it.
 */
package com.lk.electrical68.mixin;

import com.lk.electrical68.grid.PowerGate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** SecurityCraft block entities tick through the shared {@code LevelUtils.blockEntityTicker};
 *  cancel it while the block is gated and disabled. */
@Pseudo
@Mixin(targets = "net.geforcemods.securitycraft.util.LevelUtils", remap = false)
public abstract class SCTickerMixin {

    @Inject(method = "blockEntityTicker", at = @At("HEAD"), cancellable = true, remap = false)
    private static void electrical68$requirePower(Level level, BlockPos pos, BlockState state, BlockEntity be, CallbackInfo ci) {
        // PowerGate gets the block state as well as the position; blocks it does not report
        // disabled tick normally.
        if (PowerGate.disabled(level, pos, state)) ci.cancel();
    }
}
