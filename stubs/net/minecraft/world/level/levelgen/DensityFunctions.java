// Stand-in for Minecraft's DensityFunctions: the terrain density functions; nothing is generated here.
package net.minecraft.world.level.levelgen;

import net.minecraft.core.Holder;
import net.minecraft.util.CubicSpline;
import net.minecraft.util.ToFloatFunction;

/**
 * Each factory ignores its arguments and returns an empty function, whereas Minecraft's build one
 * from them.
 */
public final class DensityFunctions {
    /** yClampedGradient */
    public static DensityFunction m_208266_(int fromY, int toY, double fromValue, double toValue) { return new DensityFunction() {}; }

    /** add */
    public static DensityFunction m_208293_(DensityFunction a, DensityFunction b) { return new DensityFunction() {}; }

    /** spline */
    public static DensityFunction m_224364_(CubicSpline<Spline.Point, Spline.Coordinate> spline) { return new DensityFunction() {}; }

    public static final class Spline {
        public static final class Point {
        }

        public record Coordinate(Holder<DensityFunction> function) implements ToFloatFunction<Point> {
        }
    }
}
