/*
 * Stops the Weather2 weather machine's tick on the server when the config requires power and
 * ForeignDevices reports its position unpowered. When the flag is off, or the level is a client
 * level, the original tick runs.
 */
package com.lk.electrical68.mixin;

import com.lk.electrical68.E68Config;
import com.lk.electrical68.grid.ForeignDevices;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Weather2 Weather Machine: when the config requires power, it only ticks server-side while on the grid. */
@Pseudo
@Mixin(targets = "weather2.blockentity.WeatherMachineBlockEntity", remap = false)
public abstract class Weather2MachineMixin {

    @Inject(method = "tickHelper", at = @At("HEAD"), cancellable = true, remap = false)
    private static void electrical68$requirePower(Level level, BlockPos pos, BlockState state, BlockEntity be, CallbackInfo ci) {
        // Flag off: the machine ticks whether or not its position is on the grid.
        if (!E68Config.safe(E68Config.REQUIRE_POWER_WEATHER2,true)) return;
        // The ServerLevel pattern both limits the check to the server and supplies the level type
        // that ForeignDevices.isPowered needs.
        if (level instanceof ServerLevel sl && !ForeignDevices.isPowered(sl, pos)) ci.cancel();
    }
}
