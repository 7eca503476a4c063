/*
 * Hooks the target limb widget's render method and its sprite pass. Before drawing, it runs a
 * layout-aware hover test, eases a focus value toward it, writes the result into the widget's
 * f_93622_ field, and pushes a pose that scales the button about its centre. The sprite pass
 * pushes the same transform, and each RETURN hook pops one pose, tracked by a counter. The second
 * shader-colour call in render is redirected to a colour that pulses green while a splint or
 * disinfection sprite shows, or otherwise blends toward light blue with focus. Two overridden hit
 * tests reuse the inverse-layout bounds check.
 */
package com.lk.thermal68.mixin;

import com.lk.thermal68.client.InjuryClient;
import com.lk.thermal68.client.LimbLayout;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Map;

import net.adinvas.prototype_pain.limbs.Limb;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Recolours the anatomy button borders to the limb's state, grows the focused button and draws the frostbite icon. */
@Pseudo
@Mixin(targets = "net.adinvas.prototype_pain.client.gui.LimbWidget", remap = false)
public abstract class LimbBorderMixin {

    @Shadow(remap = false) @Final private Limb limb;
    @Shadow(remap = false) @Final private Map<?, ?> subSprites;

    private static final ResourceLocation FROST =
            new ResourceLocation("thermal68", "textures/gui/frostbite_icon.png");

    /**
     * Eased hover amount in 0..1, moving toward 1 while hovered and toward 0 otherwise.
     */
    @Unique private float thermal68$focus;
    @Unique private long thermal68$last;
    /**
     * Count of poses pushed by grow and not yet popped. Each RETURN hook pops only while it is
     * above zero, so a missing push never causes an extra pop.
     */
    @Unique private int thermal68$pushed;

    @Redirect(method = "m_87963_",
              at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/systems/RenderSystem;setShaderColor(FFFF)V", ordinal = 1),
              remap = false, require = 0)
    private void thermal68$border(float r, float g, float b, float a) {
        // InjuryClient picks the state colour from the limb name and the original colour; a null
        // limb passes a null name.
        float[] c = com.lk.thermal68.client.InjuryClient.borderColour(
                limb == null ? null : limb.name(), r, g, b);
        if (thermal68$healing()) {
            // Healing wins over focus; the pulse swings between 0.7 and 1.0 with a period of about
            // 1.9 s.
            float pulse = 0.85f + 0.15f * (float) Math.sin(System.currentTimeMillis() / 300.0);
            c = new float[] { 0.30f * pulse, 1.00f * pulse, 0.42f * pulse };
        } else if (thermal68$focus > 0.001f) {
            float k = thermal68$focus;
            // Linear blend toward (0.56, 0.83, 1.0); at focus 0.5, a red channel of 1.0 becomes
            // 0.78.
            c = new float[] { c[0] + (0.56f - c[0]) * k, c[1] + (0.83f - c[1]) * k, c[2] + (1.0f - c[2]) * k };
        }
        // The original alpha is kept; only RGB is replaced.
        RenderSystem.setShaderColor(c[0], c[1], c[2], a);
    }

    @Unique
    private boolean thermal68$healing() {
        for (Map.Entry<?, ?> e : subSprites.entrySet()) {
            String k = String.valueOf(e.getKey());
            // Only a visible splint or disinfection sprite counts as healing.
            if (!k.equals("SPLINT") && !k.equals("DISINFECTION")) continue;
            try {
                // isVisible is called reflectively on the sprite value; any failure counts as not
                // visible.
                if ((boolean) e.getValue().getClass().getMethod("isVisible").invoke(e.getValue())) return true;
            } catch (Throwable ignored) {}
        }
        return false;
    }

    // Grow the whole button from its centre (matrix transform, not position,
    // so the hit box and neighbours don't move).
    @Unique
    private void thermal68$grow(GuiGraphics g) {
        AbstractWidget w = (AbstractWidget)(Object) this;
        // Ease-out of focus: focus 0.5 gives k 0.75 and a scale of 1.075.
        float k = 1f - (1f - thermal68$focus) * (1f - thermal68$focus);
        float scale = 1f + 0.10f * k;
        float cx = w.m_252754_() + w.m_5711_() / 2f;
        float cy = w.m_252907_() + w.m_93694_() / 2f;
        // The pose pushed here is counted in pushed, and the RETURN hook's pop also removes the
        // layout transform applied next.
        g.m_280168_().m_85836_();
        com.lk.thermal68.client.LimbLayout.apply(g);
        // Lift the focused button in front of its neighbours
        g.m_280168_().m_252880_(cx, cy, k > 0.01f ? 40f : 0f);
        // Scaling between the move to (cx, cy) and the move back keeps the centre fixed while the
        // edges grow by up to 10%.
        g.m_280168_().m_85841_(scale, scale, 1f);
        g.m_280168_().m_252880_(-cx, -cy, 0f);
        thermal68$pushed++;
    }

