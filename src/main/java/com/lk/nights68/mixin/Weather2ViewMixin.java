/*
 * Cancels three handlers of the targeted class, worldRender, onFogColors and onFogRender, at their
 * start whenever LiteWeather.off() returns true, so none of their work runs for that event.
 * @Pseudo and require = 0 let the mixin load without error when that class or a method is absent.
 */
package com.lk.nights68.mixin;

import com.lk.lite68.LiteWeather;

import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "weather2.EventHandlerForge", remap = false)
public abstract class Weather2ViewMixin {

    @Inject(method = "worldRender", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void nights68$noStorms(RenderLevelStageEvent e, CallbackInfo ci) {
        // Checked on each call, so the handlers resume as soon as off() returns false.
        if (LiteWeather.off()) ci.cancel();
    }

    @Inject(method = "onFogColors", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void nights68$noFogColour(ViewportEvent.ComputeFogColor e, CallbackInfo ci) {
        if (LiteWeather.off()) ci.cancel();
    }

    @Inject(method = "onFogRender", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void nights68$noFog(ViewportEvent.RenderFog e, CallbackInfo ci) {
        if (LiteWeather.off()) ci.cancel();
    }
}
