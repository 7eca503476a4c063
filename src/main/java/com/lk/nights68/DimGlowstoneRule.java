/*
 * Listens for entity block placements on server levels and, in the dimension Level.f_46428_,
 * replaces a placed block matching Blocks.f_50141_ with the default state of
 * FireRegistry.DIM_GLOWSTONE.
 */
package com.lk.nights68;

import com.lk.thermal68.fire.FireRegistry;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;

public final class DimGlowstoneRule {
    private DimGlowstoneRule() {
    }

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener((BlockEvent.EntityPlaceEvent e) -> {
            LevelAccessor accessor = e.getLevel();
            if (!(accessor instanceof ServerLevel sl)) return;
            if (sl.m_46472_() == Level.f_46428_ && e.getPlacedBlock().m_60713_(Blocks.f_50141_)) {
                // Overwrites the placed block at the event's position with flags 3 instead of
                // cancelling the event, so the placement itself still goes through.
                sl.m_7731_(e.getPos(), FireRegistry.DIM_GLOWSTONE.get().m_49966_(), 3);
            }
        });
    }
}
