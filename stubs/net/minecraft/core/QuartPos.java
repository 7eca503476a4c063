// Stand-in for Minecraft's QuartPos: converts block coordinates to biome quarts.
package net.minecraft.core;

public final class QuartPos {
    /** fromBlock */
    public static int m_175400_(int block) { return block >> 2; }
}
