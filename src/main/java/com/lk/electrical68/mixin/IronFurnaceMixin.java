/*
 * Hooks the head of the Iron Furnaces block-entity tick so that furnaces the compat layer treats
 * as factories get the grid's power state. When the config requires power, each server tick passes
 * ForeignDevices.isPowered for the furnace's position to IronFurnacesCompat.feed, whether the
 * result is true or false.
 */
package com.lk.electrical68.mixin;

import com.lk.electrical68.E68Config;
import com.lk.electrical68.compat.IronFurnacesCompat;
import com.lk.electrical68.grid.ForeignDevices;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Iron Furnaces factory tiers: on each server tick, when the config requires power, the furnace is
 *  fed whether its position is powered by the grid. */
@Pseudo
@Mixin(targets = "ironfurnaces.tileentity.furnaces.BlockIronFurnaceTileBase", remap = false)
public abstract class IronFurnaceMixin {

    @Inject(method = "tick", at = @At("HEAD"), remap = false)
    private static void electrical68$gridPower(Level level, BlockPos pos, BlockState state, @Coerce BlockEntity be, CallbackInfo ci) {
        // Client levels are skipped, and when the config flag is off the furnace is left
        // untouched.
        if (!(level instanceof ServerLevel sl) || !E68Config.safe(E68Config.REQUIRE_POWER_IRONFURNACES_FACTORY,true)) return;
        if (!IronFurnacesCompat.isFactory(be)) return;
        // Fed every tick, so a position that loses power is reported unpowered on the next tick.
        IronFurnacesCompat.feed(be, ForeignDevices.isPowered(sl, pos));
    }
}
