/*
 * Hooks BongItem's m_5922_ on the server. At its head, the off-hand weed item is dosed through
 * Weed.bong, and each m_7292_ effect call inside the same method is redirected to return false.
 * The head hook does not cancel, so the item's remaining code still runs, just without those
 * effects.
 */
package com.lk.thermal68.mixin;

import com.lk.thermal68.drugs.Weed;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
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
 * Bong hits for {@code BongItem}: instead of the item's potion effects, the
 * off-hand bud is dosed via {@link Weed#bong(ServerPlayer, ItemStack)}.
 */
@Pseudo
@Mixin(targets = "net.micaxs.smokeleafindustry.item.custom.BongItem", remap = false)
public abstract class SmokeleafBongMixin {

    @Inject(method = "m_5922_", at = @At("HEAD"), remap = false, require = 0)
    private void thermal68$dose(ItemStack stack, Level level, LivingEntity e,
                                CallbackInfoReturnable<ItemStack> cir) {
        // Nothing happens unless the level flag is false and the user is a ServerPlayer; the
        // pattern also binds p for Weed.bong.
        if (level.f_46443_ || !(e instanceof ServerPlayer p)) return;
        ItemStack weed = e.m_21120_(InteractionHand.OFF_HAND);
        // The off-hand item is matched by its class's simple name, so only a class named exactly
        // BaseWeedItem qualifies, and a subclass under another name does not.
        if (!weed.m_41619_() && weed.m_41720_().getClass().getSimpleName().equals("BaseWeedItem")) {
            Weed.bong(p, weed);
        }
    }

    /** Suppresses the item's own potion effects. */
    @Redirect(method = "m_5922_", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;m_7292_(Lnet/minecraft/world/effect/MobEffectInstance;)Z"),
            remap = false, require = 0)
    private boolean thermal68$noPotion(LivingEntity e, MobEffectInstance effect) {
        // Each effect the method would add is dropped, and the item's code sees false from the
        // call.
        return false;
    }
}