    @Inject(method = "m_87963_", at = @At("HEAD"), remap = false, require = 0)
    private void thermal68$focusStart(GuiGraphics g, int mx, int my, float pt, CallbackInfo ci) {
        AbstractWidget w = (AbstractWidget)(Object) this;
        long now = System.currentTimeMillis();
        // The first frame yields 0 so focus does not jump; gaps over 100 ms are capped.
        float dt = thermal68$last == 0 ? 0 : Math.min(0.1f, (now - thermal68$last) / 1000f);
        thermal68$last = now;
        // isHovered (f_93622_) doesn't know about the layout transform — derive it from the cursor
        boolean over = thermal68$over(mx, my);
        // Writes the layout-aware result into f_93622_ by reflection; if that fails, focus still
        // follows over.
        try {
            ObfuscationReflectionHelper
                    .setPrivateValue(net.minecraft.client.gui.components.AbstractWidget.class,
                            w, over, "f_93622_");
        } catch (Throwable ignored) {}
        // Each frame closes dt × 12 of the remaining gap, so a 50 ms frame covers 60% of it.
        // Frames of 1/12 s or longer snap straight to the goal.
        thermal68$focus += ((over ? 1f : 0f) - thermal68$focus) * Math.min(1f, dt * 12f);
        // This push is popped by focusEnd at RETURN.
        thermal68$grow(g);
    }

    // The canvas warps only the pixels; hit-testing must be undone the same way
    @Unique
    private boolean thermal68$over(double mx, double my) {
        AbstractWidget w = (AbstractWidget)(Object) this;
        // Maps the cursor back through the layout with unX/unY, then compares it with the widget's
        // own rectangle. The bounds are half-open, so the right and bottom edge pixels miss.
        double x = com.lk.thermal68.client.LimbLayout.unX(mx), y = com.lk.thermal68.client.LimbLayout.unY(my);
        return w.f_93624_ && x >= w.m_252754_() && y >= w.m_252907_()
                && x < w.m_252754_() + w.m_5711_() && y < w.m_252907_() + w.m_93694_();
    }

    // Mouse hit tests go through the same layout-aware check
    public boolean m_5953_(double mx, double my) {
        AbstractWidget w = (AbstractWidget)(Object) this;
        // Also requires flag f_93623_, whereas the hover test in thermal68$over checks f_93624_.
        return w.f_93623_ && thermal68$over(mx, my);
    }

    protected boolean m_93680_(double mx, double my) {
        AbstractWidget w = (AbstractWidget)(Object) this;
        // Kept identical to the check above so both hit-test paths agree.
        return w.f_93623_ && thermal68$over(mx, my);
    }

    @Inject(method = "m_87963_", at = @At("RETURN"), remap = false, require = 0)
    private void thermal68$focusEnd(GuiGraphics g, int mx, int my, float pt, CallbackInfo ci) {
        // Pops the render-pass pose only if one is still counted.
        if (thermal68$pushed > 0) { g.m_280168_().m_85849_(); thermal68$pushed--; }
    }

    // Transform the part sprites the same way as the button
    @Inject(method = "renderSprites", at = @At("HEAD"), remap = false, require = 0)
    private void thermal68$spritesStart(GuiGraphics g, CallbackInfo ci) {
        // The sprites get their own push at the current focus, matched by the pop in frostIcon.
        thermal68$grow(g);
    }

    @Inject(method = "renderSprites", at = @At("RETURN"), remap = false, require = 0)
    private void thermal68$frostIcon(GuiGraphics g, CallbackInfo ci) {
        // The icon is drawn before the pop, so it shares the grown, layout-warped transform.
        thermal68$frost(g);
        if (thermal68$pushed > 0) { g.m_280168_().m_85849_(); thermal68$pushed--; }
    }

    // Draw the frostbite icon, tinted by stage, beside any other visible sprite.
    @Unique
    private void thermal68$frost(GuiGraphics g) {
        int stage = com.lk.thermal68.client.InjuryClient.frostStageShown(
                limb == null ? null : limb.name());
        // A stage of 0 or below shows no icon.
        if (stage <= 0) return;
        AbstractWidget w = (AbstractWidget)(Object) this;
        int others = 0;
        // Counts visible sprites reflectively; a failed call counts as hidden.
        for (Object o : subSprites.values()) {
            try {
                if ((boolean) o.getClass().getMethod("isVisible").invoke(o)) others++;
            } catch (Throwable ignored) {}
        }
        // Centres the 16 px icon on the button, shifted 10 px right when any sprite is visible.
        // With x 100 and width 40, the icon sits at 112 alone or 122 beside a sprite.
        int x = w.m_252754_() + w.m_5711_() / 2 - 8 + (others > 0 ? 10 : 0);
        int y = w.m_252907_() - 1 + w.m_93694_() / 2 - 8;
        float[][] tint = {
            { 1f, 1f, 1f }, { 0.80f, 0.95f, 1.00f }, { 0.50f, 0.78f, 1.00f },
            { 0.30f, 0.50f, 1.00f }, { 0.60f, 0.60f, 0.62f }
        };
        // Stages above 4 use the last row; row 0 is never reached because stage is at least 1
        // here.
        float[] c = tint[Math.min(4, stage)];
        // Only stage 3 pulses, between 0.7 and 1.0, with a period of about 1.6 s.
        float pulse = stage >= 3 && stage < 4
                ? 0.85f + 0.15f * (float) Math.sin(System.currentTimeMillis() / 250.0) : 1f;
        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(c[0] * pulse, c[1] * pulse, c[2] * pulse, 1f);
        g.m_280163_(FROST, x, y, 0f, 0f, 16, 16, 16, 16);
        // Resets the shader colour so later draws are not tinted.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
    }
}
