/*
 * Cancels prototype pain's client onPlaySound handler at its head for every PlayLevelSoundEvent,
 * so none of that handler's body runs; with require = 0, a missing method leaves this mixin
 * without effect.
 */
package com.lk.thermal68.mixin;

import net.minecraftforge.event.PlayLevelSoundEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips prototype pain's client sound handler ({@code onPlaySound}) entirely.
 */
@Pseudo
@Mixin(targets = "net.adinvas.prototype_pain.events.ClientEvents", remap = false)
public abstract class PainSoundMuffleMixin {
    @Inject(method = "onPlaySound", at = @At("HEAD"), cancellable = true,
            remap = false, require = 0)
    private static void thermal68$ours(PlayLevelSoundEvent event,
                                       CallbackInfo ci) {
        // Only the handler returns early; the sound event itself is not cancelled here.
        ci.cancel();
    }
}
