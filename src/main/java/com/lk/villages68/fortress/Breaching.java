/*
 * Listens for server-side explosions and cracks reinforced blocks near each blast: every
 * reinforced block within 3.6 blocks of the explosion centre gains one crack, and one already at
 * two cracks is removed without drops and with a particle burst. register() must be called once to
 * add the listener to the Forge event bus.
 */
package com.lk.villages68.fortress;

import com.lk.villages68.VRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Explosions crack reinforced blocks near the blast: each one adds a crack, and a
 * block that already has two cracks is removed.
 */
public final class Breaching {
    private Breaching() {}

    public static void register() {
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.addListener(Breaching::blast);
    }

    private static void blast(net.minecraftforge.event.level.ExplosionEvent.Detonate e) {
        // Client-side levels are ignored.
        if (!(e.getLevel() instanceof ServerLevel level)) return;
        var center = e.getExplosion().getPosition();
        BlockPos at = BlockPos.m_274446_(center);
        int r = 3;
        // Scans the 7×7×7 cube around the block holding the centre; the distance check below trims
        // it to a sphere.
        for (BlockPos pos : BlockPos.m_121940_(at.m_7918_(-r, -r, -r), at.m_7918_(r, r, r))) {
            if (pos.m_203193_(center) > 12.96) continue; // 3.6 blocks squared
            BlockState state = level.m_8055_(pos);
            if (!state.m_60713_(VRegistry.REINFORCED.get())) continue;
            int cracks = state.m_61143_(ReinforcedBlock.CRACKS);
            BlockPos target = pos.m_7949_();
            // So a block survives two blasts (0→1→2) and is removed by the third.
            if (cracks >= 2) {
                level.m_7471_(target, false); // breached: drops nothing
                level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123755_,
                        target.m_123341_() + 0.5, target.m_123342_() + 0.5, target.m_123343_() + 0.5, 5,
                        0.3, 0.3, 0.3, 0.02);
            } else {
                level.m_7731_(target, state.m_61124_(ReinforcedBlock.CRACKS, cracks + 1), 3);
            }
        }
    }
}
