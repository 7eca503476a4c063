// Stand-in for Minecraft's Aquifer: where fluids lie underground; nothing is generated here.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.block.state.BlockState;

public interface Aquifer {
    final class FluidStatus {
        public FluidStatus(int fluidLevel, BlockState fluidType) {}
    }

    @FunctionalInterface
    interface FluidPicker {
        /** computeFluid */
        FluidStatus m_183538_(int x, int y, int z);
    }
}
