package com.lk.thermal68.mixin;

import com.lk.thermal68.drugs.Weed;

import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffect;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Replaces the effect tooltip line that Smokeleaf Industry's BaseWeedItem
 * gets from WeedEffectHelper with Weed.tooltip(effect, 0). @Redirect guarded
 * by @Pseudo + require 0 so a missing mod or a signature change costs nothing.
 */
@Pseudo
@Mixin(targets = "net.micaxs.smokeleafindustry.item.custom.BaseWeedItem", remap = false)
public abstract class SmokeleafWeedMixin {

    /**
     * With require 0, a target call that no longer matches leaves the mod's own tooltip line in
     * place instead of failing at load.
     */
    @Redirect(
            method = "m_7373_",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/micaxs/smokeleafindustry/utils/WeedEffectHelper;getEffectTooltip(Lnet/minecraft/world/effect/MobEffect;IZ)Lnet/minecraft/network/chat/Component;"),
            remap = false,
            require = 0)
    private Component thermal68$tooltip(MobEffect effect, int duration, boolean perm) {
        // The duration and perm flag are ignored, so every redirected line is built from the
        // effect alone, with 0 passed to Weed.tooltip.
        return Weed.tooltip(effect, 0);
    }
}
