/*
 * Cuts hoppers off from locked containers by intercepting the two static HopperBlockEntity
 * container lookups. One lookup takes a BlockPos and the other takes double coordinates, and each
 * returns null when Locks reports the position locked.
 */
package com.lk.locks68.mixin;

import com.lk.locks68.core.Locks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.HopperBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Хоппер нельзя вставить/дёрнуть из закрытого лока контейнера. */
@Mixin(value = HopperBlockEntity.class, remap = false)
public abstract class HopperMixin {
    /**
     * Both injections are static and cancellable and use require = 0, so a missing target method
     * does not stop the mod from loading.
     */
    @Inject(method = "m_59390_(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;)Lnet/minecraft/world/Container;",
            at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private static void locks68$atPos(Level level, BlockPos pos,
                                      CallbackInfoReturnable<Container> cir) {
        // A null result replaces the vanilla lookup entirely; unlocked positions fall through to
        // the normal search.
        if (Locks.locked(level, pos)) cir.setReturnValue(null);
    }

    @Inject(method = "m_59347_(Lnet/minecraft/world/level/Level;DDD)Lnet/minecraft/world/Container;",
            at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private static void locks68$atXyz(Level level, double x, double y, double z,
                                      CallbackInfoReturnable<Container> cir) {
        // The doubles are first turned into a BlockPos so that the same position-based lock lookup
        // can be used.
        if (Locks.locked(level, BlockPos.m_274561_(x, y, z))) cir.setReturnValue(null);
    }
}
