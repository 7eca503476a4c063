// Stand-in for Minecraft's Biome: a biome's temperature and rain; every biome here is temperate.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;

public final class Biome {
    /** getBaseTemperature */
    public float m_47554_() { return 0.8F; }

    /** hasPrecipitation */
    public boolean m_264473_() { return true; }

    /** getPrecipitationAt */
    public Precipitation m_264600_(BlockPos pos) { return Precipitation.RAIN; }

    public enum Precipitation { NONE, RAIN, SNOW }
}
