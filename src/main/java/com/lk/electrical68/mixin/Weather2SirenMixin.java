package com.lk.electrical68.mixin;

import com.lk.electrical68.E68Config;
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

/** Weather2 Siren: when the config requires power, its client-side tick is skipped unless the
 *  position is in PowerGate's client-side set of powered positions. */
@Pseudo
@Mixin(targets = "weather2.blockentity.SirenBlockEntity", remap = false)
public abstract class Weather2SirenMixin {

    /**
     * Static hook; the block entity arrives as an argument.
     */
    @Inject(method = "tickHelper", at = @At("HEAD"), cancellable = true, remap = false)
    private static void electrical68$requirePower(Level level, BlockPos pos, BlockState state, BlockEntity be, CallbackInfo ci) {
        if (!E68Config.safe(E68Config.REQUIRE_POWER_WEATHER2, true)) return;
        // The server tick is never cancelled here. On the client, a position missing from CLIENT
        // counts as unpowered.
        if (level.f_46443_ && !PowerGate.CLIENT.contains(pos)) ci.cancel(); // client: not known to be powered
    }
}
