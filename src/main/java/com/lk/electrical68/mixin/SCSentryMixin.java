/*
 * Ties a SecurityCraft sentry to the block beneath it. The sentry counts as online when the config
 * gate is off, or when that block is a sentry mount whose POWERED property is true. While offline,
 * each tick drops the current target, setting a non-null target is cancelled and shooting is
 * cancelled.
 */
package com.lk.electrical68.mixin;

import com.lk.electrical68.E68Config;
import com.lk.electrical68.device.DeviceBlock;
import com.lk.electrical68.device.DeviceType;
import com.lk.electrical68.device.HasDeviceType;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Sentry only acquires targets and fires while a {@link DeviceType#SENTRY_MOUNT} under it is POWERED. */
@Pseudo
@Mixin(targets = "net.geforcemods.securitycraft.entity.sentry.Sentry", remap = false)
public abstract class SCSentryMixin {

    /** Online = gate off, OR the block below is a sentry mount that is powered. */
    private boolean electrical68$online() {
        // Gate off: every sentry counts as online.
        if (!E68Config.safe(E68Config.REQUIRE_POWER_SECURITYCRAFT,true)) return true;
        Mob self = (Mob) (Object) this;
        // The block directly below the sentry's block position.
        BlockState below = self.m_9236_().m_8055_(self.m_20183_().m_7495_());
        // The POWERED property is checked for presence before it is read, so a sentry-mount state
        // without it yields false instead of failing.
        return below.m_60734_() instanceof HasDeviceType h
                && h.deviceType() == DeviceType.SENTRY_MOUNT
                && below.m_61138_((Property<?>) DeviceBlock.POWERED) && below.m_61143_(DeviceBlock.POWERED);
    }

    @Inject(method = "m_8119_", at = @At("HEAD"), remap = false)
    private void electrical68$tick(CallbackInfo ci) {
        Mob self = (Mob) (Object) this;
        // Drops a target held from before power was lost.
        if (self.m_5448_() != null && !electrical68$online()) self.m_6710_(null);
    }

    @Inject(method = "m_6710_", at = @At("HEAD"), cancellable = true, remap = false)
    private void electrical68$setTarget(@org.jetbrains.annotations.Nullable LivingEntity target, CallbackInfo ci) {
        // A null target passes, so clearing a target still works while offline.
        if (target != null && !electrical68$online()) ci.cancel();
    }

    @Inject(method = "m_6504_", at = @At("HEAD"), cancellable = true, remap = false)
    private void electrical68$shoot(LivingEntity target, float power, CallbackInfo ci) {
        if (!electrical68$online()) ci.cancel();
    }
}
