package com.lk.locks68.mixin;

import com.lk.locks68.core.Locks;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Хранилища Sophisticated Storage: пока блок залочен, прячем item handler
 * capability от труб и закрываем доступ к нему из контроллера хранилища.
 *
 * <p>{@code @Pseudo}, чтобы мод работал и без Sophisticated Storage.
 */
@Pseudo
@Mixin(targets = "net.p3pp3rf1y.sophisticatedstorage.block.StorageBlockEntity",
        remap = false)
public abstract class SophisticatedStorageLockMixin {
    /** залочен ли блок: есть мир, не удалён и на позиции закрытый лок. */
    private boolean locks68$locked() {
        // The double cast is needed because the mixin class does not extend BlockEntity.
        BlockEntity be = (BlockEntity) (Object) this;
        // && short-circuits, so Locks.locked runs only after both checks on be pass.
        return be.m_58898_() && !be.m_58901_()
                && Locks.locked(be.m_58904_(), be.m_58899_());
    }

    @Inject(method = "getCapability(Lnet/minecraftforge/common/capabilities/Capability;Lnet/minecraft/core/Direction;)Lnet/minecraftforge/common/util/LazyOptional;",
            at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private <T> void locks68$noPipes(Capability<T> cap, Direction side,
                                     CallbackInfoReturnable<LazyOptional<T>> cir) {
        if (cap == ForgeCapabilities.ITEM_HANDLER && locks68$locked()) {
            cir.setReturnValue(LazyOptional.empty());
        }
    }

    /**
     * Controller access is hooked apart from the capability; forcing false closes it while the
     * block is locked.
     */
    @Inject(method = "isControllerStorageAccessible", at = @At("HEAD"),
            cancellable = true, remap = false, require = 0)
    private void locks68$noController(CallbackInfoReturnable<Boolean> cir) {
        if (locks68$locked()) cir.setReturnValue(false);
    }
}
