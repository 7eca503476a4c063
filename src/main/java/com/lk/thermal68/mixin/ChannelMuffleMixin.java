/*
 * Exposes the targeted channel's int field f_83642_ through ChannelSource. After the method
 * m_83672_ finishes, it passes the same int to HearingAudio.onPlay. With @Pseudo and require = 0,
 * the mixin still loads when the target class or injection point is absent.
 */
package com.lk.thermal68.mixin;

import com.lk.thermal68.client.ChannelSource;
import com.lk.thermal68.client.HearingAudio;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Hooks the low-level audio channel so played sources are reported to HearingAudio. */
@Pseudo
@Mixin(targets = "com.mojang.blaze3d.audio.Channel", remap = false)
public abstract class ChannelMuffleMixin implements ChannelSource {

    @Shadow(remap = false) @Final private int f_83642_;

    @Override
    public int thermal68$source() { return f_83642_; }

    @Inject(method = "m_83672_", at = @At("TAIL"), remap = false, require = 0)
    private void thermal68$play(CallbackInfo ci) {
        // Any throwable from HearingAudio is swallowed, so a failure there cannot stop the
        // injected method from completing.
        try { HearingAudio.onPlay(f_83642_); } catch (Throwable ignored) {}
    }
}
