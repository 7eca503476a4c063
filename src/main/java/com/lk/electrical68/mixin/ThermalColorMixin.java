package com.lk.electrical68.mixin;

import com.lk.electrical68.client.ThermalVision;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** While thermal vision is active, every warm entity gets the same fixed bright orange
 *  (R 255, G 138, B 30) as its team/outline colour, regardless of its actual team. */
@Mixin(value = Entity.class, remap = false)
public abstract class ThermalColorMixin {

    /**
     * With require = 0, the hook is dropped quietly if the method is absent. Entities that are not
     * warm keep their normal colour.
     */
    @Inject(method = "m_19876_", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void electrical68$thermalColor(CallbackInfoReturnable<Integer> cir) {
        if (ThermalVision.warm((Entity) (Object) this)) {
            // Packs to 0xFF8A1E, which is 16747038: 255*65536 + 138*256 + 30.
            cir.setReturnValue((255 << 16) | (138 << 8) | 30);
        }
    }
}
