package com.lk.electrical68.mixin;

import com.lk.electrical68.grid.PowerGate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Laser and Inventory-Scanner fields come from a {@code laser_block}/{@code inventory_scanner}
 *  projector. If an unpowered projector is found along the field, the entity-inside hook
 *  ({@code m_7892_}) is cancelled, so the field does nothing. */
@Pseudo
@Mixin(targets = {"net.geforcemods.securitycraft.blocks.LaserFieldBlock",
                  "net.geforcemods.securitycraft.blocks.InventoryScannerFieldBlock"}, remap = false)
public abstract class SCLaserFieldMixin {

    @Inject(method = "m_7892_", at = @At("HEAD"), cancellable = true, remap = false)
    private void electrical68$requirePower(BlockState state, Level level, BlockPos pos,
                                           Entity entity, CallbackInfo ci) {
        if (electrical68$projectorOff(level, pos)) ci.cancel();
    }

    /** Walks up to 24 blocks in each direction through field blocks to a projector and reports
     *  whether an unpowered one was found. */
    private static boolean electrical68$projectorOff(Level level, BlockPos pos) {
        for (Direction d : Direction.values()) {
            // Each direction starts from a fresh mutable copy of pos, so the six walks do not
            // affect one another.
            var m = pos.m_122032_();
            for (int i = 1; i <= 24; i++) {
                m.m_122173_(d);
                // An unloaded position ends this direction's walk without loading anything.
                if (!level.m_46749_(m)) break;
                BlockState s = level.m_8055_(m);
                ResourceLocation id = ForgeRegistries.BLOCKS.getKey(s.m_60734_());
                // An unregistered block or one from another namespace ends the walk.
                if (id == null || !id.m_135827_().equals("securitycraft")) break;
                String p = id.m_135815_();
                if (p.equals("laser_block") || p.equals("inventory_scanner")) {
                    // Returns on the first unpowered projector. A powered projector only ends this
                    // direction, so the other directions are still searched.
                    if (PowerGate.disabled(level, m.m_7949_(), s)) return true;   // found the emitter
                    break;
                }
                // Only laser and scanner field blocks are stepped through. At most 6 * 24 = 144
                // positions are read per call.
                if (!p.equals("laser") && !p.equals("inventory_scanner_field")) break; // not our chain
                // else keep stepping through field blocks toward the emitter
            }
        }
        // A projector more than 24 blocks away is never found, so its field stays active.
        return false; // no unpowered emitter found → leave the field alone
    }
}
