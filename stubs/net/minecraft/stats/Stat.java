// Stand-in for Minecraft's Stat: one statistic, a kind and a value.
package net.minecraft.stats;

public class Stat<T> {
}
