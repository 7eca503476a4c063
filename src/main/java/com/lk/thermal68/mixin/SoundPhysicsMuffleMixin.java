package com.lk.thermal68.mixin;

import com.lk.thermal68.client.HearingAudio;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Integrates hearing with SoundPhysics Remastered: records each source's
 * direct filter values, and while hearing is impaired re-issues the call
 * with cutoffs scaled by the muffled highs and the direct gain scaled by
 * the hearing gain. Guarded by @Pseudo + require 0: a signature change
 * makes this a no-op, never a crash.
 */
@Pseudo
@Mixin(targets = "com.sonicether.soundphysics.SoundPhysics", remap = false)
public abstract class SoundPhysicsMuffleMixin {

    @Shadow(remap = false)
    public static void setEnvironment(int auxFXSlot, float sendGain0, float sendGain1, float sendGain2, float sendGain3,
            float effectCutOff0, float effectCutOff1, float effectCutOff2, float effectCutOff3, float filterCutOff,
            float filterGain) {
        throw new AssertionError();
    }

    @Inject(method = "setEnvironment", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private static void thermal68$muffle(int source, float g0, float g1, float g2, float g3, float c0, float c1, float c2,
            float c3, float filterCutOff, float filterGain, CallbackInfo ci) {
        // Re-entry guard. The re-issued call below comes back through this injection and must pass
        // untouched, or it would be scaled twice.
        if (HearingAudio.inside()) {
            return;
        }
        // remember the unmodified filter values for this source
        HearingAudio.sprSet(source, filterCutOff, filterGain);
        float h = HearingAudio.highs();
        float g = HearingAudio.gain();
        // Both factors at or above 0.999 count as 1.
        if (h >= 0.999f && g >= 0.999f) {
            return; // hearing unimpaired: leave the call untouched
        }
        // The original call is cancelled and re-issued with scaled values. For example, with h at
        // 0.5, filterCutOff 0.8 is sent as 0.4.
        ci.cancel();
        HearingAudio.inside(true);
        try {
            float fy = filterGain * g;
            setEnvironment(source, g0, g1, g2, g3, c0 * h, c1 * h, c2 * h, c3 * h, filterCutOff * h, fy);
        } finally {
            // The flag is cleared even if the inner call throws, so later calls are never skipped
            // for good.
            HearingAudio.inside(false);
        }
    }
}
