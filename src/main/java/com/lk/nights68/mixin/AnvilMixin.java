/*
 * Keeps the RepairCost key off anvil items: before the menu's m_6640_ runs, strip clears it from
 * the stacks in slots 0 and 1, and after m_6640_ returns it clears it from the slot 2 stack, so
 * the result is computed and handed out without a stored cost.
 */
package com.lk.nights68.mixin;

import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = AnvilMenu.class, remap = false)
public abstract class AnvilMixin {

    private static final String KEY = "RepairCost";

    // Removes the accumulated repair cost so repeated anvil use never gets pricier
    private static void strip(ItemStack s) {
        // The null check on m_41783_ keeps m_128441_ from being called on nothing, and m_41749_
        // runs only when KEY is actually present.
        if (!s.m_41619_() && s.m_41783_() != null && s.m_41783_().m_128441_(KEY)) s.m_41749_(KEY);
    }

    @Inject(method = "m_6640_()V", at = @At("HEAD"), remap = false, require = 0)
    private void nights68$noPenaltyIn(CallbackInfo ci) {
        AnvilMenu m = (AnvilMenu) (Object) this;
        strip(m.m_38853_(0).m_7993_());
        strip(m.m_38853_(1).m_7993_());
    }

    @Inject(method = "m_6640_()V", at = @At("TAIL"), remap = false, require = 0)
    private void nights68$noPenaltyOut(CallbackInfo ci) {
        strip(((AnvilMenu) (Object) this).m_38853_(2).m_7993_());
    }
}
