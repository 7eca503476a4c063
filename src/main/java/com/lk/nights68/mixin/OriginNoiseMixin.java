/*
 * Gates the targeted class's playCaveSoundToSpelunkers by the server WorldSettings: with no
 * settings the call runs unchanged, with dwellers off it is cancelled, with originSurface on every
 * player stays, and otherwise the players list is filtered in place and the call cancelled once
 * nobody is left.
 */
package com.lk.nights68.mixin;

import com.lk.nights68.WorldSettings;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "de.cadentem.the_origin.TheOrigin", remap = false)
public abstract class OriginNoiseMixin {

    @Inject(method = "playCaveSoundToSpelunkers", at = @At("HEAD"),
            cancellable = true, remap = false, require = 0)
    private void nights68$quiet(List<ServerPlayer> players, @Coerce Object timer, CallbackInfo ci) {
        WorldSettings w = WorldSettings.server;
        if (w == null) return;
        if (!w.dwellers) {
            ci.cancel();
            return;
        }
        if (w.originSurface) return;
        // Skip players who can see the sky or stand near sea level
        try {
            players.removeIf(p -> p.m_9236_().m_45527_(p.m_20183_()) || p.m_20186_() >= p.m_9236_().m_5736_() - 4);
        } catch (UnsupportedOperationException ignored) {
            ci.cancel();
            return;
        }
        if (players.isEmpty()) ci.cancel();
    }
}
