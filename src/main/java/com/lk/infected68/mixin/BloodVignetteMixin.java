/*
 * Switches off two parts of the blood overlay HUD unconditionally: the vignette drawing is always
 * skipped and the shock check always reports false.
 */
package com.lk.infected68.mixin;

import net.minecraft.client.gui.GuiGraphics;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "tailorworks.betterbloodoverlay_1_20_1.HudBloodOverlay", remap = false)
public abstract class BloodVignetteMixin {

    /** require=0: an unmapped/changed target must never take the game down. */
    @Inject(method = "vignette", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private static void infected68$noVignette(GuiGraphics g, int sw, int sh,
            int max, float red, float blue, int color, CallbackInfo ci) {
        // Cancelling at the head skips the whole draw, whatever size, colour and strength
        // arguments arrive.
        ci.cancel();
    }

    @Inject(method = "shockOn", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private static void infected68$noShock(CallbackInfoReturnable<Boolean> cir) {
        // Forcing false at the head means the original shock condition is never evaluated.
        cir.setReturnValue(false);
    }
}
