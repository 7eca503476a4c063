package com.lk.thermal68.mixin;

import com.lk.thermal68.injury.Falls;
import com.lk.thermal68.medical.PvpLocational;

import java.lang.reflect.Field;
import java.util.Map;

import net.minecraftforge.event.entity.living.LivingDamageEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Runs before the prototype pain library's hitbox damage handler: a landing
 * handled by {@link Falls#land}, or a hit handled by
 * {@link PvpLocational#handle}, skips the library's handler and drops the
 * entity's pending hitbox context.
 */
@Pseudo
@Mixin(targets = "net.adinvas.prototype_pain.hitbox.HitboxEvents", remap = false)
public abstract class PvpHitboxMixin {

    /**
     * Static to match the static event handler.
     */
    @Inject(method = "onLivingDamage", at = @At("HEAD"), cancellable = true,
            remap = false, require = 0)
    private static void thermal68$pvp(LivingDamageEvent event, CallbackInfo ci) {
        // Landings are tried first, so a handled landing never reaches PvpLocational. An already
        // cancelled event skips only the landing check.
        if (!event.isCanceled() && Falls.land(event)) {
            try {
                Field f = Class.forName(
                        "net.adinvas.prototype_pain.hitbox.HitboxEvents")
                        .getDeclaredField("contextMap");
                f.setAccessible(true);
                ((Map<?, ?>) f.get(null)).remove(event.getEntity().m_20148_());
            } catch (Throwable ignored) {}
            // Cancelled even if removing the context failed.
            ci.cancel();
            return;
        }
        if (PvpLocational.handle(event)) {
            // Drop the entity's pending hitbox context so it cannot apply to a later hit.
            try {
                Field f = Class.forName(
                        "net.adinvas.prototype_pain.hitbox.HitboxEvents")
                        .getDeclaredField("contextMap");
                f.setAccessible(true);
                ((Map<?, ?>) f.get(null)).remove(event.getEntity().m_20148_());
            } catch (Throwable ignored) {}
            ci.cancel();
        }
    }
}
