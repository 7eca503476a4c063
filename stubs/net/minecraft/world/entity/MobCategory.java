// Stand-in for Minecraft's MobCategory: the spawn categories and their caps.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER(70), CREATURE(10), AMBIENT(15), AXOLOTLS(5), UNDERGROUND_WATER_CREATURE(5), WATER_CREATURE(5), WATER_AMBIENT(20), MISC(-1);

    private final int max;

    MobCategory(int max) { this.max = max; }

    /** getMaxInstancesPerChunk */
    public int m_21608_() { return max; }
}
