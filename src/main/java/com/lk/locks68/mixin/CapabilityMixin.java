/*
 * Makes the four listed container block entities hide their item handler while locked. It injects
 * at the head of getCapability and acts only on item-handler requests. When the entity passes its
 * two guards and Locks.locked reports its level and position as locked, it returns an empty
 * LazyOptional, so anything asking for the item handler gets nothing. Every other capability
 * request falls through to the normal lookup unchanged.
 */
package com.lk.locks68.mixin;

import com.lk.locks68.core.Locks;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Пока контейнер (сундук/печь/варочная стойка) залочен, отдаём пустую
 * item handler capability, чтобы воронки и трубы не добирались до слотов.
 */
@Mixin(value = {BaseContainerBlockEntity.class, ChestBlockEntity.class,
        AbstractFurnaceBlockEntity.class, BrewingStandBlockEntity.class},
        remap = false)
public abstract class CapabilityMixin {
    // require = 0 lets the mixin load without error when a target class has no matching
    // getCapability to inject into.
    @Inject(method = "getCapability(Lnet/minecraftforge/common/capabilities/Capability;Lnet/minecraft/core/Direction;)Lnet/minecraftforge/common/util/LazyOptional;",
            at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private <T> void locks68$locked(Capability<T> cap, Direction side,
                                    CallbackInfoReturnable<LazyOptional<T>> cir) {
        // Returning early leaves non-item capabilities alone and skips the lock lookup for them.
        if (cap != ForgeCapabilities.ITEM_HANDLER) return;
        // The cast through Object is needed because the mixin class is not a BlockEntity at
        // compile time; at runtime this is the target entity.
        BlockEntity be = (BlockEntity) (Object) this;
        if (be.m_58898_() && !be.m_58901_()
                && Locks.locked(be.m_58904_(), be.m_58899_())) {
            // Setting a return value cancels the original method, so the entity's own handler is
            // never produced.
            cir.setReturnValue(LazyOptional.empty());
        }
    }
}
