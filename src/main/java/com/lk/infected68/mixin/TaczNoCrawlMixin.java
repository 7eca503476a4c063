/*
 * Disables TACZ crawling unless the shooter's world settings enable it. Both the capability check
 * and the start of a crawl consult the same per-world taczCrawl flag through infected68$allowed.
 */
package com.lk.infected68.mixin;

import com.lk.nights68.WorldSettings;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.tacz.guns.entity.shooter.LivingEntityCrawl", remap = false)
public abstract class TaczNoCrawlMixin {

    @Shadow(remap = false)
    @Final
    private LivingEntity shooter;

    /**
     * Fails closed: a null shooter passes null to WorldSettings.of, and a null settings object or
     * any thrown error means crawling is not allowed.
     */
    private boolean infected68$allowed() {
        try {
            WorldSettings w = WorldSettings.of(shooter == null ? null : shooter.m_9236_());
            return w != null && w.taczCrawl;
        } catch (Throwable t) {
            return false;
        }
    }

    @Inject(method = "canCrawl", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void infected68$noCrawl(CallbackInfoReturnable<Boolean> cir) {
        // When allowed, the original canCrawl decides; otherwise it is forced to false.
        if (!infected68$allowed()) cir.setReturnValue(false);
    }

    @Inject(method = "crawl", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void infected68$neverStart(boolean crawling, CallbackInfo ci) {
        // Only requests to start crawling are blocked; crawl(false) always runs, so a shooter
        // already crawling can still stop.
        if (crawling && !infected68$allowed()) ci.cancel();
    }
}
