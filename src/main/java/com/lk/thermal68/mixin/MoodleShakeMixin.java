/*
 * Cancels triggerJump outright and wraps the target moodle's render in an optional horizontal
 * shift. At render head, it asks MoodleShake.offset for a pixel offset, based on the visual's
 * runtime class and its moodle status. A nonzero offset pushes a pose and translates by it, and
 * the RETURN hook pops that pose. The boolean pushed links the two hooks, so a pop happens only
 * after the head hook pushed.
 */
package com.lk.thermal68.mixin;

import com.lk.thermal68.client.MoodleShake;

import net.adinvas.prototype_pain.client.moodles.AbstractMoodleVisual;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Replaces the moodle jump animation with a sideways shake of the icon. */
@Pseudo
@Mixin(targets = "net.adinvas.prototype_pain.client.moodles.AbstractMoodleVisual", remap = false)
public abstract class MoodleShakeMixin {

    /**
     * True only between a head hook that pushed and its matching return hook.
     */
    @Unique private boolean thermal68$pushed;

    // Suppress the jump; the shake takes its place
    @Inject(method = "triggerJump", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void thermal68$shakeInstead(org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
        ci.cancel();
    }

    @Inject(method = "render", at = @At("HEAD"), remap = false, require = 0)
    private void thermal68$shake(net.minecraft.world.entity.player.Player p,
                                 net.minecraft.client.gui.GuiGraphics g,
                                 float pt, int x, int y,
                                 org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
        // Reset so a stale flag never pops a pose that wasn't pushed
        thermal68$pushed = false;
        // Going through Object lets the mixin pass the real subclass and call the target's
        // getMoodleStatus.
        Object me = this;
        float dx = com.lk.thermal68.client.MoodleShake.offset(
                me.getClass(),
                ((net.adinvas.prototype_pain.client.moodles.AbstractMoodleVisual) me).getMoodleStatus());
        // A zero offset skips the push, leaving render untouched and pushed false.
        if (dx == 0f) return;
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(dx, 0f, 0f);
        thermal68$pushed = true;
    }

    @Inject(method = "render", at = @At("RETURN"), remap = false, require = 0)
    private void thermal68$shakeEnd(net.minecraft.world.entity.player.Player p,
                                    net.minecraft.client.gui.GuiGraphics g,
                                    float pt, int x, int y,
                                    org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
        if (thermal68$pushed) g.m_280168_().m_85849_();
        // Cleared after popping so the next render starts from a known state.
        thermal68$pushed = false;
    }
}
