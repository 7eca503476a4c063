// Stand-in for Minecraft's LevelLightEngine: light updates; no light is computed here.
package net.minecraft.world.level.lighting;

import net.minecraft.core.BlockPos;

public class LevelLightEngine {
    /** The engine of every level here: it does nothing. */
    public static final LevelLightEngine EMPTY = new LevelLightEngine();

    /** checkBlock */
    public void m_7174_(BlockPos pos) {}
}
