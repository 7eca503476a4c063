package com.lk.thermal68.mixin;

import com.lk.thermal68.drugs.Weed;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Replaces the potion effects of SmokeLeaf Industry's {@code WeedDerivedItem}
 * with a dose via {@link Weed#used}, and its effect tooltip lines with
 * {@link Weed#tooltip}.
 *
 * <p>{@code remap = false} + {@code require = 0}: a missing target method is
 * skipped.
 */
@Pseudo
@Mixin(targets = "net.micaxs.smokeleafindustry.item.custom.WeedDerivedItem", remap = false)
public abstract class SmokeleafDerivedMixin {

    /**
     * Does not cancel. The dose uses the stack as it was passed in, before the rest of m_5922_
     * runs.
     */
    @Inject(method = "m_5922_", at = @At("HEAD"), remap = false, require = 0)
    private void thermal68$dose(ItemStack stack, Level level, LivingEntity e,
                                CallbackInfoReturnable<ItemStack> cir) {
        // Only a ServerPlayer is dosed, and nothing happens when level.f_46443_ is set.
        if (level.f_46443_ || !(e instanceof ServerPlayer p)) return;
        Weed.used(p, stack);
    }

    /** Effect lines in the tooltip come from {@link Weed#tooltip}. */
    @Redirect(method = "m_7373_", at = @At(value = "INVOKE",
            target = "Lnet/micaxs/smokeleafindustry/utils/WeedEffectHelper;getEffectTooltip(Lnet/minecraft/world/effect/MobEffect;IZ)Lnet/minecraft/network/chat/Component;"),
            remap = false, require = 0)
    private Component thermal68$tooltip(
            MobEffect effect, int duration, boolean show) {
        // The show flag is ignored. Only the effect and duration reach Weed.tooltip.
        return Weed.tooltip(effect, duration);
    }

    /** Suppresses the item's own potion effects. */
    @Redirect(method = "m_5922_", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;m_7292_(Lnet/minecraft/world/effect/MobEffectInstance;)Z"),
            remap = false, require = 0)
    private boolean thermal68$noPotion(LivingEntity e, MobEffectInstance effect) {
        // Every such call in m_5922_ is skipped and reports false, so the dose above is the only
        // effect of using the item.
        return false;
    }
}
