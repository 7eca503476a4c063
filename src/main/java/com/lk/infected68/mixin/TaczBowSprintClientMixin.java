/*
 * Keeps the local player sprinting when TACZ's client sprint logic would stop it, if BowSprint
 * allows it. The override applies only after the original returns false and while TACZ's static
 * stopSprint flag is not set.
 */
package com.lk.infected68.mixin;

import com.lk.deeparms68.BowSprint;

import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.tacz.guns.client.gameplay.LocalPlayerSprint", remap = false)
public abstract class TaczBowSprintClientMixin {

    @Shadow(remap = false)
    @Final
    private LocalPlayer player;

    @Inject(method = "getProcessedSprintStatus", at = @At("RETURN"), cancellable = true, remap = false, require = 0)
    private void infected68$bowSprint(boolean sprint, CallbackInfoReturnable<Boolean> cir) {
        // The checks short-circuit in order: an already true result is kept, a set stop flag wins,
        // and only then is BowSprint consulted with the shadowed player and the requested sprint
        // value.
        if (!cir.getReturnValueZ() && !infected68$stopped() && BowSprint.keepSprint(player, sprint)) cir.setReturnValue(true);
    }

    /**
     * Reads the public static stopSprint field by reflection on each call; a missing class or
     * field, or any other failure, counts as not stopped.
     */
    private static boolean infected68$stopped() {
        try {
            java.lang.reflect.Field f = Class.forName("com.tacz.guns.client.gameplay.LocalPlayerSprint").getField("stopSprint");
            return f.getBoolean(null);
        } catch (Throwable t) {
            return false;
        }
    }
}
