// Stand-in for Minecraft's DensityFunction: a terrain density function; nothing is generated here.
package net.minecraft.world.level.levelgen;

public interface DensityFunction {
    @FunctionalInterface
    interface Visitor {
        /** apply */
        DensityFunction m_214017_(DensityFunction function);
    }
}
