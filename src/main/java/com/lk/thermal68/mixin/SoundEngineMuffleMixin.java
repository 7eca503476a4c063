/*
 * Makes the client sound engine follow hearing and death-audio state, using three hooks that share
 * only thermal68$applied. The first scales the float returned for each SoundSource by
 * HearingClient.volumeFactor. The second multiplies the float returned for each sound instance by
 * DeathAudio.pitch, with a floor of 0.05. The third runs at the end of m_120302_: when
 * HearingClient.signature() has moved, it recomputes both values for every playing instance
 * through the shadowed methods and pushes them to each channel.
 */
package com.lk.thermal68.mixin;

import com.lk.thermal68.client.ChannelSource;
import com.lk.thermal68.client.DeathAudio;
import com.lk.thermal68.client.HearingAudio;
import com.lk.thermal68.client.HearingClient;

import java.util.Map;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.ChannelAccess;
import net.minecraft.sounds.SoundSource;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hearing: (1) scale sound volume by the hearing factor and pitch by the
 * death-audio factor (MASTER sounds keep their pitch); (2) when the hearing
 * signature changes, re-apply volume and pitch to every playing channel and
 * refresh its source filter. All guarded by @Pseudo + require 0.
 */
@Pseudo
@Mixin(targets = "net.minecraft.client.sounds.SoundEngine", remap = false)
public abstract class SoundEngineMuffleMixin {

    /**
     * Each playing instance mapped to its channel handle; the follow hook walks this map.
     */
    @Shadow(remap = false)
    @Final
    private Map<SoundInstance, ChannelAccess.ChannelHandle> f_120226_;

    @Shadow(remap = false)
    private float m_120327_(SoundInstance s) {
        throw new AssertionError();
    }

    /**
     * This is the method the pitch hook targets, so calling it from the follow hook already
     * includes DeathAudio.pitch.
     */
    @Shadow(remap = false)
    private float m_120324_(SoundInstance s) {
        throw new AssertionError();
    }

    /**
     * Last signature pushed to the channels; -1 means none yet.
     */
    @Unique
    private float thermal68$applied = -1f;

    @Inject(method = "m_235257_(FLnet/minecraft/sounds/SoundSource;)F", at = @At("RETURN"), cancellable = true, remap = false, require = 0)
    private void thermal68$muffle(float base, SoundSource src, CallbackInfoReturnable<Float> cir) {
        // Factor 1 leaves the value alone; k 0.5 turns a returned 0.8 into 0.4.
        float k = HearingClient.volumeFactor(src);
        if (k != 1f) {
            cir.setReturnValue(cir.getReturnValue() * k);
        }
    }

    @Inject(method = "m_120324_", at = @At("RETURN"), cancellable = true, remap = false, require = 0)
    private void thermal68$pitch(SoundInstance s, CallbackInfoReturnable<Float> cir) {
        if (s == null || s.m_8070_() == SoundSource.MASTER) {
            return;
        }
        float k = DeathAudio.pitch();
        if (k != 1f) {
            // Floor keeps the result positive: 1.0 times a factor of 0.02 gives 0.02, raised to
            // 0.05.
            cir.setReturnValue(Math.max(0.05f, cir.getReturnValue() * k));
        }
    }

    @Inject(method = "m_120302_", at = @At("TAIL"), remap = false, require = 0)
    private void thermal68$follow(boolean paused, CallbackInfo ci) {
        float sig = HearingClient.signature();
        // Differences under 0.002 count as unchanged, so tiny drift does not re-push every channel
        // on each call.
        if (Math.abs(sig - thermal68$applied) < 0.002f || f_120226_ == null) {
            return;
        }
        // Stored before the loop; the catch puts it back to -1 if any channel update throws.
        thermal68$applied = sig;
        try {
            for (var e : f_120226_.entrySet()) {
                SoundInstance s = e.getKey();
                if (s == null || s.m_8070_() == SoundSource.MASTER) {
                    continue;
                }
                // Both values are computed here on the calling thread and captured by the channel
                // callback.
                float v = m_120327_(s);
                float p = m_120324_(s);
                e.getValue().m_120154_(c -> {
                    c.m_83666_(v);
                    c.m_83650_(p);
                    // Only channels implementing ChannelSource expose a source for
                    // HearingAudio.refresh; other channels just take the two values.
                    if (c instanceof ChannelSource cs) {
                        HearingAudio.refresh(cs.thermal68$source());
                    }
                });
            }
        } catch (Throwable t) {
            // reset so the next tick tries again
            thermal68$applied = -1f;
        }
    }
}
