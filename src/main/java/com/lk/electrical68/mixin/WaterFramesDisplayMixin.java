package com.lk.electrical68.mixin;

import com.lk.electrical68.grid.PowerGate;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** WaterFrames displays stay dark while gated and unpowered: no display is created, the tick is
 *  skipped, and the client-side display is cleaned through {@code cleanDisplay()}. */
@Pseudo
@Mixin(targets = "me.srrapero720.waterframes.common.block.entity.DisplayTile", remap = false)
public abstract class WaterFramesDisplayMixin {

    @Shadow(remap = false)
    public abstract void cleanDisplay();

    /** True when this display is gated and currently has no power. */
    private boolean electrical68$off() {
        BlockEntity be = (BlockEntity) (Object) this;
        // A display with no level yet is never treated as off.
        return be.m_58904_() != null && PowerGate.disabled(be.m_58904_(), be.m_58899_(), be.m_58900_());
    }

    /** Cancel the display request while offline and clean the current display. */
    @Inject(method = "requestDisplay", at = @At("HEAD"), cancellable = true, remap = false)
    private void electrical68$noDisplay(CallbackInfoReturnable<Object> cir) {
        // The current display is cleaned before the request returns null, so nothing stays on
        // screen.
        if (electrical68$off()) { cleanDisplay(); cir.setReturnValue(null); }
    }

    /** Skip the display's tick while offline; on the client also clean the display. */
    @Inject(method = "tick", at = @At("HEAD"), cancellable = true, remap = false)
    private void electrical68$noTick(BlockState state, CallbackInfo ci) {
        if (electrical68$off()) {
            BlockEntity be = (BlockEntity) (Object) this;
            // The level was already found non-null in electrical68$off. The tick is cancelled on
            // both sides, but cleaning happens only on the client.
            if (be.m_58904_().f_46443_) cleanDisplay();
            ci.cancel();
        }
    }
}
