package com.lk.electrical68.mixin;

import com.lk.electrical68.grid.PowerGate;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Security Cameras can only be mounted while powered; cancelling {@code mountCamera} while
 *  unpowered blocks viewing, and the player is told why on the server side. */
@Pseudo
@Mixin(targets = "net.geforcemods.securitycraft.blocks.SecurityCameraBlock", remap = false)
public abstract class SCCameraMixin {

    /**
     * The mount is cancelled on both client and server whenever the camera is unpowered.
     */
    @Inject(method = "mountCamera", at = @At("HEAD"), cancellable = true, remap = false)
    private void electrical68$requirePower(Level level, BlockPos pos, Player player, CallbackInfo ci) {
        // Uses the two-argument gate, without a block state, unlike the other SecurityCraft hooks.
        if (!PowerGate.disabled(level, pos)) return;
        ci.cancel();
        // The message is sent only on the server and only when there is a player, so it is not
        // shown twice and a null player is skipped.
        if (!level.f_46443_ && player != null)
            player.m_5661_(Component.m_237115_("msg.electrical68.camera_unpowered").m_130940_(ChatFormatting.RED), true);
    }
}
