/*
 * Cancels the electrified fence's hurt-or-convert step at its head whenever PowerGate reports the
 * fence disabled for its position and state. When the gate does not report it disabled, the
 * original method runs unchanged.
 */
package com.lk.electrical68.mixin;

import com.lk.electrical68.grid.PowerGate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Electrified fences only hurt or convert entities while powered: {@code hurtOrConvertEntity} is
 *  cancelled while the fence is gated and disabled. */
@Pseudo
@Mixin(targets = "net.geforcemods.securitycraft.blocks.ElectrifiedIronFenceBlock", remap = false)
public abstract class SCFenceMixin {

    @Inject(method = "hurtOrConvertEntity", at = @At("HEAD"), cancellable = true, remap = false)
    private static void electrical68$requirePower(Block block, BlockState state, Level level, BlockPos pos,
                                                  Entity entity, CallbackInfo ci) {
        // Runs on both sides, since PowerGate receives the level, position and state and no side
        // check is made here.
        if (PowerGate.disabled(level, pos, state)) ci.cancel();
    }
}
