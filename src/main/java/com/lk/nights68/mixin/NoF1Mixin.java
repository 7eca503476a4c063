/*
 * Swallows the F1 key in the client key handler m_90893_ when the client's WorldSettings forbid it
 * and f_91073_ is set.
 */
package com.lk.nights68.mixin;

import com.lk.nights68.WorldSettings;

import net.minecraft.client.Minecraft;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "net.minecraft.client.KeyboardHandler", remap = false)
public abstract class NoF1Mixin {

    @Inject(method = "m_90893_", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void nights68$noF1(long window, int key, int scancode, int action, int mods, CallbackInfo ci) {
        if (key != GLFW.GLFW_KEY_F1) return;
        Minecraft mc = Minecraft.m_91087_();
        WorldSettings w = WorldSettings.client;
        // With no client settings, allowF1 true or f_91073_ null the press continues to the normal
        // handler; other keys already returned above.
        if (mc.f_91073_ != null && w != null && !w.allowF1) ci.cancel();
    }
}
