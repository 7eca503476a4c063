/*
 * At the head of the fire block's tick, it may reschedule the fire's next tick and cancel the
 * original. This happens only when no neighbour is flammable and the block below passes the
 * upward-face check without being a fire source. In every other case it returns early and the
 * original tick runs unchanged.
 */
package com.lk.thermal68.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Lets fire with no fuel around it linger on solid ground instead of burning out. */
@Mixin(value = FireBlock.class, remap = false)
public abstract class FireBurnMixin {

    @Inject(method = "m_213897_", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void thermal68$linger(BlockState s, ServerLevel level, BlockPos pos,
                                  RandomSource r, CallbackInfo ci) {
        // Does nothing when game rule f_46131_ is false or the position test m_46758_ is true.
        if (!level.m_46469_().m_46207_(GameRules.f_46131_)
                || level.m_46758_(pos)) return;
        boolean fuel = false;
        // Checks all six neighbours; a single flammable one leaves the fire to the original tick.
        for (net.minecraft.core.Direction d : net.minecraft.core.Direction.values()) {
            BlockPos q = pos.m_121945_(d);
            if (level.m_8055_(q).isFlammable(level, q, d.m_122424_())) { fuel = true; break; }
        }
        if (fuel) return;
        BlockPos below = pos.m_7495_();
        BlockState b = level.m_8055_(below);
        // A fire standing on solid ground with nothing to eat smoulders.
        if (!b.m_60783_(level, below, net.minecraft.core.Direction.UP)
                || b.isFireSource(level, below, net.minecraft.core.Direction.UP)) return;
        // When the random float is below 0.8, the next tick is scheduled 30 plus a value drawn
        // with bound 10 ticks ahead and the original is cancelled. Otherwise the original tick
        // runs.
        if (r.m_188501_() < 0.8f) {
            // The cast through Object is how the mixin refers to its target instance as a Block.
            level.m_186460_(pos, (net.minecraft.world.level.block.Block) (Object) this, 30 + r.m_188503_(10));
            ci.cancel();
        }
    }
}
