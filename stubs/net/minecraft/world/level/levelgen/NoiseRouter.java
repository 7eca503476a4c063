// Stand-in for Minecraft's NoiseRouter: the terrain's density functions; nothing is generated here.
package net.minecraft.world.level.levelgen;

public record NoiseRouter(DensityFunction f_209385_) {
    /** mapAll */
    public NoiseRouter m_224412_(DensityFunction.Visitor visitor) { return new NoiseRouter(visitor.m_214017_(f_209385_)); }
}
