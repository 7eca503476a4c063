// Stand-in for Minecraft's ToFloatFunction: a float computed from a value, a spline's coordinate.
package net.minecraft.util;

public interface ToFloatFunction<C> {
}
