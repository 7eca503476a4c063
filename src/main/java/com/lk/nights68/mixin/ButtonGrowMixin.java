/*
 * Gives widgets that UiMotion.grows accepts a hover grow effect: at the start of m_88315_ a
 * per-widget grow value eases toward 1 while the mouse is inside the widget and toward 0
 * otherwise, and the drawing is scaled about the widget centre; at the end UiMotion.outline is
 * drawn and the transform undone. The pushed flag links the two injections so the undo runs only
 * when the start applied one.
 */
package com.lk.nights68.mixin;

import com.lk.nights68.client.UiMotion;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = AbstractWidget.class, remap = false)
public abstract class ButtonGrowMixin {

    /**
     * Eased hover amount from 0 to 1; last holds the millisecond time of the previous eased frame,
     * 0 before the first.
     */
    @Unique private float nights68$grow;
    @Unique private long nights68$last;
    @Unique private boolean nights68$pushed;

    @Inject(method = "m_88315_(Lnet/minecraft/client/gui/GuiGraphics;IIF)V", at = @At("HEAD"), remap = false, require = 0)
    private void nights68$start(GuiGraphics g, int mx, int my, float pt, CallbackInfo ci) {
        nights68$pushed = false;
        AbstractWidget w = (AbstractWidget) (Object) this;
        if (!UiMotion.grows(w)) return;
        long now = System.currentTimeMillis();
        // The first frame gets dt 0, and long gaps, including frames skipped while grows was
        // false, are capped at 0.1 s so grow cannot jump.
        float dt = nights68$last == 0 ? 0 : Math.min(0.1f, (now - nights68$last) / 1000f);
        nights68$last = now;
        boolean over = w.f_93624_ && w.f_93623_
                && mx >= w.m_252754_() && my >= w.m_252907_()
                && mx < w.m_252754_() + w.m_5711_() && my < w.m_252907_() + w.m_93694_();
        // Moves grow the fraction min(1, dt * 14) of the way to its target: at dt = 0.05 that is
        // 0.7, so a fresh hover goes from 0 to 0.7.
        nights68$grow += ((over ? 1f : 0f) - nights68$grow) * Math.min(1f, dt * 14f);
        if (nights68$grow < 0.002f) return;

        // Ease-out curve: grow 0.7 gives k = 1 - 0.09 = 0.91 and scale 1.0546, reaching at most
        // 1.06 when grow is 1.
        float k = 1f - (1f - nights68$grow) * (1f - nights68$grow);
        float scale = 1f + 0.06f * k;
        float cx = w.m_252754_() + w.m_5711_() / 2f, cy = w.m_252907_() + w.m_93694_() / 2f;
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(cx, cy, 2f);
        g.m_280168_().m_85841_(scale, scale, 1f);
        g.m_280168_().m_252880_(-cx, -cy, 0f);
        nights68$pushed = true;
    }

    @Inject(method = "m_88315_(Lnet/minecraft/client/gui/GuiGraphics;IIF)V", at = @At("RETURN"), remap = false, require = 0)
    private void nights68$end(GuiGraphics g, int mx, int my, float pt, CallbackInfo ci) {
        if (!nights68$pushed) return;
        AbstractWidget w = (AbstractWidget) (Object) this;
        UiMotion.outline(g, w, nights68$grow);
        g.m_280168_().m_85849_();
        nights68$pushed = false;
    }
}
