/*
 * Cancels the target overlay's own render at its head and draws its own layers instead. These are
 * a textured vignette multiplied onto the screen, a black fill that grows once the eased value
 * passes a threshold, a centred give-up prompt, and, while dying is set, an icon and a red bar
 * sized by brain. Each frame it moves a stored displayed value toward a target derived from the
 * shadowed intensity, using real elapsed time. A second hook forces shouldRender to true while
 * that value or the target's state still needs drawing, so a fade-out can finish after intensity
 * drops.
 */
package com.lk.thermal68.mixin;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Replaces Prototype Pain's consciousness overlay with a smooth vignette,
 * multiplied toward black as consciousness ebbs. Fade in/out is smoothed
 * with a Hermite ease; the give-up prompt and the dying brain bar are kept.
 */
@Pseudo
@Mixin(targets = "net.adinvas.prototype_pain.client.overlays.ovr.ContiousnessOverlay", remap = false)
public abstract class ConsciousnessVignetteMixin {

    @Unique private static final ResourceLocation thermal68$SMOOTH =
            new ResourceLocation("thermal68", "textures/misc/smooth_vignette.png");

    @Shadow(remap = false) private float intensity;
    @Shadow(remap = false) private float brain;
    @Shadow(remap = false) private boolean dying;

    /**
     * Displayed darkness in 0..1. It persists between calls so each fade runs over many frames.
     */
    @Unique private float thermal68$shown;
    /**
     * Wall-clock time of the previous render in ms; 0 means no frame has been drawn yet.
     */
    @Unique private long thermal68$last;

    @Inject(method = "render", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void thermal68$render(GuiGraphics g, float partialTicks, CallbackInfo ci) {
        ci.cancel();
        Minecraft mc = Minecraft.m_91087_();
        int w = mc.m_91268_().m_85445_();
        int h = mc.m_91268_().m_85446_();

        long now = System.currentTimeMillis();
        // Elapsed seconds since the last render. The first frame assumes 0.05, and gaps are capped
        // at 0.25 so a pause cannot jump the fade; frames 40 ms apart give dt 0.04.
        float dt = thermal68$last == 0 ? 0.05f : Math.min(0.25f, (now - thermal68$last) / 1000f);
        thermal68$last = now;

        // Intensity at or below 0.3 maps to 0 and 1.0 maps to 1; intensity 0.65 gives a target of
        // 0.5.
        float target = Mth.m_14036_((intensity - 0.3f) / 0.7f, 0f, 1f);
        // Darkening comes on fast and clears slowly.
        float rate = target > thermal68$shown ? 2.2f : 0.4f;
        // Steps toward the target without overshooting it. At dt 0.05, rising moves up 0.11 per
        // frame while falling moves down only 0.02.
        thermal68$shown = target > thermal68$shown ? Math.min(target, thermal68$shown + rate * dt)
                                                   : Math.max(target, thermal68$shown - rate * dt);

        float s = thermal68$shown;
        if (s > 0.002f) {
            // Smoothstep (3s² − 2s³) flattens both ends: s 0.5 gives ease 0.5, and s 0.25 gives
            // about 0.156.
            float ease = s * s * (3f - 2f * s);
            RenderSystem.disableDepthTest();
            RenderSystem.enableBlend();
            // With source factor ZERO and dest factor ONE_MINUS_SRC_COLOR, the result is dest × (1
            // − texture colour). Bright texels therefore darken the screen instead of adding
            // light.
            RenderSystem.blendFunc(GlStateManager.SourceFactor.ZERO, GlStateManager.DestFactor.ONE_MINUS_SRC_COLOR);
            // The tint multiplier reaches full strength at ease of about 0.714 (1 / 1.4).
            float k = Math.min(1f, ease * 1.4f);
            g.m_280246_(k, k, k, 1f);
            g.m_280163_(thermal68$SMOOTH, 0, 0, 0f, 0f, w, h, w, h);
            g.m_280246_(1f, 1f, 1f, 1f);
            // Restores the default blend function before the remaining draws.
            RenderSystem.defaultBlendFunc();
            // Past saturation, fade to black.
            float black = Mth.m_14036_((ease - 0.45f) / 0.55f, 0f, 1f);
            // Alpha is black squared, placed in the top byte: ease 0.725 gives black 0.5 and alpha
            // 63.
            if (black > 0.002f) {
                g.m_280509_(0, 0, w, h, ((int) (black * black * 255f)) << 24);
            }
            RenderSystem.enableDepthTest();
        }

        // Needs both raw intensity above 0.95 and the shown value above 0.9, so the prompt waits
        // for the fade-in to catch up.
        if (intensity > 0.95f && s > 0.9f) {
            net.minecraft.network.chat.Component text = net.minecraft.network.chat.Component.m_237110_(
                    "prototype_pain.gui.give_up",
                    new Object[] { net.minecraft.network.chat.Component.m_237117_("key.protoype_pain.give_up") });
            g.m_280653_(mc.f_91062_, text, w / 2, h / 2, 0x80FFFFFF);
        }
        if (dying) {
            g.m_280163_(new ResourceLocation("prototype_pain", "textures/gui/icons/brain.png"),
                    w / 2 - 16, h / 4 - 40, 0f, 0f, 32, 32, 32, 32);
            // The bar starts at w/2 − 50, and its right edge lies brain pixels further on,
            // truncated to int.
            g.m_280509_(w / 2 - 50, h / 4, (int) (w / 2 - 50 + brain), h / 4 + 10, 0xFFFF4444);
        }
    }

    @Inject(method = "shouldRender", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void thermal68$keepFading(CallbackInfoReturnable<Boolean> cir) {
        // Only ever forces true; otherwise the original method runs and decides.
        if (thermal68$shown > 0.002f || intensity > 0 || dying) cir.setReturnValue(true);
    }
}
