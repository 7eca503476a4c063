/*
 * Marks a block state as off-limits: a null state is not, this mod's defense blocks are, and any
 * other block is protected if its registry namespace is "securitycraft" or its path starts with
 * "reinforced_".
 */
package com.lk.infected68.compat;

import com.lk.infected68.InfectedEntities;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

/** Blocks that must never be modified: defense blocks, SecurityCraft blocks and reinforced blocks. */
public final class ProtectedBlocks {

    private ProtectedBlocks() {}

    public static boolean isProtected(BlockState state) {
        if (state == null) return false;
        if (InfectedEntities.isDefense(state)) return true;
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        return id != null && (id.m_135827_().equals("securitycraft")
                || id.m_135815_().startsWith("reinforced_"));
    }
}
