package com.lk.electrical68.mixin;

import com.lk.electrical68.client.ThermalVision;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** While thermal vision is active, every warm entity reads as "glowing" so it is drawn as a solid
 *  outline in the colour set by {@link ThermalColorMixin}. <b>client-only</b>. */
@Mixin(value = Minecraft.class, remap = false)
public abstract class ThermalGlowMixin {

    /**
     * With require = 0, the hook is dropped quietly if the method is absent. This only forces
     * true; other entities keep the original answer.
     */
    @Inject(method = "m_91314_", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void electrical68$thermal(Entity e, CallbackInfoReturnable<Boolean> cir) {
        // Together with ThermalColorMixin, warm entities get an outline in the fixed orange.
        if (ThermalVision.warm(e)) cir.setReturnValue(true);
    }
}
