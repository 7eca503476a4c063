// Stand-in for Minecraft's StatsCounter: a player's statistics; nothing counts them here, so each is 0.
package net.minecraft.stats;

public class StatsCounter {
    /** getValue */
    public int m_13015_(Stat<?> stat) { return 0; }
}
