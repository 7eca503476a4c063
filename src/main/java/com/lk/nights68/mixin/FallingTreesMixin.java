/*
 * Stops tryGatherTreeData from yielding tree data that involves blocks PlacedLogs marks: the HEAD
 * check returns null before any gathering when the starting position is exempt, and the RETURN
 * check discards a built result if any of its blocks counts as placed.
 */
package com.lk.nights68.mixin;

import com.lk.nights68.trees.PlacedLogs;

import me.pandamods.fallingtrees.api.TreeData;
import me.pandamods.fallingtrees.api.TreeType;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "me.pandamods.fallingtrees.api.TreeHandler", remap = false)
public abstract class FallingTreesMixin {

    @Inject(method = "tryGatherTreeData", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private static void nights68$notATree(TreeType type, BlockPos pos, Level level, Player player, boolean quiet, CallbackInfoReturnable<TreeData> cir) {
        if (PlacedLogs.exempt(level, pos)) cir.setReturnValue(null);
    }

    @Inject(method = "tryGatherTreeData", at = @At("RETURN"), cancellable = true, remap = false, require = 0)
    private static void nights68$built(TreeType type, BlockPos pos, Level level, Player player, boolean quiet, CallbackInfoReturnable<TreeData> cir) {
        TreeData d = cir.getReturnValue();
        // Gathered data can hold blocks other than pos, so the start check alone would miss a
        // placed block elsewhere in the result.
        if (d != null && PlacedLogs.anyPlaced(level, d.blocks())) cir.setReturnValue(null);
    }
}
