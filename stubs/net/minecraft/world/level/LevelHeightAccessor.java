// Stand-in for Minecraft's LevelHeightAccessor: a world's lowest and highest build heights.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    /** getMaxBuildHeight */
    int m_151558_();

    /** getMinBuildHeight */
    int m_141937_();
}
