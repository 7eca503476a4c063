// Stand-in for Minecraft's CubicSpline: a spline over a coordinate, for world generation (not run here).
package net.minecraft.util;

public interface CubicSpline<C, I extends ToFloatFunction<C>> {
    /** builder */
    static <C, I extends ToFloatFunction<C>> Builder<C, I> m_184252_(I coordinate) { return new Builder<>(); }

    final class Builder<C, I extends ToFloatFunction<C>> {
        /** addPoint: location, value, derivative */
        public Builder<C, I> m_216114_(float location, float value, float derivative) { return this; }

        /** build */
        public CubicSpline<C, I> m_184239_() { return new CubicSpline<>() {}; }
    }
}
