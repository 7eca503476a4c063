// Stand-in for Minecraft's WorldGenLevel: a world being generated.
package net.minecraft.world.level;

public interface WorldGenLevel extends ServerLevelAccessor {
    /** getSeed */
    long m_7328_();
}
